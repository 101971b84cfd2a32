/*
 * Drives MainActivity through its views and checks the visible state, the Settings values and the
 * BeatPattern in the staff after each action. Expected numbers are worked from the starting state
 * the first test shows: 90 BPM and a pattern of two eighths on each of four beats. Only the
 * restart test closes and launches again within a single test.
 */
package com.lanrolia.drumbeatmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.beats.BeatPattern;
import app.beats.SoundEvent;

import com.lanrolia.drumappv2.CustomView.BeatNoteV2View;
import com.lanrolia.drumappv2.CustomView.PresetItemButton;
import com.lanrolia.drumappv2.CustomView.TimingModeButton;
import com.lanrolia.drumbeatmetronome.CustomView.BPMDisplayView;
import com.lanrolia.drumbeatmetronome.CustomView.Button.SettingButton;
import com.lanrolia.drumbeatmetronome.CustomView.Button.VolumeSeekBar;
import com.lanrolia.drumbeatmetronome.CustomView.Composite.LanroLiaAppADView;
import com.lanrolia.drumbeatmetronome.CustomView.Private.ReviewChartView;
import com.lanrolia.drumbeatmetronome.CustomView.SimpleNoticeViewLayout;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.data.GlobalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.LinkedList;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    private BeatNoteV2View staff() {
        return activity.findViewById(R.id.viewDrumBeat);
    }

    private BeatPattern score() {
        return staff().getScore();
    }

    /** Taps the staff at beat time t (4 beats) and height ratio y. */
    private void tapStaff(float t, float y) {
        BeatNoteV2View staff = staff();
        // x maps beat time 0 to 4 onto 5% to 95% of the width. For example, t = 0.25 lands at 0.05
        // + 0.9 * 0.0625 = 0.10625 of the width.
        tap(staff, staff.getWidth() * (0.05f + 0.9f * t / 4), staff.getHeight() * y);
    }

    private String bpmText() {
        return find(BPMDisplayView.class).getText().toString();
    }

    private void tapDescription(String title) {
        item(SettingButton.class, title).findViewById(R.id.textView_Description).performClick();
    }

    @Test
    public void launchShowsDefaultPatternBpmAndBlankAdSpace() {
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pattern 102: two beamed eighths on each of four beats.
        assertEquals(8, score().beats.size());
        // The mask keeps the eighth, sixteenth and right-beam bits, so 0x1040 means the first
        // event is an eighth beamed to its right.
        assertEquals(0x1040L, score().events.get(0).flags & 0x10c0L);
        assertEquals("90", bpmText());
        assertEquals(activity.getColor(R.color.colorBackgroundStop),
                ((ColorDrawable) activity.findViewById(R.id.MainBackground).getBackground()).getColor());
        assertEquals(View.VISIBLE, visibility(R.id.button_NoAdMobBlank));
        assertEquals(View.GONE, visibility(R.id.adView_Admob));
    }

    @Test
    public void aRecreatedScreenAloneGetsCommandsAndRefreshes() {
        launch();
        // invalidateCommand returns how many views answer command 0. The same count after recreate
        // shows the old screen's views are no longer registered.
        int views = activity.invalidateCommand(0);
        MainActivity old = activity;
        controller.recreate();
        activity = controller.get();
        idle(200);
        assertEquals(views, activity.invalidateCommand(0));
        // The test expects command 10 to start playback on the current activity only.
        activity.sendCommand(null, 10, "");
        assertFalse(old.isPlaying());
        assertTrue(activity.isPlaying());
    }

    @Test
    public void bpmEditorChangesBpmWithinItsLimitsAndCloses() {
        launch();
        click(R.id.layout_BPM);
        assertEquals(View.VISIBLE, visibility(R.id.viewBPMEdit));
        click(R.id.button_BPM_IncreaseMore);
        // IncreaseMore adds 10 and Increase1 adds 1: 90 + 10 + 1 = 101.
        click(R.id.button_BPM_Increase1);
        assertEquals("101", bpmText());
        // Ten DecreaseMore steps would reach 101 - 100 = 1, but BPM stops at 30.
        for (int i = 0; i < 10; i++) {
            click(R.id.button_BPM_DecreaseMore);
        }
        assertEquals(30, Settings.getValue("BPM"));
        assertEquals("30", bpmText());
        click(R.id.button_BPMEditorClose);
        assertEquals(View.GONE, visibility(R.id.viewBPMEdit));

        click(R.id.layout_BPM);
        ReviewChartView chart = find(ReviewChartView.class);
        // A touch down on the chart, with no click, is enough to close the editor.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, visibility(R.id.viewBPMEdit));
    }

    @Test
    public void panelButtonsOpenOnePanelAtATimeAndToggleShrinksIt() {
        launch();
        click(R.id.button_Setting);
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout_Settings));
        click(R.id.button_Preset);
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout_Preset));
        assertEquals(View.GONE, visibility(R.id.linearLayout_Settings));
        click(R.id.button_SoundSetting);
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout_SoundSettings));
        assertEquals(View.GONE, visibility(R.id.linearLayout_Preset));
        click(R.id.button_CloseSoundSetting);
        assertEquals(View.GONE, visibility(R.id.linearLayout_SoundSettings));

        click(R.id.button_Setting);
        click(R.id.button_ToggleAppSetting);
        float density = activity.getResources().getDisplayMetrics().density;
        // 120 dp converted to pixels and truncated by the int cast; the value must match exactly.
        assertEquals((int) (120 * density), activity.findViewById(R.id.linearLayout_Settings).getLayoutParams().height);
        assertEquals(View.GONE, visibility(R.id.textView_settingTitle));
        click(R.id.button_ToggleAppSetting);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.linearLayout_Settings).getLayoutParams().height);
        assertEquals(View.VISIBLE, visibility(R.id.textView_settingTitle));
    }

    @Test
    public void settingItemsCycleOnTapAndPickFromTheDropList() {
        launch();
        SettingButton hitEffect = item(SettingButton.class, "Hit effect");
        // A tap on the description steps HitEffect to its next value, expected here to be 1.
        tapDescription("Hit effect");
        assertEquals(1, Settings.getValue("HitEffect"));
        // The drop list opens on ACTION_DOWN alone, so no click is sent.
        hitEffect.findViewById(R.id.imageButton_ToggleMore)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, hitEffect.findViewById(R.id.layout_Items).getVisibility());
        // item2 selects value 2, whose label is the string HitEffet_Short_3.
        hitEffect.findViewById(R.id.textView_item2).performClick();
        assertEquals(2, Settings.getValue("HitEffect"));
        assertEquals(activity.getString(R.string.HitEffet_Short_3),
                ((TextView) hitEffect.findViewById(R.id.textView_Description)).getText().toString());

        tapDescription("Sound type");
        assertEquals(View.GONE, visibility(R.id.button_BeepSound_TypeA));
        assertEquals(View.VISIBLE, visibility(R.id.button_DrumSound_TypeD));

        tapDescription("Category");
        assertEquals(View.VISIBLE, visibility(R.id.linearLayout_Category_Advanced));
        assertEquals(View.GONE, visibility(R.id.linearLayout_Category_Basic));
        assertEquals(View.GONE, visibility(R.id.button_CustomAccentLocation));

        // Beats per bar steps to 5, and two eighths per beat give 5 × 2 = 10 staff beats.
        tapDescription("Beats per bar");
        assertEquals(5, activity.getDataStore().getBeatsPerBar());
        assertEquals(5, Settings.getValue("BeatsPerBar"));
        assertEquals(10, score().beats.size());
    }

    private SoundEvent rightAccentOnBeatOne() {
        // This test never starts playback; it reads GlobalState.pendingEvents as they stand.
        for (SoundEvent event : GlobalState.pendingEvents) {
            if (event.time == 0 && event.sound == 401) {
                return event;
            }
        }
        throw new AssertionError("no accented stroke on beat 1");
    }

    @Test
    public void volumeSliderAndMuteChangeWhatIsPlayed() {
        launch();
        VolumeSeekBar rightAccent = item(VolumeSeekBar.class, "Right accent");
        ((SeekBar) rightAccent.findViewById(R.id.seekBar_Volume)).setProgress(50);
        assertEquals(0.5f, rightAccentOnBeatOne().volume, 0.001f);
        // Muting keeps the event but sets its volume to 0.
        rightAccent.findViewById(R.id.imageButton_MuteOn).performClick();
        assertEquals(0f, rightAccentOnBeatOne().volume, 0.001f);
        assertEquals(View.VISIBLE, rightAccent.findViewById(R.id.imageButton_MuteOff).getVisibility());
    }

    @Test
    public void presetButtonsBuildTheirPatternIntoTheStaff() {
        launch();
        PresetItemButton fours = item(PresetItemButton.class, "Fours");
        fours.findViewById(R.id.imageButton_8Beats).performClick();
        assertEquals(8, score().beats.size());
        fours.findViewById(R.id.imageButton_16Beats).performClick();
        assertEquals(16, score().beats.size());
        // Event 1 must be a sixteenth with the rest bit clear; the mask also drops the beam bits.
        assertEquals(0x80L, score().events.get(1).flags & 0xf4L);
    }

    @Test
    public void tapsOnTheStaffEditBeatsAccentsFlamsAndVoiceCounts() {
        launch();
        // A tap at mid height on an empty point adds a beat there; the same tap again removes it.
        tapStaff(0.25f, 0.5f);
        assertNotNull(score().findNearestBeat(0.25f, 0.01f));
        tapStaff(0.25f, 0.5f);
        assertNull(score().findNearestBeat(0.25f, 0.01f));

        // Height decides the edit. On the beat at t = 0.5, a tap near the top (0.1) sets the
        // accent and one near the bottom (0.89) sets the flam.
        tapStaff(0.5f, 0.1f);
        assertEquals(1, score().findNearestBeat(0.5f, 0.01f).accent);
        tapStaff(0.5f, 0.89f);
        assertEquals(1, score().findNearestBeat(0.5f, 0.01f).flam);

        // Lower still, at 0.95 over beat 0.25, the tap is expected to switch VoiceTiming1E to 0.
        tapStaff(0.25f, 0.95f);
        assertEquals(0, Settings.getValue("VoiceTiming1E"));
    }

    @Test
    public void timingModeButtonSnapsTapsToTriplets() {
        launch();
        find(TimingModeButton.class).performClick();
        // One click is expected to leave TimingMode at 0.
        assertEquals(0, Settings.getValue("TimingMode"));
        // The first tap takes the eighth off beat 1 (it lies in the pick window), the next adds.
        tapStaff(0.5f, 0.5f);
        tapStaff(1 / 3f, 0.5f);
        // The tap at 1/3 must snap to 0.3333, within 0.0001.
        assertEquals(0.3333f, score().findNearestBeat(0.33f, 0.01f).time, 0.0001f);
    }

    @Test
    public void settingsAndPatternPersistAcrossRestarts() {
        launch();
        click(R.id.button_BPM_IncreaseMore);
        tapStaff(0.25f, 0.5f);
        close();
        launch();
        // Both values come back after close: 90 + 10 = 100 BPM and 8 + 1 = 9 beats.
        assertEquals(100, Settings.getValue("BPM"));
        assertEquals("100", bpmText());
        assertEquals(9, score().beats.size());
    }

    @Test
    public void blankAdSpaceOpensTheStoreAndARewardIsSaved() throws Exception {
        launch();
        // The blank space is clickable and starts a VIEW intent to a store search.
        click(R.id.button_NoAdMobBlank);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/search?q=examplestudio", intent.getDataString());

        long before = System.currentTimeMillis();
        // onRewarded writes the time as a serialized Long, which must not be earlier than before,
        // read just ahead of the call.
        activity.onRewarded(null);
        File file = activity.getFileStreamPath("LastRewardedTime.dat");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            assertTrue((Long) in.readObject() >= before);
        }
    }

    @Test
    public void appPromoIconOpensItsStoreAndAnyTapHidesIt() {
        launch();
        LanroLiaAppADView promo = find(LanroLiaAppADView.class);
        // Clicking the promo itself only hides it; no activity is started.
        promo.performClick();
        assertEquals(View.GONE, promo.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Shown again by hand so the icon click is tested on a visible view.
        promo.setVisibility(View.VISIBLE);
        promo.findViewById(R.id.imageView_LanroLiaAppIcon).performClick();
        assertEquals(View.GONE, promo.getVisibility());
        assertEquals("https://play.google.com/store/search?q=sampleapps",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticeShowsTextAndSlotsThenHidesAfterTheLastOne() {
        launch();
        SimpleNoticeViewLayout notice = find(SimpleNoticeViewLayout.class);
        // Command 13 with a String shows only the text; the slot info stays invisible.
        notice.onCommandData(null, 13, "Saved");
        assertEquals(View.VISIBLE, visibility(R.id.textViewNotice));
        assertEquals("Saved", ((TextView) activity.findViewById(R.id.textViewNotice)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.viewSlotInfo));

        idle(1000);
        LinkedList<Object> slots = new LinkedList<>();
        slots.add(new Pair<>(2, 5));
        // A list of pairs shows the slot info and restarts the hide timer.
        notice.onCommandData(null, 13, slots);
        assertEquals(View.VISIBLE, visibility(R.id.viewSlotInfo));
        // The hide falls between 1000 and 1600 ms after the last command: still visible at 1000,
        // both invisible at 1600.
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.textViewNotice));
        idle(600);
        assertEquals(View.INVISIBLE, visibility(R.id.textViewNotice));
        assertEquals(View.INVISIBLE, visibility(R.id.viewSlotInfo));
    }
}
