/*
 * Shows short notices in a text child and a slot-indicator child, then hides them again.
 * onFinishInflate looks up both children and hides them. Command 13 shows a string, or the strings
 * and slot pairs of a list, and restarts a 1.5-second timer whose finish hides both views.
 * Commands 1 and 10 hide the notices at once, and command 8 is accepted without effect.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import java.util.Iterator;
import java.util.LinkedList;

public class SimpleNoticeViewLayout extends LinearLayout implements CommandObserver {
    private TextView noticeView = null;
    private SlotInfoView slotView = null;
    private CountDownTimer hideTimer = null;

    private void hideNotices () {
        // Does nothing until both children have been found in onFinishInflate, and nothing if
        // either id is absent from the layout.
        if (noticeView != null && slotView != null) {
            noticeView.setVisibility (INVISIBLE);
            slotView.setVisibility (INVISIBLE);
        }
    }

    private void restartHideTimer () {
        long timerSpan = 1500;
        long checkInterval = 100;

        // Cancelling the old timer means only the newest notice's countdown hides the views. A
        // notice shown 1.2 s into an earlier countdown still stays up for a full 1.5 s.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        hideTimer = new CountDownTimer (timerSpan, checkInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideNotices();
                hideTimer = null;
            }
        }.start();
    }

    public SimpleNoticeViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    protected void onFinishInflate() {
        super.onFinishInflate();

        noticeView = findViewById(R.id.textViewNotice);
        slotView = findViewById(R.id.viewSlotInfo);

        hideNotices();
    }

    @Override
    public void onCommandData(Object cmdIssuer, int command, Object arg) {
        if (command == 1 || command == 10) {
            hideNotices();
        }
        else if (command == 8) {

        }
        else if (command == 13) {
            if (noticeView != null && slotView != null) {
                if (arg instanceof String) {
                    noticeView.setText ((String) arg);
                    noticeView.setVisibility (VISIBLE);
                    slotView.setVisibility (INVISIBLE);
                }
                else if (arg instanceof LinkedList) {
                    Iterator it = ((LinkedList) arg).iterator();

                    while (it.hasNext()) {
                        Object nextItem = it.next();

                        if (nextItem instanceof String) {
                            noticeView.setText((String) nextItem);
                            noticeView.setVisibility(VISIBLE);
                            continue;
                        }
                        if (nextItem instanceof Pair) {
                            Pair<Integer, Integer> slots = (Pair<Integer, Integer>) nextItem;
                            slotView.setSlots(slots.first, slots.second);
                            slotView.setVisibility(VISIBLE);
                        }
                    }
                }
                else {
                    noticeView.setVisibility (INVISIBLE);
                    slotView.setVisibility (INVISIBLE);
                }

                restartHideTimer ();
            }
        }
    }
}
