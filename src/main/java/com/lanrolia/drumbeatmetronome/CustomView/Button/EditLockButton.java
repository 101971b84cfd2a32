/*
 * Draws a lock icon that changes the EditLock setting when clicked, and pulses while that setting
 * is not 0. A click advances the setting and broadcasts command 5 with the setting's name. When
 * the new value is 1, the click also schedules command 14 for 0.1 s later. Commands 1 and 5 only
 * re-read PlayButtonSize to show or hide the button. onDraw relies on the paint and bitmaps that
 * initDefaultPaints prepares after inflation.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanrolia.drumbeatmetronome.CustomView.PaintView;
import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Config;
import com.lanrolia.drumbeatmetronome.core.ImageCache;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

public class EditLockButton extends PaintView implements View.OnClickListener, CommandObserver
{
    /**
     * When set, its visibility replaces the EditLock setting as the lock state in onDraw.
     */
    View iconView = null;
    Rect iconBounds = new Rect();

    public EditLockButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Joins ViewRefresher group 2 through PaintView.registerView.
        registerView(this, 2);

        registerCommandObserver(this, 1);
        registerCommandObserver(this, 5);
        this.setOnClickListener(this);
    }

    /* **************************************************************************
        オブザーバー実装
     */
    @Override // implements
    public void registerObserver(Object sender)
    {
        ObserverHelper.registerObserver(this, sender);
    }
    public void sendCommand(Object sender, int command)
    {
        ObserverHelper.sendCommand(this, sender, command);
    }
    public void registerCommandObserver(Object sender, int command)
    {
        ObserverHelper.registerCommandObserver(this, sender, command);
    }
    public void sendCommand(Object sender, int command, Object arg)
    {
        // Unlike the two-argument form, this goes through broadcastCommand and carries a payload
        // such as a setting name.
        ObserverHelper.broadcastCommand(this, sender, command, arg);
    }
    public void sendCommandDelayed(int command, float delaySeconds)
    {
        ObserverHelper.startCountdown(this, command, delaySeconds);
    }

    /**
     * 編集ロックボタンの挙動
     */
    @Override // implements
    public void onClick(View button)
    {
        // Steps EditLock forward over 2 options before it is read, so the check below sees the new
        // value.
        Settings.cycleForward("EditLock", 2);
        if( Settings.getValue("EditLock") == 1 )
        {
            // アイコン変化の遅延
            sendCommandDelayed(14, 0.1F);
            invalidate();
        }
        sendCommand(this, 5, "EditLock");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        boolean locked = (Settings.getValue("EditLock") == 0);
        if( iconView!=null ) locked = (iconView.getVisibility() == VISIBLE);
        boolean pulsing = !locked;

        // オシレーションアニメーション
        float scale = 1;
        if( pulsing )
        {
            // pos is the fraction of the current second, and the absolute sine peaks twice a
            // second. For example, 250 ms gives scale 1.15 and 500 ms gives 1.0.
            float pos = (System.currentTimeMillis()%1000) * 0.001F;
            scale = (float)( 1.0 + Math.abs( Math.sin(pos*3.141592f* 2)*0.15f ) );
        }
        computeBounds(scale,iconBounds);
        Bitmap bmp = ImageCache.getBitmap(locked? "Close" : "Open");
        canvas.drawBitmap(bmp,null,iconBounds, getPaint("Icon"));

        // アイコン変化の遅延
        if( pulsing )
        {
            // Requesting another frame after each pulsing draw keeps the animation running. Debug
            // mode throttles this to one frame per tick unit instead of redrawing at once.
            if (Config.isDebugMode())
            {
                this.postInvalidateDelayed(Config.getTickUnitMillis());
            } else invalidate();
        }
    }

    @Override // implements
    public void onCommandData(Object sender, int command, Object arg)
    {
        // The incoming command is not checked. PlayButtonSize 0 removes the button from layout,
        // and any other value shows it.
        setVisibility((Settings.getValue("PlayButtonSize")==0)?GONE:VISIBLE);
    }

    @Override
    protected void initDefaultPaints()
    {
        super.initDefaultPaints();
        createPaint("Icon",R.color.colorMainText, Paint.Style.FILL, intDpToPx(1), Paint.Align.CENTER,intDpToPx(20),false);
        // These keys must match the names onDraw passes to ImageCache.getBitmap.
        ImageCache.loadBitmap(this, "Open", R.drawable.baseline_lock_open_white_48dp);
        ImageCache.loadBitmap(this, "Close", R.drawable.baseline_lock_white_48dp);
    }
}
