/*
 * Inflates a preset row from XML and configures it from four custom attributes: a title, the
 * pattern id, and whether the 8-beat and 16-beat buttons appear. Tapping either button builds that
 * pattern through BeatPatternBuilder with the host activity's data store. When the build succeeds,
 * it sends command 9 through ObserverHelper. The remaining CommandObserver methods hand straight
 * to ObserverHelper, and incoming commands are passed to its ignoreCommand.
 */
package com.lanrolia.drumappv2.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rhythm.pattern.BeatPatternBuilder;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.activity.BaseActivity;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

public class PresetItemButton extends LinearLayout implements CommandObserver {
    /**
     * Replaced in the constructor by the _PresetPatternID attribute, or by 102 when the XML omits
     * it.
     */
    int patternId = 0;

    public PresetItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View inflatedView = inflate (getContext(), R.layout.view_presetpatternitem, null);
        addView(inflatedView);

        // The indices read below (0 to 3) follow this array's order, so adding or reordering
        // entries means changing those indices too.
        int[] attributes = new int[] {
                R.attr._16Beats,
                R.attr._8Beats,
                R.attr._PresetName,
                R.attr._PresetPatternID
        };

        TypedArray a = context.obtainStyledAttributes (attrs, attributes);

        boolean b_16Beats = a.getBoolean(0, false);
        boolean b_8Beats = a.getBoolean(1, false);
        String text = a.getString (2);
        patternId = a.getInteger (3, 102);
        // All values are read before recycling; the TypedArray must not be used after this call.
        a.recycle();

        // The id is appended only in the layout editor, so a title "Basic" with id 102 shows as
        // "Basic(102)".
        if (isInEditMode()) {
            text += "(";
            text += Integer.toString(patternId);
            text += ")";
        }

        ((TextView)inflatedView.findViewById(R.id.textView_Title)).setText(text);

        View view = inflatedView.findViewById(R.id.imageButton_8Beats);
        view. setVisibility (b_8Beats ? VISIBLE: GONE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBeatClick(false);
            }
        });

        view = inflatedView.findViewById(R.id.imageButton_16Beats);
        // The 8-beat button is hidden with GONE and frees its space. A hidden 16-beat button
        // instead stays INVISIBLE and keeps its place in the row.
        view.setVisibility (b_16Beats ? VISIBLE: INVISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBeatClick(true);
            }
        });

        boolean isTemp = false;

        // The Temp button never becomes visible here. When only the 16-beat option is offered it
        // is INVISIBLE and holds space in the row; otherwise it is GONE.
        if (!b_8Beats && b_16Beats) {
            isTemp = true;
        }
        view = inflatedView.findViewById(R.id.imageButton_Temp);
        view.setVisibility (isTemp ? INVISIBLE: GONE);
    }

    /**
     * Does nothing unless hosted by a BaseActivity. Command 9 is sent only when buildPattern
     * reports that it built the pattern.
     */
    void handleBeatClick (boolean is16Beats) {
        Context context = getContext();

        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;

            boolean built = BeatPatternBuilder.buildPattern (patternId, activity.getDataStore(), is16Beats);

            if (built) {
                sendCommand (this, 9);
            }
        }
    }

    @Override
    public void registerObserver(Object observer) {
        ObserverHelper.registerObserver(this, observer);
    }

    @Override
    public void sendCommand(Object cmdIssuer, int command) {
        ObserverHelper.sendCommand(this, cmdIssuer, command);
    }

    @Override
    public void registerCommandObserver(Object cmdIssuer, int command) {
        ObserverHelper.registerCommandObserver(this, cmdIssuer, command);
    }

    @Override
    public void sendCommand(Object cmdIssuer, int command, Object arg) {
        ObserverHelper.broadcastCommand(this, cmdIssuer, command, arg);
    }

    @Override
    public void sendCommandDelayed(int command, float time) {
        ObserverHelper.startCountdown(this, command, time);
    }

    @Override
    public void onCommandData(Object cmdIssuer, int command, Object arg) {
        ObserverHelper.ignoreCommand (this, cmdIssuer, command, arg);
    }
}
