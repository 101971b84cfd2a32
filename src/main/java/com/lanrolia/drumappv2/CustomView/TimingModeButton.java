/*
 * Draws an icon for the "TimingMode" setting and advances that setting when tapped. onClick calls
 * Settings.cycleForward, broadcasts command 5 with the key "TimingMode", and redraws. onDraw then
 * shows bitmap "3" for value 0 and "4" for any other value; initDefaultPaints loads both into
 * ImageCache. Commands 1 and 5, registered in the constructor, recompute visibility from the
 * EditLock and PlayButtonSize settings.
 */
package com.lanrolia.drumappv2.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.ImageCache;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

public class TimingModeButton extends PaintView implements View.OnClickListener, CommandObserver {
    /**
     * Reused by every onDraw call as the target rectangle that computeBounds fills.
     */
    Rect bounds = new Rect();

    public TimingModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerCommandObserver (this, 1);
        registerCommandObserver (this, 5);

        setOnClickListener(this);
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
    public void onClick(View v) {
        Settings.cycleForward("TimingMode", 2);
        // The invalidate after the broadcast makes this button redraw with the new icon, whatever
        // the observers do.
        sendCommand(this, 5, "TimingMode");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeBounds(1f, bounds);

        Bitmap bmp = ImageCache.getBitmap(Settings.getValue("TimingMode") == 0 ? "3" : "4");
        canvas.drawBitmap(bmp, null, bounds, getPaint("Icon"));
    }

    @Override
    public void onCommandData(Object cmdIssuer, int command, Object arg) {
        // The command and its argument are not inspected. The button is hidden (GONE) only when
        // EditLock is not 1 and PlayButtonSize is not 0, and shown otherwise. For example,
        // EditLock 1 keeps it visible whatever the button size.
        boolean isVisible = true;
        if (Settings.getValue("EditLock") != 1
                && Settings.getValue("PlayButtonSize") != 0) {
            isVisible = false;
        }
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    protected void initDefaultPaints () {
        super.initDefaultPaints();
        createPaint("Icon", R.color.colorMainText, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER, intDpToPx(20), false);
        ImageCache.loadBitmap(this, "3", R.drawable.baseline_looks_3_white_48dp);
        ImageCache.loadBitmap(this, "4", R.drawable.baseline_looks_4_white_48dp);
    }
}
