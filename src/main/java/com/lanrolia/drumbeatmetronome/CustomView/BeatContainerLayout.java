/*
 * Linear layout that takes part in the command and view-refresh systems purely by delegation. Each
 * ViewRegistry and CommandObserver method calls the matching ViewRefresher or ObserverHelper
 * routine, with this layout as the owner. The constructor subscribes to nothing, and any command
 * delivered to it goes to ObserverHelper.ignoreCommand.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

public class BeatContainerLayout extends LinearLayout implements ViewRegistry, CommandObserver {
    public BeatContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void registerObserver(Object observer) {
        ObserverHelper.registerObserver(this, observer);
    }

    @Override
    public void registerView(View view, int flagsAndId) {
        // Passes this layout as the registry, so the view is recorded against it with the given
        // flags/id value.
        ViewRefresher.registerView(this, view, flagsAndId);
    }

    @Override
    public int invalidateCommand(int command) {
        // Returns whatever ViewRefresher.invalidateViews reports for this registry and command.
        return ViewRefresher.invalidateViews (this, command);
    }

    @Override
    public void sendCommand(Object cmdIssuer, int command) {
        ObserverHelper.sendCommand (this, cmdIssuer, command);
    }

    @Override
    public void registerCommandObserver(Object cmdIssuer, int command) {
        ObserverHelper.registerCommandObserver (this, cmdIssuer, command);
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
        ObserverHelper.ignoreCommand(this, cmdIssuer, command, arg);
    }
}
