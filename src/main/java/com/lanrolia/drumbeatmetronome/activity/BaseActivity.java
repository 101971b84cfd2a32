/*
 * Abstract activity that owns the playback data store and two background tasks: a BeatScheduler
 * that runs only while playing, and a ClockTask that runs while the screen is active. onCreate
 * registers the activity as an observer, creates the store through the subclass and seeds it with
 * a sample pattern; onPostCreate loads sounds and starts the clock. setPlaying rebuilds the events
 * and starts a fresh scheduler, and the playing state is simply whether a scheduler exists.
 * Commands arriving in onCommandData refresh the views registered under the command's id group,
 * and some of them restart or stop playback or end the count-in. On pause the activity stops
 * playback and saves; on destroy it also removes itself and its views from the static registries.
 */
package com.lanrolia.drumbeatmetronome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import app.rhythm.pattern.BeatScheduler;
import app.rhythm.pattern.ClockTask;

import com.lanrolia.drumappv2.CustomView.FeatureFlags;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;
import com.lanrolia.drumbeatmetronome.core2.Persistable;
import com.lanrolia.drumbeatmetronome.data.TimingTable;
import com.lanrolia.drumbeatmetronome.core.FileStorage;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.core.SoundPlayer;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ViewRefresher;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

import java.util.HashSet;
import java.util.Iterator;

/**
 *  Basic Activity
 */

public abstract class BaseActivity extends ImmersiveActivity implements ViewRegistry {

    /**
     * Subclasses can clear these two flags to skip saving settings or data in onPause.
     */
    protected boolean saveSettings = true;
    protected boolean saveData = true;

    /**
     * Created in onCreate by createDataStore; it is null before that.
     */
    protected PlaybackController data = null;

    /**
     * Create new data store and return it
     * @return newly created data store
     */
    abstract public PlaybackController createDataStore();

    public PlaybackController getDataStore() {
        return data;
    }



    private boolean countingIn = false;

    /**
     * Non-null exactly while playing; isPlaying reads only this field.
     */
    private BeatScheduler playbackTask = null;
    /**
     * Started in onPostCreate or onResume and cancelled in onPause and onDestroy; the null checks
     * keep at most one running.
     */
    private ClockTask backgroundTask = null;

    /**
     * Subclasses supply the sound tables passed to SoundPlayer.loadSounds; both default to null.
     */
    protected int[] getSoundResourceIds() {return null;}
    protected int[] getSoundTypeCodes() {return null;}
    /**
     * Looks up the registration keys for a command in TimingTable.idGroups and invalidates the
     * views registered under each key; a command with no group refreshes nothing.
     */
    final void applyIdGroup(int groupType){
        int[] idGroup = TimingTable.idGroups.get(groupType);
        if (idGroup != null) {
            for (int registrationKey : idGroup) {
                invalidateCommand(registrationKey);
            }
        }
    }


    public boolean isPlaying() {
        return playbackTask != null;
    }

    /**
     * Synchronized, so a start and a stop from different callers cannot interleave. Starting
     * requires a store: it trims the pattern to whole bars, resets it and rebuilds events before
     * the scheduler runs, and it takes the count-in from ReadyCount being non-zero. A call with
     * true while data is null takes the stop branch instead.
     */
    public synchronized void setPlaying(boolean isPlaying) {

        if (isPlaying && data != null) {

            data.trimToBar();

            data.reset();

            data.buildEvents();

            countingIn = Settings.getValue("ReadyCount")!=0;

            if (playbackTask != null) {
                // Any earlier scheduler is cancelled so that only one plays at a time.
                playbackTask.cancel(true);
            }

            playbackTask = new BeatScheduler();
            // The thread pool executor lets the scheduler run in parallel with the ClockTask; the
            // default serial executor would queue it behind the clock.
            playbackTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Long[0]
            );
        } else if (playbackTask != null) {
            playbackTask.cancel(true);
            playbackTask = null;
        }
        // FeatureFlags receives the resulting state, not the requested one, so a start that did
        // not happen reports false.
        FeatureFlags.setActive(isPlaying());
    }

    @Override
    public void registerView(View view, int invalidatingCommand){
        ViewRefresher.registerView(this,view,invalidatingCommand);
    }
    public boolean isCountingIn(){
        return countingIn;
    }

    @Override
    public int invalidateCommand(int invalidatingCommand){
        return ViewRefresher.invalidateViews(this,invalidatingCommand);
    }

    /**
     * Only Persistable controllers are written; any other controller returns false without
     * touching storage.
     */
    public boolean saveDataFile(String fileName, PlaybackController data){
        boolean saved = data instanceof Persistable;
        if (saved) {
            saved = FileStorage.saveToFile(fileName,(Persistable) data,this);
        }
        return saved;
    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register this activity as an observer
        registerObserver(this);

        // The store must exist before the sample pattern and events are built, and subclasses may
        // not return null here.
        data = createDataStore();

        data.addSamplePattern();

        data.buildEvents();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // Sound resources
        SoundPlayer.loadSounds(getSoundResourceIds(), getSoundTypeCodes(), this);

        // onResume also starts the clock, but it runs after this method and finds the task already
        // set, so only one ClockTask is created.
        if (backgroundTask == null) {
            backgroundTask = new ClockTask();
            backgroundTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Long[0]
            );
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops before saving, so the data is written in a stopped state.
        setPlaying(false);

        if (backgroundTask != null){
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (saveSettings) {
            Settings.saveSettings(getApplicationContext());
        }

        if (saveData) {
            saveDataFile("defaultdata.json", data);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        if (backgroundTask == null) {
            backgroundTask = new ClockTask();
            backgroundTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new Long[0]
            );
        }

    }

    @Override
    public void onDestroy() {

        // Stopping first cancels the scheduler before the sound player is released further down.
        setPlaying(false);

        // A restart still pending from command 8 would start playback on this destroyed screen.
        if (startTimer != null){
            startTimer.cancel();
            startTimer = null;
        }

        if (backgroundTask != null){
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        super.onDestroy();

        SoundPlayer.release();

        // The registries are static, so this screen and its views leave them with it.
        CommandObserver.globalObservers.remove(this);
        // Observer and view registries outlive the activity, so entries whose views belong to this
        // screen must be dropped to avoid keeping it alive.
        for (int i = 0; i < CommandObserver.commandObservers.size(); i++) {
            removeOwnViews(CommandObserver.commandObservers.valueAt(i));
        }
        for (int i = 0; i < ViewRegistry.viewsByCommand.size(); i++) {
            removeOwnViews(ViewRegistry.viewsByCommand.valueAt(i));
        }
    }

    /**
     * Removes through the iterator, which avoids a ConcurrentModificationException. Only View
     * entries whose context is this activity are removed; entries of any other type stay.
     */
    private void removeOwnViews(HashSet<?> registered) {
        Iterator<?> iterator = registered.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof View && ((View) item).getContext() == this) {
                iterator.remove();
            }
        }
    }

    /**
     * A pending delayed restart; it is non-null from a command 8 until the timer finishes or is
     * cancelled.
     */
    private CountDownTimer startTimer = null;

    @Override
    public void onCommandData(Object source, int command, Object data) {
        // Every command first refreshes its id group's views, whatever else it does.
        applyIdGroup(command);
        if (command == 8){
            // Restart playback shortly after the change
            if (isPlaying() || startTimer != null){

                setPlaying(false);

                if (startTimer != null){
                    startTimer.cancel();
                }

                // A 500 ms countdown; the 100 ms ticks are ignored.
                startTimer = new CountDownTimer(500,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        setPlaying(true);
                        startTimer = null;
                    }
                };
                startTimer.start();


            }
        } else if (command == 14) {
            setPlaying(false);

        } else if (command == 23) {
            // Command 23 ends the count-in and then notifies observers with command 6.
            countingIn = false;

            this.sendCommand(null,6);
        }
    }

}
