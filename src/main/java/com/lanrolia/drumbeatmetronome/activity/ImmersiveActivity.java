/*
 * Sits between the ad layer and the app's screens. It adds a cache of view lookups, a sticky
 * immersive full screen, a landscape lock and keep-screen-on handling. Every observer-interface
 * method is passed to ObserverHelper with this activity as the target. Keep-screen-on is set in
 * onPostCreate and again in each onResume, and cleared in onPause, so the screen only stays lit
 * while the activity is in front.
 */
package com.lanrolia.drumbeatmetronome.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

import java.util.HashMap;

public class ImmersiveActivity extends AdActivity
        implements View.OnClickListener, CommandObserver {

    /**
     * Maps a view id to its findViewById result. A missing view is cached as null too, because
     * containsKey is true after the first put, so the lookup is never repeated.
     */
    protected HashMap<Integer,View> viewCache = new HashMap<>();

    protected final View getCachedView(int id){
        if (!viewCache.containsKey(id)){
            viewCache.put(id, findViewById(id));
        }
        return viewCache.get(id);
    }

    /**
     * Created with the activity on the main thread, so the posted task changes the window on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable hideUiTask = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Below API 19 only the action bar is hidden; the bars keep their normal behaviour.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //  Sticky immersive full screen: the bars stay hidden, an edge
                //  swipe shows them only for a short time.

                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);

            }
        }
    };

    protected void setImmersiveMode(){
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        // Each onResume posts the hide task again 300 ms later.
        handler.postDelayed(hideUiTask, 300);
    }

    protected void lockOrientation(){
        // User landscape allows both landscape directions, following the user's rotation setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    @Override
    public void registerObserver(Object source) {
        ObserverHelper.registerObserver(this,source);
    }

    /**
     * The base click handler only redraws the view; subclasses add behaviour on top of it.
     */
    @Override
    public void onClick(View v) {
        v.invalidate();
    }

    @Override
    public void registerCommandObserver(Object source, int commandId) {
        ObserverHelper.registerCommandObserver(this,source,commandId);
    }

    @Override
    public void onCommandData(Object source, int commandId, Object data) {
        ObserverHelper.ignoreCommand(this,source,commandId,data);
    }

    @Override
    public void sendCommand(Object source, int commandId) {
        ObserverHelper.sendCommand(this,source,commandId);
    }

    @Override
    public void sendCommandDelayed(int commandId, float seconds) {
        ObserverHelper.startCountdown(this,commandId,seconds);
    }

    @Override
    public void sendCommand(Object source, int commandId, Object arg) {
        ObserverHelper.broadcastCommand(this,source,commandId,arg);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation request comes after super.onCreate, so the layers below are already set
        // up.
        lockOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        setImmersiveMode();
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

}
