/*
 * Shows playback progress as a beat counter, a bar.phase position and an elapsed-time clock, all
 * driven by observer commands. Command 1 supplies the activity from a map under "MainActivity", 19
 * sets the start time, 18 sets the beat index, 10 resets the beat to zero, 6 refreshes both
 * displays and 20 is a tick that updates only the clock while playing. updateTime and command 20
 * call methods on activity, so command 1 must arrive before any of the other commands.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.CustomView.BeatContainerLayout;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.activity.BaseActivity;
import com.lanrolia.drumbeatmetronome.data.GlobalState;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import app.rhythm.pattern.PatternTables;

import java.util.HashMap;

public class    PlayTimeInfoView extends BeatContainerLayout implements CommandObserver {
    public BaseActivity activity = null;

    protected TextView      barText    = null;
    protected TextView      phaseText  = null;
    protected TextView      timeText   = null;
    private   int           lastValue  = -99;
    private   int           previousBeat = -99;
    private   int           beatIndex    = 0;

    /**
     * This is the epoch time in milliseconds delivered by command 19, and getElapsedSeconds
     * measures from it.
     */
    protected      long    startTime   = 0;


    public PlayTimeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View layout = LinearLayout.inflate(this.getContext(), R.layout.view_playtimeinfo, null);
        if ( layout == null ) {
            return;
        }

        addView(layout);

        barText  = findViewById(R.id.textView_Bar);
        phaseText  = findViewById(R.id.textView_Phase);
        // Before any beat arrives, the position shows bar 1, phase 1.
        phaseText.setText("1.1");

        timeText = findViewById(R.id.textView_Time);

        //-- Subscribe to the commands handled in onCommandData
        registerCommandObserver(this, 1);
        registerCommandObserver(this, 6);
        registerCommandObserver(this, 19);
        registerCommandObserver(this, 18);
        registerCommandObserver(this, 20);
        registerCommandObserver(this, 10);




}

    /**
     * Elapsed milliseconds are scaled to seconds, so 2500 ms gives 2.5.
     */
    public final float getElapsedSeconds() {
        float s = (System.currentTimeMillis() - startTime) * 0.001f;
        return ( s );
    }


    void updateBeat(boolean forceUpdate) {
        // Negative beat indices are clamped to 0, so the display never shows a beat below 1.
        int value = Math.max(beatIndex, 0);

        if ( forceUpdate == false ) {
            if ( value == previousBeat ) {
                return;
            }
        }

        lastValue = value;
        barText.setText( Integer.toString(value + 1));

        // Beats per bar are looked up in PatternTables.barsPerCycle by the "OnePlus" setting. A
        // table value of 1 or less, or above 8, falls back to the "BeatsPerBar" setting.
        int onePlus = Settings.getValue("OnePlus");
        int beatsPerBar = PatternTables.barsPerCycle[onePlus];
        if ( beatsPerBar <= 1 || beatsPerBar > 8 ) {
            beatsPerBar = Settings.getValue("BeatsPerBar");
        }

        // Both values come from the zero-based beat index. For example, with 4 beats per bar and
        // value 9 the phase is 9 % 4 + 1 = 2 and the bar is 9 / 4 + 1 = 3, so the text reads
        // "3.2".
        int phase   = (value % beatsPerBar) + 1;
        int bar     = (value / beatsPerBar) + 1;

        // The computed phase is published through GlobalState for other code to read.
        GlobalState.phase = phase;

        phaseText.setText(String.format("%1d.%1d", bar, phase));
    }


    void updateTime(boolean forceUpdate) {
        // Elapsed time is floored to whole seconds and clamped at 0 when startTime lies in the
        // future.
        int t = Math.max((int)Math.floor(getElapsedSeconds()), 0);

        lastValue = t;

        String timer = "";
        if ( activity.isCountingIn() == true ) {
            timer = "Ready";
        } else {
            // Multiplying by 0.016666668f is close to dividing by 60, and t % 3600 wraps the
            // minutes every hour. For example, t = 3725 gives m = 2 and s = 5, which shows as
            // "02:05"; hours are not shown.
            int m = (int)(0.016666668f * (t  % 3600));
            int s = t % 60;
            timer = String.format("%02d:%02d", m, s);
        }

        timeText.setText(timer);
    }

    @Override
    public void onCommandData(Object prevSender, int commandCode, Object data) {
        ObserverHelper.ignoreCommand(this, prevSender, commandCode, data);
        switch (commandCode) {
            case 1:
                // A payload that is not a HashMap is ignored, and activity keeps its previous
                // value.
                if ( data instanceof HashMap ) {
                    HashMap<String, Object> map = (HashMap<String, Object>) data;
                    activity   = (BaseActivity) map.get("MainActivity");
                }
                break;

            case 19:
                if ( data instanceof Long ) {
                    startTime = (long) data;
                }
                // The forced refresh runs even when the payload was not a Long and startTime was
                // left unchanged.
                updateTime(true);
                updateBeat(true);
                break;

            case 18:
                if ( data instanceof Integer ) {
                    beatIndex = (int)data;
                }
                updateTime(true);
                updateBeat(true);
                break;

            case 20:
                // The tick passes forceUpdate as false and only refreshes the clock; the beat
                // display changes only through commands 18, 19, 10 and 6.
                if ( activity.isPlaying() == true ) {
                    updateTime(false);
                }
                break;

            case 10:
                beatIndex = 0;
                // falls through to refresh the display
            case 6:
                updateTime(true);
                updateBeat(true);
                break;
        }

    }

}
