/*
 * Draws a play or pause icon that starts or stops playback by command and pulses while stopped.
 * Command 1 delivers a map whose MainActivity entry becomes the metronome this view queries, and
 * onDraw draws nothing until then. A click sends command 14 while playing and 10 otherwise.
 * Commands 1 and 5 also re-read PlayButtonSize to set visibility.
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
import com.lanrolia.drumbeatmetronome.activity.BaseActivity;
import com.lanrolia.drumbeatmetronome.core.Config;
import com.lanrolia.drumbeatmetronome.core.ImageCache;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import java.util.HashMap;

public class PlayButton extends PaintView implements View.OnClickListener,CommandObserver
{
    /**
     * Set from command 1. onClick expects it to be set already, and onDraw skips drawing while it
     * is null.
     */
    BaseActivity metronome = null;
    Rect iconBounds = new Rect();

    public PlayButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setOnClickListener(this);
        registerCommandObserver(this, 1);
        registerCommandObserver(this, 5);
        registerView(this, 0);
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
        ObserverHelper.broadcastCommand(this, sender, command, arg);
    }
    public void sendCommandDelayed(int command, float delaySeconds)
    {
        ObserverHelper.startCountdown(this, command, delaySeconds);
    }
    /**
     * 再生ボタンの挙動
     */
    @Override // implements
    public void onClick(View button)
    {
        // The command depends on isPlaying at click time, and the following redraw picks the icon
        // from the same query.
        sendCommand(this, metronome.isPlaying()? 14 : 10);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        if( metronome == null ) return;
        boolean pulsing = !metronome.isPlaying();

        // オシレーションアニメーション
        float scale = 1;
        if( pulsing )
        {
            // pos is the fraction of the current second, so scale swings between 1.0 and 1.15
            // twice a second. For example, 250 ms past the second gives 1.15.
            float pos = (System.currentTimeMillis()%1000) * 0.001F;
            scale = (float)( 1.0 + Math.abs( Math.sin(pos*3.141592f* 2)*0.15f ) );
        }
        computeBounds(scale,iconBounds);
        Bitmap bmp = ImageCache.getBitmap(metronome.isPlaying()?"Pause":"Play");
        canvas.drawBitmap(bmp,null,iconBounds, getPaint("Icon"));

        // アイコン変化の遅延
        if( pulsing )
        {
            // Requesting a new frame after every pulsing draw keeps the animation going. Debug
            // mode spaces the frames by one tick unit.
            if (Config.isDebugMode())
            {
                this.postInvalidateDelayed(Config.getTickUnitMillis());
            } else invalidate();
        }
    }

    @Override // implements
    public void onCommandData(Object sender, int command, Object arg)
    {
        // Any other command, or a payload that is not a HashMap, leaves metronome unchanged.
        if( command==1 && arg instanceof HashMap )
        {
            metronome = (BaseActivity)((HashMap)arg).get("MainActivity");
        }

        // INVISIBLE keeps the button's layout space when PlayButtonSize is 1, unlike GONE.
        setVisibility((Settings.getValue("PlayButtonSize")==1)?INVISIBLE:VISIBLE);
    }
    @Override
    protected void initDefaultPaints()
    {
        super.initDefaultPaints();
        createPaint("Icon",R.color.colorMainText,Paint.Style.FILL,intDpToPx(1),Paint.Align.CENTER,intDpToPx(20),false);
        // These keys must match the names onDraw requests.
        ImageCache.loadBitmap(this, "Pause", R.drawable.pause);
        ImageCache.loadBitmap(this, "Play", R.drawable.play);
        ImageCache.loadBitmap(this, "PlayWithDrum", R.drawable.play_with_drumkit);
    }
}
