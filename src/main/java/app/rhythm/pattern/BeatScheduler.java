/*
 * Runs a background timing loop that plays pending sound events as their times pass and reports
 * progress to the UI thread through command broadcasts. onPreExecute reads the tempo, bar length
 * and ready count from Settings and fixes the start time. doInBackground then polls the clock,
 * plays events from GlobalState.pendingEvents against the previous, current and next bar starts,
 * advances the bar counter, and packs what happened into a flag word plus a beat id.
 * onProgressUpdate decodes that word into commands, reading fields that the loop keeps writing.
 */
package app.rhythm.pattern;

import android.os.AsyncTask;

import app.beats.SoundEvent;
import app.beats.VoiceCue;
import com.lanrolia.drumbeatmetronome.data.GlobalState;
import com.lanrolia.drumbeatmetronome.data.TimingTable;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.core.SoundPlayer;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ObserverHelper;

/**
 * Plays pending sound events as their times pass and reports bar, step and played beat to the UI
 * thread.
 */
public class BeatScheduler extends AsyncTask<Long, Integer, Void>
        implements CommandObserver
{
    /**
     * Times are System.currentTimeMillis values. beatIndex counts bars from startTime, since
     * scheduleTime steps by barSeconds.
     */
    private long startTime = 0;
    private long barLength = 0;
    private long lastTime = 0;
    private int beatIndex = 0;
    /**
     * Holds the ReadyCount setting. Once beatIndex reaches it, the loop restarts the count one
     * time and sets it to 0.
     */
    private int readyCount = 0;
    private long updateCount = 0;
    private float secondsPerBeat = 1.0f;
    private float barSeconds = 0.0f;
    private int beatsPerBar = 4;

    /**
     * Bit 16+i marks bar step i. There are only 8 entries, so steps after the eighth are not
     * flagged.
     */
    private static final int[] stepFlags = {
            1 << 16, 1 << 17,
            1 << 18, 1 << 19,
            1 << 20, 1 << 21,
            1 << 22, 1 << 23};


    /**
     * Gives the start of bar beatNumber in ms. At 120 BPM with 4 beats per bar, barSeconds is 2.0,
     * so bar 3 starts at startTime + 6000; a negative number gives an earlier bar.
     */
    private long scheduleTime(long beatNumber) {
        return startTime + (long) (barSeconds * beatNumber * 1000.0f);
    }

    /**
     * Returns the absolute time of the earliest event still ahead of now in any candidate bar, or
     * now + 9999 when there is none.
     */
    private long nextTickAfter(long now, long lastTick, long[] candidateBeats) {

        long min_time = now + 9999;

        for( SoundEvent event : GlobalState.pendingEvents ) {

            if( event == null ) {
                continue;
            }

            for( int i = 0; i < candidateBeats.length; i++ ) {
                // The event's offset is event.time scaled by secondsPerBeat, added to a bar start.
                long t = (long)(event.time * secondsPerBeat) + candidateBeats[i];
                if( t > now ) {
                    if( t < min_time ) {
                        min_time = t;
                    }
                }
            }
        }

        return min_time;
    }

    /**
     * Plays each event at most once per pass if it falls in (lastTick, now] for any candidate bar.
     * Returns the beat id of the last non-flam event played that has one, or 0 if none.
     */
    private int collectTicks(long now, long lastTick, long[] candidateBeats) {

        int result = 0;
        for( SoundEvent event : GlobalState.pendingEvents ) {

            if( event == null ) {
                continue;
            }

            boolean valid = false;
            for( int i = 0; i < candidateBeats.length; i++ ) {
                long t = (long)(event.time * secondsPerBeat) + candidateBeats[i];
                if( t > lastTick && t <= now ) {
                    valid = true;
                    break;
                }
            }



            if( valid == true ) {
                int code = event.sound;
                // Sound 101 is swapped for an entry of PatternTables.codes chosen by bar, and
                // OnePlus must be 0 to 6. For example, OnePlus 2 gives n = 3, so bar 4 plays
                // codes[1], which is 102; OnePlus 0 gives n = 0 and keeps 101.
                if( code == 101 )
                {
                    int n = Settings.getValue("OnePlus");
                    n = PatternTables.barsPerCycle[n];
                    if( n > 0 ) {
                        code = PatternTables.codes[beatIndex%n];
                    }
                }
                SoundPlayer.playSound(code, event.volume, true);
                if( event.beatId != 0 && event.flam == false ) {
                    result = event.beatId;
                }
            }
        }

        return result;
    }

    /*
     * Publishes (flags, beat id). Flags: 0x2 beat advanced, 0x4 | 0x20 ready count
     * reached and start time reset, 0x10000 beat advanced, bits 16-23 the step
     * of the bar that was just reached.
     */
    @Override
    protected Void doInBackground(Long... params) {

        // barLength is set only by onPreExecute. If it is zero, for example with zero beats per
        // bar, the task ends at once.
        if( barLength == 0 ) {
            return null;
        }

        // upcomingBeats[i] is the ms offset of beat i from a bar start, 500 * i at 120 BPM. Only
        // the first eight entries are read.
        long[] upcomingBeats = {0,0,0,0,0,0,0,0,0,0};
        for (int i = 0; i < 10; i++) {
            upcomingBeats[i] = (long) (i * 1000 * secondsPerBeat);
        }

        // The loop polls without sleeping until 99 ms before startTime, and skips passes within
        // the same millisecond, so each pass sees a new (lastTime, now] window.
        long readyTime = startTime - 99;

        while( !isCancelled() ) {

            long now = System.currentTimeMillis();
            if( now == lastTime || now < readyTime ) {
                continue;
            }

            long tBeat = scheduleTime(beatIndex);
            long tNext = scheduleTime(beatIndex+1);
            long[] candidateTimes = {0,0,0};
            candidateTimes[0] = tBeat;
            candidateTimes[1] = tNext;
            // The previous bar is included so that events from a bar that just ended, or whose
            // offset runs past its bar, are still caught.
            candidateTimes[2] = scheduleTime(beatIndex-1);

            int beatId = collectTicks(now, lastTime, candidateTimes);
            // Delay from now to the next event, used only to size the sleep.
            long nextTick = nextTickAfter(now, lastTime, candidateTimes) - now;
            int result = 0;

            if( now >= tNext ) {
                beatIndex++;

                // A ready count of 0 or less never triggers the restart.
                if( readyCount <= 0 || beatIndex < readyCount ) {
                    result |= (1 << 1);
                } else {
                    readyCount = 0;
                    beatIndex = 0;
                    result |= ((1 << 5) | (1 << 2) | (1 << 1));
                    // Moving startTime to now makes bar 0 begin here, so later scheduleTime values
                    // are measured from this moment.
                    startTime = now;
                }

                // This shares its bit with stepFlags[0], so onProgressUpdate also reads a bar
                // advance as step 0.
                result |= (1 << 16);
            }

            // tBeat is the bar start from before any increment in this pass. Only the first step
            // crossed since lastTime is flagged.
            for( int i = 0; i < beatsPerBar && i < stepFlags.length; i++ ) {
                long tBeatStep = tBeat + upcomingBeats[i];
                if( tBeatStep > lastTime && tBeatStep <= now ) {
                    result = result | stepFlags[i];
                    break;
                }
            }

            if( result != 0 || beatId != 0 ) {
                publishProgress( result, beatId );
            }
            // Moving lastTime forward after playing makes each window start where the last one
            // ended, so no instant is checked twice.
            lastTime = now;


            // Sleeps half the remaining gap, and only when it exceeds 100 ms, so the loop wakes
            // before the event and then polls closely. An interrupt just resumes polling.
            if( nextTick > 100) {
                try {
                    Thread.sleep((int) (nextTick * 0.5f));
                } catch (InterruptedException e) {
                }
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {}

    @Override
    protected void onPreExecute() {
        int bpm = Settings.getValue("BPM");
        beatsPerBar = Settings.getValue("BeatsPerBar");
        secondsPerBeat = 60.0f / bpm;
        startTime = System.currentTimeMillis();
        // Moves the start a tempo-scaled distance into the future: at 120 BPM, 66.600006 * 0.5 *
        // 1.2 truncates to 39 ms.
        startTime += (long) (66.600006f * secondsPerBeat * 1.2f);
        // Setting lastTime just below startTime keeps an event at offset 0 of bar 0 inside the
        // first window.
        lastTime = startTime - 1;
        barLength = (long) (beatsPerBar * 1000 * secondsPerBeat);
        barSeconds = beatsPerBar * secondsPerBeat;
        updateCount = 0;
        beatIndex = 0;

        readyCount = Settings.getValue("ReadyCount");

        // Broadcasts the start time before the loop begins; onProgressUpdate sends it again after
        // a ready-count restart.
        sendCommand(this, 19, startTime);
    }

    @Override
    protected void onPostExecute(Void result) {}

    @Override
    protected void onProgressUpdate(Integer... values) {
        ++updateCount;

        int dataUpdate = values[0];
        int beatId = values[1];

        // Commands 19 and 18 send startTime and beatIndex as the fields hold them when this runs
        // on the UI thread, not as they were when published.
        if( (dataUpdate & (1 << 5)) != 0 ) {
            sendCommand(this, 19, startTime);
        }

        if( (dataUpdate & (1 << 1)) != 0 ) {
            sendCommand(this, 18, beatIndex);
        }

        if( (dataUpdate & 0x4) != 0 ) {
            sendCommand(this, 23);
        }

        int step = dataUpdate & 0xff0000;
        if( step != 0 ) {
            long stepIndex;

            // Only a single set bit maps to its own index. A word with two step bits, such as a
            // bar advance together with step 3, falls to the default of 0.
            switch ( step ) {
                case 1 << 16:
                    stepIndex = 0;
                    break;
                case 1 << 17:
                    stepIndex = 1;
                    break;
                case 1 << 18:
                    stepIndex = 2;
                    break;
                case 1 << 19:
                    stepIndex = 3;
                    break;
                case 1 << 20:
                    stepIndex = 4;
                    break;
                case 1 << 21:
                    stepIndex = 5;
                    break;
                case 1 << 22:
                    stepIndex = 6;
                    break;
                case 1 << 23:
                    stepIndex = 7;
                    break;
                default:
                    stepIndex = 0;
                    break;
            }

            // voice cue for the reached step of the bar
            VoiceCue cue = TimingTable.findTimingByTime(stepIndex * 1000);
            // A null lookup sends an empty string, so this command goes out for every step that is
            // reached.
            sendCommand(this, 22, cue == null ? "" : cue.voice);
        }
        // Sent on every publish, including 0 when no beat was played.
        sendCommand(this, 15, beatId);
    }

    /**
     * Each CommandObserver method delegates to ObserverHelper, with this task passed as the
     * source.
     */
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
