/*
 * Exercises BeatPattern's edits (toggling beats, accents and flam or ghost marks, trimming to the
 * bar), its conversion into SoundEvents and flagged BeatEvents, and its save and load in
 * app-private files. buildSoundEvents writes into the shared GlobalState.pendingEvents list, which
 * ev then searches, so setUp clears that list and resets Settings before each test. Beats go
 * straight into p.beats through the inner Beat constructor, skipping the toggle methods. Beat
 * times are in beats, and event times are beat positions times 1000, so the cue for beat 3 sits at
 * 2000. Hand 0 is the right hand, as the Mute settings show.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import android.content.Context;

import app.beats.BeatPattern;
import app.beats.BeatPattern.Beat;
import app.beats.SoundEvent;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.data.GlobalState;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeatPatternTest {
    private BeatPattern p;
    private Context ctx;

    @Before
    public void setUp() {
        Settings.initDefaults(true);
        GlobalState.pendingEvents.clear();
        p = new BeatPattern();
        ctx = RuntimeEnvironment.getApplication();
    }

    private Beat add(float time, int accent, int hand, int flam) {
        // Beat is an inner class, so it needs p as its outer instance. The arguments are time,
        // accent, hand, flam, head and sound, in the order the save round trip reads them back.
        Beat b = p.new Beat(time, accent, hand, flam, 0, 0);
        p.beats.add(b);
        return b;
    }

    private static SoundEvent ev(Beat b, boolean flam) {
        // Returns the first event whose beatId matches: flam false selects the main hit and flam
        // true the grace note. It returns null when there is none.
        for (SoundEvent e : GlobalState.pendingEvents) if (e.beatId == b.id && e.flam == flam) return e;
        return null;
    }

    private static int[] state(Beat b) {
        return new int[]{b.flam, b.accent, b.hand};
    }

    private void assertVolumes(Beat[] bs, float... v) {
        p.buildSoundEvents();
        for (int i = 0; i < v.length; i++) assertEquals("beat " + i, v[i], ev(bs[i], false).volume, 1e-4f);
    }

    private void assertMuted(Beat[] bs, boolean... m) {
        p.buildEvents();
        // Bit 0x20000000 of a BeatEvent's flags is the muted mark. buildEvents must run first,
        // because it is what sets b.event.
        for (int i = 0; i < m.length; i++) assertEquals("beat " + i, m[i], (bs[i].event.flags & 0x20000000L) != 0);
    }

    private void write(String name, Object o) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which overwrites the file. loadPattern accepts a
        // Java-serialized String that holds the JSON text, so these .json files are object
        // streams, not plain text.
        try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(name, 0))) {
            out.writeObject(o);
        }
    }

    @Test
    public void toggleBeatRemovesNearestWithinWindowElseAdds() {
        // A false return means a beat was added, and true means one was removed. With snapping on,
        // the reach lies between 0.17 and 0.18: 1.17 removes the beat at 1, while 1.18 adds a
        // second beat. Without snapping, 1.1 adds a new beat beside the one at 1. The final 1.12
        // removes 1.18 (0.06 away) rather than 1 (0.12 away), leaving only the beat at 1.
        assertFalse(p.toggleBeat(1f, true));
        assertTrue(p.toggleBeat(1.17f, true));
        assertTrue(p.beats.isEmpty());
        p.toggleBeat(1f, true);
        assertFalse(p.toggleBeat(1.18f, true));
        assertFalse(p.toggleBeat(1.1f, false));
        assertTrue(p.toggleBeat(1.1f, false));
        assertTrue(p.toggleBeat(1.12f, true));
        assertEquals(1, p.beats.size());
        assertEquals(1f, p.beats.get(0).time, 0);
    }

    @Test
    public void toggleAccent() {
        Beat b = add(1, 0, 0, 0);
        // A tap 0.1 from the beat still reaches it. Accent toggles between 0 and 1, a ghost note
        // (2) becomes 1, and a tap with no beat in reach returns false.
        assertTrue(p.toggleAccent(1.1f, true));
        assertEquals(1, b.accent);
        p.toggleAccent(1f, false);
        assertEquals(0, b.accent);
        b.accent = 2;
        p.toggleAccent(1f, false);
        assertEquals(1, b.accent);
        assertFalse(p.toggleAccent(2f, true));
    }

    @Test
    public void flamGhostCycle() {
        // A 0 value in UseGhost, UseFlam and the Mute settings switches the feature on. Here the
        // cycle from a plain note runs flam, then ghost (clearing the flam), then the other hand
        // with the ghost cleared.
        Settings.setValue("UseGhost", 0);
        Beat b = add(0, 0, 0, 0);
        p.toggleFlamGhost(0, false);
        assertArrayEquals(new int[]{1, 0, 0}, state(b));
        p.toggleFlamGhost(0, false);
        assertArrayEquals(new int[]{0, 2, 0}, state(b));
        p.toggleFlamGhost(0, false);
        assertArrayEquals(new int[]{0, 0, 1}, state(b));
        assertFalse(p.toggleFlamGhost(3, true));
    }

    @Test
    public void flamGhostCycleSkipsDisabledSteps() {
        // Starting from an accented note with ghosts off, the cycle adds a flam while keeping the
        // accent, then clears the flam and switches to hand 1. After flam is turned off and ghost
        // on, the next step makes a ghost, and the one after clears everything back to accent 0 on
        // hand 0.
        Beat b = add(0, 1, 0, 0); // defaults: flam on, ghost off
        assertTrue(p.toggleFlamGhost(0.1f, true));
        assertArrayEquals(new int[]{1, 1, 0}, state(b));
        p.toggleFlamGhost(0.1f, true);
        assertArrayEquals(new int[]{0, 1, 1}, state(b));
        Settings.setValue("UseFlam", 1);
        Settings.setValue("UseGhost", 0);
        p.toggleFlamGhost(0.1f, true);
        assertArrayEquals(new int[]{0, 2, 1}, state(b));
        p.toggleFlamGhost(0.1f, true);
        assertArrayEquals(new int[]{0, 0, 0}, state(b));
    }

    @Test
    public void trimToBarTrimsAtBeatsPerBarSetting() {
        // With 3 beats per bar, 3.5 is dropped and so is 2.998, which is within isSameBeat of the
        // bar end at 3. The beat at 2.75 is kept, and the list keeps insertion order. The second
        // call removes nothing and so returns false.
        Settings.setValue("BeatsPerBar", 3);
        add(0, 0, 0, 0);
        add(3.5f, 0, 0, 0);
        add(2.998f, 0, 0, 0);
        add(2.75f, 0, 0, 0);
        assertTrue(p.trimToBar());
        assertEquals(2, p.beats.size());
        assertEquals(2.75f, p.beats.get(1).time, 0);
        assertFalse(p.trimToBar());
    }

    @Test
    public void volumesPerKindAndFlamGraceNote() {
        Settings.setValue("LeftAccentVolume", 50);
        Settings.setValue("LeftNonAccentVolume", 60);
        // A stale event goes into the shared list before the build. The final noneMatch on time
        // 9000 checks that nothing of it survives.
        GlobalState.pendingEvents.add(new SoundEvent(9, 1, 1, 1, false));
        Beat[] bs = {add(0, 1, 0, 1), add(1, 0, 0, 0), add(2, 1, 1, 0), add(3, 0, 1, 0), add(1.5f, 2, 0, 0), add(2.5f, 2, 1, 0)};
        Beat negative = add(-0.5f, 0, 0, 0);
        // Only the left-hand levels change, yet both ghost notes, left and right, come out at
        // 0.06. The right-hand notes keep their defaults of 1 and 0.8.
        assertVolumes(bs, 1, 0.8f, 0.5f, 0.3f, 0.06f, 0.06f);
        SoundEvent grace = ev(bs[0], true);
        assertEquals(0.8f, grace.volume, 1e-4f);
        // The grace note of a flam at beat 0 plays at 0.8, 66 thousandths of a beat early. Beats
        // without a flam get no grace event, and a beat at a negative time gets no event at all.
        assertEquals(-66, grace.time);
        assertNull(ev(bs[1], true));
        assertNull(ev(negative, false));
        assertTrue(GlobalState.pendingEvents.stream().noneMatch(e -> e.time == 9000));
    }

    @Test
    public void mutesSilenceTheirLevels() {
        Beat[] bs = {add(0, 1, 0, 1), add(1, 0, 0, 0), add(2, 1, 1, 0), add(3, 0, 1, 0), add(1.5f, 2, 0, 0), add(2.5f, 2, 1, 0)};
        Settings.setValue("MuteRightNonAccentVolume", 0);
        Settings.setValue("MuteLeftAccentVolume", 0);
        Settings.setValue("MuteFlamVolume", 0);
        // Muting the flam silences only the grace note; the main hit of bs[0] still sounds at 1. A
        // ghost note follows its own hand's non-accent mute: the right ghost is 0 and the left
        // ghost keeps its default of 0.16.
        assertVolumes(bs, 1, 0, 0, 0.8f, 0, 0.16f);
        assertEquals(0, ev(bs[0], true).volume, 0);
        Settings.initDefaults(true);
        Settings.setValue("MuteRightAccentVolume", 0);
        Settings.setValue("MuteLeftNonAccentVolume", 0);
        assertVolumes(bs, 0, 0.8f, 1, 0, 0.16f, 0);
        Settings.initDefaults(true);
        Settings.setValue("MuteGhostVolume", 0);
        // MuteGhostVolume silences both ghost notes and leaves the four ordinary notes at their
        // defaults.
        assertVolumes(bs, 1, 0.8f, 1, 0.8f, 0, 0);
    }

    @Test
    public void voiceCuesBelowBeatsPerBarWhenEnabled() {
        // The pattern has no beats, so every pending event is a voice cue. With 3 beats per bar,
        // cues come only below 3000. VoiceTiming2 at 1 drops the cue at 1000, and VoiceTiming1E at
        // 0 adds the one at 250.
        Settings.setValue("BeatsPerBar", 3);
        Settings.setValue("VoiceTiming2", 1);
        Settings.setValue("VoiceTiming1E", 0);
        Settings.setValue("MuteVoice1234Volume", 0);
        p.buildSoundEvents();
        TreeMap<Long, SoundEvent> cues = new TreeMap<>();
        for (SoundEvent e : GlobalState.pendingEvents) cues.put(e.time, e);
        assertEquals(Arrays.asList(0L, 250L, 2000L), Arrays.asList(cues.keySet().toArray()));
        assertEquals(101, cues.get(0L).sound);
        assertEquals(109, cues.get(250L).sound);
        assertEquals(103, cues.get(2000L).sound);
        assertEquals(0, cues.get(0L).volume, 0);
        assertEquals(0.8f, cues.get(250L).volume, 1e-4f);
        Settings.setValue("MuteVoiceEnaVolume", 0);
        Settings.setValue("MuteVoice1234Volume", 1);
        p.buildSoundEvents();
        // The second build must replace the first one's events, because the muted cue at 0 from
        // the first build would fail this loop.
        for (SoundEvent e : GlobalState.pendingEvents) assertEquals(e.sound == 109 ? 0 : 1, e.volume, 1e-4f);
    }

    @Test
    public void soundFollowsMainSoundType() {
        for (int k = 0; k < 4; k++) {
            // Each type slot A to D is set to its own index, so the sound chosen for each beat
            // kind shows which slot it reads.
            Settings.setValue("BeepSound_Type" + "ABCD".charAt(k), k);
            Settings.setValue("DrumSound_Type" + "ABCD".charAt(k), k);
        }
        Beat[] bs = {add(0, 1, 0, 0), add(1, 0, 0, 0), add(2, 1, 1, 0), add(3, 0, 1, 0), add(1.5f, 2, 0, 0)};
        // In every sound type, a ghost note gets the same sound as a non-accented right-hand note,
        // and type 2's sounds are type 1's plus 1000.
        int[][] expected = {{401, 402, 403, 404, 402}, {1, 6, 3, 4, 6}, {1001, 1006, 1003, 1004, 1006}};
        for (int type = 0; type < 3; type++) {
            Settings.setValue("MainSoundType", type);
            p.buildSoundEvents();
            for (int i = 0; i < bs.length; i++) assertEquals(expected[type][i], ev(bs[i], false).sound);
        }
    }

    @Test
    public void eventFlagsOnSixteenthTripletAndPlainBeats() {
        Beat acc = add(0, 1, 0, 0), ghost = add(0.25f, 2, 1, 0), flam = add(0.5f, 0, 0, 1);
        Beat t0 = add(1, 0, 0, 0), t1 = add(1.3333f, 0, 0, 0), t2 = add(1.6666f, 0, 0, 0);
        Beat on = add(2, 0, 1, 0), off = add(2.1f, 0, 1, 0), past = add(4, 0, 0, 0);
        assertTrue(p.buildEvents());
        assertEquals(0x80 | 0x1000 | 0x10000 | 0x100000, acc.event.flags);
        assertEquals(0x80 | 0x800 | 0x1000 | 0x40000 | 0x80000, ghost.event.flags);
        assertEquals(0x40 | 0x800 | 0x20000 | 0x100000, flam.event.flags);
        long tri = 0x40 | 0x400000 | 0x100000;
        assertEquals(tri | 0x1000 | 0x1000000, t0.event.flags);
        assertEquals(tri | 0x800 | 0x1000 | 0x800000, t1.event.flags);
        assertEquals(tri | 0x800 | 0x2000000, t2.event.flags);
        assertEquals(0x20 | 0x80000, on.event.flags);
        // A beat at 2.1, off the quarter-beat steps, carries the extra bit 0x40000000. The beat at
        // 4 lies past the bar and gets no event.
        assertEquals(0x40000020L | 0x80000, off.event.flags);
        assertNull(past.event);
        // The events are counted per beat, as the sum reads. Beat 0 has four, including an
        // unfilled slot at index 3 whose flags are 0. Beat 1 has its three triplet notes, beat 2
        // has two, and the empty beat 3 has four, starting at index 9.
        assertEquals(4 + 3 + 2 + 4, p.events.size());
        BeatPattern.BeatEvent emptyBeat = p.events.get(9);
        assertEquals(3f, emptyBeat.time, 0);
        assertEquals(0x24, emptyBeat.flags);
        assertEquals(0, p.events.get(3).flags);
    }

    @Test
    public void mutedBit() {
        Beat[] bs = {add(0, 1, 0, 0), add(1, 0, 0, 0), add(2, 1, 1, 0), add(3, 0, 1, 0), add(3.5f, 2, 1, 0)};
        Settings.setValue("MuteRightAccentVolume", 0);
        Settings.setValue("MuteGhostVolume", 0);
        // Muting right accents and ghosts marks bs[0] and the left-hand ghost bs[4].
        assertMuted(bs, true, false, false, false, true);
        Settings.initDefaults(true);
        Settings.setValue("MuteLeftAccentVolume", 0);
        assertMuted(bs, false, false, true, false, false);
        Settings.initDefaults(true);
        Settings.setValue("MuteRightNonAccentVolume", 0);
        // Muting right non-accented notes marks only bs[1]; the ghost, being on the left hand,
        // stays unmuted.
        assertMuted(new Beat[]{bs[1], bs[2], bs[3], bs[4]}, true, false, false, false);
        Settings.initDefaults(true);
        Settings.setValue("MuteLeftNonAccentVolume", 0);
        // Muting left non-accented notes marks bs[3] and also the left ghost bs[4].
        assertMuted(new Beat[]{bs[0], bs[1], bs[3], bs[4]}, false, false, true, true);
    }

    @Test
    public void saveLoadRoundTrip() {
        p.beatsPerBar = 3;
        // Head 2 and sound 3 are set here so the round trip also checks those two fields.
        p.beats.add(p.new Beat(0, 1, 0, 1, 2, 3));
        add(1.3333f, 2, 1, 0);
        add(1.336f, 0, 0, 0); // within isSameBeat of 1.333 once stored: dropped on load
        assertTrue(p.savePattern(ctx, "pattern.json"));
        BeatPattern q = new BeatPattern();
        assertTrue(q.loadPattern(ctx, "pattern.json"));
        assertEquals(3, q.beatsPerBar);
        assertEquals(2, q.beats.size());
        Beat a = q.beats.get(0), b = q.beats.get(1);
        assertArrayEquals(new int[]{1, 0, 1, 2, 3}, new int[]{a.accent, a.hand, a.flam, a.head, a.sound});
        assertArrayEquals(new int[]{2, 1, 0}, new int[]{b.accent, b.hand, b.flam});
        // The time comes back as 1.333, so stored times keep three decimals. Loading also rebuilds
        // events, which leaves a.event set.
        assertEquals(1.333f, b.time, 1e-6f);
        assertNotNull(a.event);
    }

    @Test
    public void loadFillsMissingFields() throws Exception {
        // The beats use older field names and lack some fields. The expected result reads the
        // string time "1500" as beat 1.5, reads volumeSign 2 as accent 2, and gives the empty beat
        // time 0.5 and accent 0.
        write("old.json", "{\"beatsPerBar\":4,\"beatList\":[{\"volume\":100},{\"time\":\"1500\",\"volumeSign\":2},{}]}");
        assertTrue(p.loadPattern(ctx, "old.json"));
        assertEquals(3, p.beats.size());
        assertArrayEquals(new float[]{0, 1.5f, 0.5f}, new float[]{p.beats.get(0).time, p.beats.get(1).time, p.beats.get(2).time}, 1e-6f);
        assertArrayEquals(new int[]{1, 2, 0}, p.beats.stream().mapToInt(b -> b.accent).toArray());
    }

    @Test
    public void loadFailuresKeepPattern() throws Exception {
        add(1, 0, 0, 0);
        // A missing file, text that is not JSON, and JSON without beatsPerBar each return false
        // and leave the existing beat in place.
        assertFalse(p.loadPattern(ctx, "missing.json"));
        write("junk.json", "not json");
        assertFalse(p.loadPattern(ctx, "junk.json"));
        write("nobar.json", "{\"beatList\":[]}");
        assertFalse(p.loadPattern(ctx, "nobar.json"));
        assertEquals(1, p.beats.size());
    }
}
