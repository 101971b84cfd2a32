/*
 * Runs a background loop that reports elapsed wall-clock time to command observers about every
 * interval milliseconds. doInBackground publishes the ms since the last report, onProgressUpdate
 * forwards that value on the UI thread as command 20, and the observer methods delegate to
 * ObserverHelper.
 */
package app.rhythm.pattern;

import android.os.AsyncTask;

import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

public class ClockTask extends AsyncTask<Long, Long, Void> implements CommandObserver
{
    private long lastTick = 0;
    private long interval = 1;

    public ClockTask() {
        // interval is always 100 ms, the larger of the two constants.
        interval = Math.max(100, 20);
    }

    @Override
    protected Void doInBackground(Long... params) {

        while( !isCancelled() ) {
            long tick = System.currentTimeMillis();
            // The loop polls without sleeping. lastTick moves to the tick just reported, so each
            // value is the time since the previous report, at least 100 ms.
            if( tick >= lastTick + interval ) {
                publishProgress( tick - lastTick );
                lastTick = tick;
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPreExecute() {
        // Seeds lastTick so that the first report is measured from the start of the task, not from
        // 0.
        lastTick = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        sendCommand( this, 20, values[0] );
    }

    @Override
    public void registerObserver(Object from) {
        ObserverHelper.registerObserver(this, from);
    }

    @Override
    public void sendCommand(Object from, int command) {
        ObserverHelper.sendCommand(this, from, command);
    }

    @Override
    public void registerCommandObserver(Object from, int command) {
        ObserverHelper.registerCommandObserver(this, from, command);
    }

    @Override
    public void onCommandData(Object from, int command, Object arg) {
        ObserverHelper.ignoreCommand(this, from, command, arg);
    }

    @Override
    public void sendCommand(Object from, int command, Object arg) {
        ObserverHelper.broadcastCommand(this, from, command, arg);
    }

    @Override
    public void sendCommandDelayed(int command, float seconds) {
        ObserverHelper.startCountdown(this, command, seconds);
    }
}
