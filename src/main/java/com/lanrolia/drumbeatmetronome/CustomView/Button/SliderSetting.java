/*
 * Binds a SeekBar to the integer setting named by _SSB_VariableName, inside a row layout that each
 * subclass supplies through getItemLayout. Moving the bar writes the setting and broadcasts
 * command 5 with the setting name. Commands 1 and 9, and command 5 from other senders, set the bar
 * back from the stored value.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

public class SliderSetting extends LinearLayout implements CommandObserver,ViewRegistry
{
    protected String variableName ="";
    protected SeekBar volumeBar = null;
    /**
     * Called from the constructor before any subclass field initializers run. An override must
     * return a layout ID without reading its own fields, and every subclass must provide one.
     */
    protected int getItemLayout(){ throw null;}

    public SliderSetting(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View view = inflate(getContext(), getItemLayout(),null);
        addView(view);

        registerCommandObserver(this,9);
        registerCommandObserver(this,1);

        TypedArray array = context.obtainStyledAttributes(attrs,new int[]{R.attr._SSB_Title, R.attr._SSB_VariableName});
        String title = array.getString(0);
        variableName = array.getString(1);
        array.recycle();
        // 基本表示
        if( title==null ) title = "(null)";
        else if(title.length()==0 && isInEditMode())title = "(blank)";
        ((TextView)view.findViewById(R.id.textView_Title)).setText(title);

        // ボリューム情報を取得する？
        volumeBar = view.findViewById(R.id.seekBar_Volume);
        // Set before the listener is attached, so the initial value is neither written back nor
        // broadcast.
        volumeBar.setProgress(Settings.getValue(variableName));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Writes on every change, whether or not fromUser is true.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // onValueChange
                Settings.setValue(variableName,progress);
                // Sends this row rather than the SeekBar as sender, which is what the self-check
                // in onCommandData compares against.
                sendCommand(SliderSetting.this, 5,variableName);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }
    /* **************************************************************************
        オブザーバー実装
     */
    @Override // implements
    public void registerObserver(Object sender)
    {
        ObserverHelper.registerObserver(this,sender);
    }
    public void registerView(View v, int group)
    {
        ViewRefresher.registerView(this, v, group);
    }
    public int invalidateCommand(int cmd)
    {
        return ViewRefresher.invalidateViews(this, cmd);
    }

    public void sendCommand(Object sender, int command)
    {
        ObserverHelper.sendCommand(this,sender,command);
    }
    public void registerCommandObserver(Object sender, int command)
    {
        ObserverHelper.registerCommandObserver(this,sender,command);
    }
    public void sendCommand(Object sender, int command, Object arg)
    {
        ObserverHelper.broadcastCommand(this,sender,command,arg);
    }
    public void sendCommandDelayed(int command, float delaySeconds)
    {
        ObserverHelper.startCountdown(this,command,delaySeconds);
    }
    @Override // implements
    public void onCommandData(Object sender, int command, Object arg)
    {
        if(command==5 && sender==this)return;
        // setProgress calls onProgressChanged only when the value differs, and that call writes
        // and broadcasts again with this row as sender.
        volumeBar.setProgress(Settings.getValue(variableName));
    }
}
