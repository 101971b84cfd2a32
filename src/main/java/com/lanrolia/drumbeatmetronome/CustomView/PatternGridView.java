/*
 * Paint view that holds the PlaybackController given to it and reports that controller's beats per
 * bar. Unless its tag marks it as a preview, it registers itself as view 0 and for command 1. A
 * command-1 message carrying a HashMap supplies the activity under "MainActivity" and the
 * controller under "Data", and setting the controller triggers a redraw. initDefaultPaints adds
 * four fill styles named A to D.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.activity.BaseActivity;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import java.util.HashMap;

public class PatternGridView extends PaintView implements CommandObserver {
    private PlaybackController beatPattern = null;

    protected BaseActivity mainActivity = null;

    public PatternGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean isPreview = false;
        // The View constructor has already applied any android:tag from the XML attributes, so the
        // tag can be read here.
        Object tagObject = getTag ();

        if (tagObject != null && tagObject instanceof String) {
            String strValue = (String) tagObject;

            if (strValue.contains("Preview")) {
                isPreview = true;
            }
        }

        // Preview instances are not registered for updates
        if (!isPreview) {
            registerView(this, 0);
            registerCommandObserver(this, 1);
        }
    }

    public final PlaybackController getBeatPattern() {
        return beatPattern;
    }

    public final void setBeatPattern(PlaybackController beatPattern) {
        this.beatPattern = beatPattern;
        this.invalidate();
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
        if (command == 1) {
            if (arg instanceof HashMap) {
                // These casts are unchecked. A value of another type under either key raises
                // ClassCastException, and a missing key yields null, which clears the controller.
                HashMap<String, Object> data = (HashMap<String, Object>) arg;

                mainActivity = (BaseActivity) data.get("MainActivity");
                setBeatPattern((PlaybackController) data.get("Data"));
            }

            // Redraws on every command 1, even when the argument is not a HashMap and nothing
            // changed.
            invalidate();
        }
    }

    @Override
    protected void initDefaultPaints () {
        super.initDefaultPaints();

        createStylePaint ("A", R.color.colorA, Paint.Style.FILL, true);
        createStylePaint ("B", R.color.colorB, Paint.Style.FILL, true);
        createStylePaint ("C", R.color.colorC, Paint.Style.FILL, true);
        createStylePaint ("D", R.color.colorD, Paint.Style.FILL, true);
    }

    public final int getBeatsPerBar () {
        int beats = 0;

        // Without a controller, 4 beats per bar is reported; otherwise the controller's own count
        // is returned.
        if (beatPattern == null) {
            beats = 4;
        }
        else {
            beats = beatPattern.getBeatsPerBar();
        }

        return beats;
    }
}
