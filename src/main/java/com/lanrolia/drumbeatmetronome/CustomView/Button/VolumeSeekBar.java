/*
 * Volume slider row that adds a mute toggle. The mute state lives in a separate setting named
 * "Mute" followed by the volume setting's name, where 0 means muted. Two image buttons swap
 * visibility, and the one shown switches to the opposite state.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Settings;

public class VolumeSeekBar extends SliderSetting
{
    /**
     * Initialized after the SliderSetting constructor has read variableName, so for example "Drum"
     * gives "MuteDrum".
     */
    String muteVariable = "Mute" + variableName;
    ImageButton muteOnButton;
    ImageButton muteOffButton;

    @Override
    protected int getItemLayout()
    {
        return R.layout.view_volumeseekbaritem;
    }

    public VolumeSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // リスナーセット
        muteOnButton = findViewById(R.id.imageButton_MuteOn);
        muteOnButton.setOnClickListener((view) -> onMuteClicked(view,true));

        muteOffButton = findViewById(R.id.imageButton_MuteOff);
        muteOffButton.setOnClickListener((view) -> onMuteClicked(view,false));

        updateMuteState(Settings.getValue(muteVariable) == 0);
    }
    void onMuteClicked(View button,boolean muted)
    {
        // muted true stores 0, which the reads in the constructor and onCommandData map back to
        // true.
        Settings.setValue(muteVariable,muted?0:1);
        updateMuteState(muted);
        sendCommand(button, 5,muteVariable);
    }
    void updateMuteState(boolean muted)
    {
        muteOnButton.setVisibility(muted?GONE:VISIBLE);
        muteOffButton.setVisibility(muted?VISIBLE:GONE);
    }
    @Override public void onCommandData(Object sender, int command, Object arg)
    {
        super.onCommandData(sender,command,arg);
        // Runs after the slider update, so every handled command also resyncs the mute icons.
        updateMuteState(Settings.getValue(muteVariable)==0);
    }
}
