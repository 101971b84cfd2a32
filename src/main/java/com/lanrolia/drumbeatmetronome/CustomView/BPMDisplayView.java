/*
 * Text view that shows the current "BPM" setting. The constructor registers it with ViewRefresher
 * under flags/id 1 and subscribes to commands 3 and 8. On any delivered command it rereads BPM and
 * rewrites the text only when the value differs from the last one shown. The other interface
 * methods forward to ViewRefresher or ObserverHelper, with this view as owner.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

public class BPMDisplayView extends TextView implements ViewRegistry, CommandObserver {
    /**
     * Starts at -1, so the first notification sets the text for any non-negative BPM.
     */
    int lastBpm = -1;

    public BPMDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerView(this, 1);
        registerCommandObserver (this, 8);
        registerCommandObserver (this, 3);
    }

    @Override
    public void registerObserver(Object observer) {
        ObserverHelper.registerObserver(this, observer);
    }

    @Override
    public void registerView(View view, int flagsAndId) {
        ViewRefresher.registerView (this, view, flagsAndId);
    }

    @Override
    public int invalidateCommand(int command) {
        return ViewRefresher.invalidateViews (this, command);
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
        // The command and argument are ignored; the setting is the only source of the number. For
        // example, BPM 120 following 120 changes nothing, while 121 rewrites the text to "121".
        int bpm = Settings.getValue("BPM");

        if (lastBpm != bpm) {
            lastBpm = bpm;

            try {
                setText(Integer.toString(bpm));
            }
            catch (Exception ex) {

            }
        }
    }
}
