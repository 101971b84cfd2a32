/*
 * Starts real playback in the launched activity and checks what the sound pool played, what the
 * staff and labels show, and how stops and delayed restarts behave. Time-based checks use runFor,
 * which sleeps in real time so the scheduling threads advance and then delivers their posts.
 * Timers on the UI thread are driven with idle. Expected delays are worked from BPM, one beat
 * lasting 60 / BPM seconds.
 */
package com.lanrolia.drumbeatmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.widget.TextView;

import app.beats.BeatPattern;

import com.lanrolia.drumappv2.CustomView.BeatNoteV2View;
import com.lanrolia.drumbeatmetronome.CustomView.Button.EditLockButton;
import com.lanrolia.drumbeatmetronome.CustomView.Button.PlayButton;
import com.lanrolia.drumbeatmetronome.CustomView.Private.ReviewChartView;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.core.SoundPlayer;

import com.lanrolia.drumbeatmetronome.core2.PracticeRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/** Jobs that let BeatScheduler and ClockTask run in real time. */
public class PlaybackTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads SoundPlayer's private static soundPool by reflection; it is null once released.
     */
    private static SoundPool soundPool() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(null);
    }

    @Test
    public void playButtonPlaysThePatternAndStops() throws Exception {
        launch();
        // 180 BPM gives 333 ms per beat, so the 1.2 s run below covers beat 1 and several more.
        Settings.setValue("BPM", 180);
        PlayButton play = find(PlayButton.class);
        play.performClick();
        assertTrue(activity.isPlaying());
        assertEquals(activity.getColor(R.color.colorBackgroundPlaying),
                ((ColorDrawable) activity.findViewById(R.id.MainBackground).getBackground()).getColor());

        runFor(1200);
        // Beat 1: the accented right-hand beep and the count "1".
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.beep_1));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.voice_1));
        BeatPattern score = ((BeatNoteV2View) activity.findViewById(R.id.viewDrumBeat)).getScore();
        assertTrue(score.events.stream().anyMatch(event -> event.played));
        // After 1.2 s the clock shows one whole second.
        assertEquals("00:01", text(R.id.textView_Time));
        // The phase label must read as a decimal number.
        assertTrue(text(R.id.textView_Phase).matches("\\d+\\.\\d+"));

        play.performClick();
        assertFalse(activity.isPlaying());
    }

    @Test
    public void barsOfMoreThanEightBeatsKeepPlaying() throws Exception {
        launch();
        Settings.setValue("BPM", 300);
        Settings.setValue("BeatsPerBar", 9);
        find(PlayButton.class).performClick();
        // At 300 BPM the ninth step is reached at 1.6 s and the second bar starts at 1.8 s.
        runFor(1700);
        // Clearing at 1.7 s and running to 2.2 s spans the second bar's start at 1.8 s, so a fresh
        // beep_1 shows playback went past step nine.
        shadowOf(soundPool()).clearPlayed();
        runFor(500);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.beep_1));
    }

    @Test
    public void staffTapStartsAndStopsPlaybackWhileItsPlayCircleShows() {
        launch();
        // PlayButtonSize 1 makes the staff show its play circle, so a tap at the centre toggles
        // playback.
        Settings.setValue("PlayButtonSize", 1);
        BeatNoteV2View staff = activity.findViewById(R.id.viewDrumBeat);
        tap(staff, staff.getWidth() / 2f, staff.getHeight() / 2f);
        idle(200);
        assertTrue(activity.isPlaying());
        tap(staff, staff.getWidth() / 2f, staff.getHeight() / 2f);
        idle(200);
        assertFalse(activity.isPlaying());
    }

    @Test
    public void bpmChangeWhilePlayingRestartsHalfASecondAfterTheLastChange() {
        launch();
        find(PlayButton.class).performClick();
        // A BPM change while playing stops at once and schedules a restart 500 ms after the last
        // change.
        click(R.id.button_BPM_Increase1);
        assertFalse(activity.isPlaying());
        idle(400);
        // The second change at 400 ms resets the wait: at 800 ms only 400 ms have passed since it,
        // at 950 ms 550 ms have, so playback is back on.
        click(R.id.button_BPM_Increase1);
        idle(400);
        assertFalse(activity.isPlaying());
        idle(150);
        assertTrue(activity.isPlaying());

        // A restart still pending when the screen is destroyed never comes.
        click(R.id.button_BPM_Increase1);
        MainActivity closed = activity;
        close();
        // 600 ms exceeds the 500 ms wait, yet the destroyed activity stays stopped.
        idle(600);
        assertFalse(closed.isPlaying());
    }

    @Test
    public void editLockStopsPlayback() {
        launch();
        find(PlayButton.class).performClick();
        find(EditLockButton.class).performClick();
        // Locking editing sets EditLock to 1, and the stop is expected within 150 ms.
        assertEquals(1, Settings.getValue("EditLock"));
        idle(150);
        assertFalse(activity.isPlaying());
    }

    @Test
    public void countInShowsReadyUntilItEnds() throws Exception {
        launch();
        Settings.setValue("BPM", 180);
        Settings.setValue("ReadyCount", 1);
        find(PlayButton.class).performClick();
        // The time label shows Ready during the count-in.
        assertEquals("Ready", text(R.id.textView_Time));
        // One bar of four beats at 180 BPM lasts 1.33 s.
        runFor(1700);
        assertFalse(activity.isCountingIn());
        // At 1.7 s the count-in ended about 0.37 s earlier, under a second of playing, so the
        // clock still reads 00:00.
        assertEquals("00:00", text(R.id.textView_Time));
    }

    @Test
    public void longSessionIsRecordedSavedAndChartedAfterARestart() {
        launch();
        PlayButton play = find(PlayButton.class);
        play.performClick();
        // Command 19 carries the session start; this one began 31 s ago.
        activity.sendCommand(null, 19, System.currentTimeMillis() - 31000);
        // Stopping right away closes one session of about 31 s, which the chart then lists.
        play.performClick();
        assertEquals(1, find(ReviewChartView.class).practiceData.size());
        close();
        launch();
        assertEquals(1, find(ReviewChartView.class).practiceData.size());
        // The record survives a restart with tempo 90, the default BPM it was played at.
        assertEquals(90, find(ReviewChartView.class).practiceData.get(0).tempo);

        // A list handed over after layout is drawn.
        ReviewChartView chart = find(ReviewChartView.class);
        shadowOf(chart).clearWasInvalidated();
        HashMap<String, Object> data = new HashMap<>();
        data.put("PracticeData", new ArrayList<PracticeRecord>());
        // Command 1 carrying a PracticeData entry, even an empty list, must invalidate the chart
        // so it redraws.
        chart.onCommandData(null, 1, data);
        assertTrue(shadowOf(chart).wasInvalidated());
    }

    @Test
    public void destroyReleasesTheSoundPool() throws Exception {
        launch();
        // playSound returns true while the pool is loaded and false once destroy has released it.
        assertTrue(SoundPlayer.playSound(401, 1f, false));
        close();
        assertEquals(null, soundPool());
        assertFalse(SoundPlayer.playSound(401, 1f, false));
    }
}
