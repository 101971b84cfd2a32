/*
 * Builds one settings row from XML attributes: a title, a description showing the current choice
 * of the integer setting named by _VariableName, and a collapsible list of up to ten choices. The
 * choices are string resource IDs looked up by that name, and the stored value is an index into
 * them. Tapping the description steps the value when _TouchAction is "++" or "--". Tapping a list
 * item sets the value from that item's tag. Both paths refresh the description and broadcast
 * command 5 with the setting name, while incoming commands 1 and 9 re-read the setting.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrolia.drumbeatmetronome.R;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;
import com.lanrolia.drumbeatmetronome.data.UiResources;

// summary: 選択肢の情報を持つ設定アイテム
public class SettingButton extends LinearLayout implements CommandObserver,ViewRegistry
{
    protected String variableName ="";
    /**
     * +1 for "++", -1 for "--", and otherwise 0, in which case a description tap changes nothing
     * but still refreshes and broadcasts.
     */
    int step = 0; // 右か左か。
    /**
     * String resource IDs indexed by setting value. When null, taps on the description and on the
     * toggle button do nothing.
     */
    int[] options = null;
    /**
     * Passed to UiResources.pickColor to choose the description colour.
     */
    int defaultIndex = 0;
    boolean hideDropButton = false;
    TextView descriptionView = null;
    View itemsLayout = null;
    /**
     * Stays true until the first toggle fills the item views, so the list is built at most once.
     */
    boolean itemsPending = true;
    public SettingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View view = inflate(getContext(), R.layout.view_settingitem,null);
        addView(view);

        registerCommandObserver(this,9);
        registerCommandObserver(this,1);

        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[]{R.attr._DefaultIndex, R.attr._DisabledWarning, R.attr._HideDropButton, R.attr._Title,
                R.attr._TouchAction, R.attr._VariableName});
        defaultIndex = array.getInteger(0, 0);
        array.getBoolean(1, false);
        hideDropButton = array.getBoolean(2, false);
        String title = array.getString(3);
        String touchAction = array.getString(4);
        variableName = array.getString(5);
        array.recycle();
        // Needs variableName, so it must run after the attributes are read. A null result leaves
        // the row showing its error text.
        options = UiResources.getStringResources(variableName);

        // 左右のドロップダウン
        if( touchAction!=null )
        {
            if( touchAction.equals("++"))step = 1;
            else if( touchAction.equals("--"))step = -1;
        }

        // 基本表示
        if( title==null ) title = "(null)";
        else if(title.length()==0 && isInEditMode())title = "(blank)";

        // A title containing "(GONE)" hides the title view instead of showing text. A missing
        // title shows "(null)", and an empty one shows "(blank)" only in the layout editor.
        if( title.contains("(GONE)") ) view.findViewById(R.id.textView_Title).setVisibility(View.GONE);
        else ((TextView)view.findViewById(R.id.textView_Title)).setText(title);

        descriptionView = view.findViewById(R.id.textView_Description);
        descriptionView.setOnClickListener(new OnClickListener()
        {
            // Cycling passes options.length as the number of values, keeping the index within the
            // option list.
            @Override
            public void onClick(View view)
            {
                // クリックによる変数の操作
                if(options!=null)
                {
                    // +動作
                    if (step == 1) Settings.cycleForward(variableName,options.length);
                    else
                        // -動作
                        if (step == -1) Settings.cycleBackward(variableName, options.length);

                    // 表示更新。
                    updateDescription();
                    // メインへの伝達
                    sendCommand(view, 5, variableName);
                }
                view.invalidate();
            }
        });

        // 選択肢の表示ボタン
        if (hideDropButton) view.findViewById(R.id.imageButton_ToggleMore).setVisibility(View.INVISIBLE);
        itemsLayout = view.findViewById(R.id.layout_Items);
        // The list starts collapsed, and only the toggle button opens it.
        view.findViewById(R.id.layout_Items).setVisibility(View.GONE);
        view.findViewById(R.id.imageButton_ToggleMore).setOnTouchListener
        (
            new OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    if (options != null)
                    {
                        // DOWNの時だけ。
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            if (itemsPending)
                            {
                                // Filled on the first DOWN, so option strings are read only when
                                // the list is first opened.
                                addOptionItems();
                                itemsPending = false;
                            }
                            // 切り替え表示
                            itemsLayout.setVisibility((itemsLayout.getVisibility() != VISIBLE) ? View.VISIBLE : View.GONE);

                        }
                    }
                    // Returning false leaves the touch unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }
            }
        );
        updateDescription();
    }
    void addOptionItems()
    {
        // Matches the ten item views in the layout, so options past the tenth get no view.
        final int supportItemNumber = 10;
        int[] ids =
        {
            R.id.textView_item0,
            R.id.textView_item1,
            R.id.textView_item2,
            R.id.textView_item3,
            R.id.textView_item4,
            R.id.textView_item5,
            R.id.textView_item6,
            R.id.textView_item7,
            R.id.textView_item8,
            R.id.textView_item9,
        };
        for (int i = 0; i < supportItemNumber; i++)
        {
            TextView item = findViewById(ids[i]);
            if (options == null || i >= options.length)
            {
                item.setVisibility(GONE);
            }
            else
            {
                String str = getResources().getString(options[i]);
                // A string of one character or less hides its item, while later items keep their
                // own index.
                if (str.length() > 1)
                {
                    item.setVisibility(VISIBLE);
                    item.setText(str);
                    item.setOnClickListener(new OnClickListener()
                    {
                        // The value is parsed from the tag stored on the item view, not from i, so
                        // each tag must hold its index.
                        @Override
                        public void onClick(View view)
                        {
                            // 数字の取得
                            Settings.setValue(variableName, Integer.parseInt(view.getTag().toString()));

                            updateDescription();
                            sendCommand(view, 5, variableName);
                        }
                    });
                }
                else
                {
                    item.setVisibility(GONE);
                }
            }
        }
    }
    void updateDescription()
    {
        // With no name or no options, the row shows yellow error text instead of a choice.
        if( variableName==null ||variableName=="" || options == null )
        {
            descriptionView.setText("(Error...)");
            descriptionView.setTextColor(Color.parseColor("#FFDD00"));
        }
        else
        {
            int value = Settings.getValue(variableName);
            // An out-of-range value is reset to 0 and written back. For example, a stored 5 with 3
            // options becomes 0.
            if( value < 0 ||value>=options.length )
            {
                Settings.setValue(variableName,0);
                value = 0;
            }
            descriptionView.setText(getResources().getString(options[value]));
            descriptionView.setTextColor(ContextCompat.getColor(getContext(),UiResources.pickColor(value,defaultIndex,options,false)));
        }
    }
    /* **************************************************************************
        オブザーバー実装
     */
    @Override // implements
    public void registerObserver(Object sender)
    {
        ObserverHelper.registerObserver(this,sender);
    }
    @Override // implements
    public void registerView(View v, int group)
    {
        ViewRefresher.registerView(this, v, group);
    }
    @Override // implements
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
        // NOTE: 自分自身に関わる操作はスキップ
        if(command==5 && sender==this)return;
        updateDescription();
    }
}
