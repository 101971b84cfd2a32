/*
 * A composite banner view that inflates its own layout and hides itself when tapped anywhere. A
 * tap on the icon view also opens a store search address, held in a field, through an ACTION_VIEW
 * intent started on the constructor's context. It registers for command 3, but onCommandData
 * handles no command.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrolia.drumbeatmetronome.CustomView.BeatContainerLayout;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Config;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;

public class LanroLiaAppADView extends BeatContainerLayout implements View.OnClickListener, CommandObserver {
    String storeUrl = "https://play.google.com/store/search?q=sampleapps";

    Context            context = null;

    public LanroLiaAppADView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Inflation and click wiring are skipped in the layout editor preview, so there the view
        // has no child layout or listeners.
        if ( isInEditMode() == false ) {
            View layout = LinearLayout.inflate(this.getContext(), R.layout.view_kitbreadappad, null);
            addView(layout);

            setOnClickListener(this);

            View view = findViewById(R.id.imageView_LanroLiaAppIcon);
            view.setOnClickListener(this);
        }

        registerCommandObserver(this, 3);
    }

    public void    openUrl(String url) {
        // The view hides before the early returns, so it disappears even when debug mode or a
        // missing context stops the intent from launching.
        setVisibility(View.GONE);

        if ( Config.isDebugMode() == true ) {
            return;
        }

        if ( context == null ) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.imageView_LanroLiaAppIcon ) {
            openUrl(storeUrl);
        }

        // Every click, whether on the view itself or on the icon, ends with the view gone.
        setVisibility(View.GONE);
    }

    @Override
    public void onCommandData(Object prevSender, int commandCode, Object data) {
    }
}
