/*
 * Checks that BeatPatternBuilder.buildPattern fills a BeatPattern from a numeric pattern code,
 * with beat times, accents, hands and flam or ghost marks that follow Settings values. setUp
 * restores the default Settings before every test, so a setValue in one test never reaches the
 * next. Within one test, later setValue calls add to earlier ones, so each assertion sees every
 * change made above it.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import app.beats.BeatPattern;
import app.rhythm.pattern.BeatPatternBuilder;
import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.core2.PlaybackController;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.ToIntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeatPatternBuilderTest {
    @Before
    public void setUp() {
        Settings.initDefaults(true);
    }

    /**
     * A stale beat at 0.1 is seeded first, so the exact time lists asserted later also prove that
     * buildPattern clears the pattern before filling it. A false return from buildPattern fails
     * the test here rather than at the caller.
     */
    private static BeatPattern build(int code, boolean override) {
        BeatPattern p = new BeatPattern();
        p.addBeat(0.1f, "", false); // stale, must be cleared
        assertTrue(BeatPatternBuilder.buildPattern(code, p, override));
        return p;
    }

    private static void assertTimes(BeatPattern p, float... t) {
        assertEquals(t.length, p.beats.size());
        // A tolerance is needed because times such as 1/3 of a beat have no exact float value.
        for (int i = 0; i < t.length; i++) assertEquals(t[i], p.beats.get(i).time, 1e-4f);
    }

    private static float[] steps(int n, float step) {
        float[] t = new float[n];
        for (int i = 0; i < n; i++) t[i] = i * step;
        return t;
    }

    private static int[] first(BeatPattern p, int n, ToIntFunction<BeatPattern.Beat> f) {
        // Arrays.copyOf pads with zeros when the pattern has fewer than n beats. A pattern that is
        // too short therefore shows up as trailing zeros rather than as a length failure.
        return Arrays.copyOf(p.beats.stream().mapToInt(f).toArray(), n);
    }

    @Test
    public void beatTimes() {
        // Code 103 gives 8 beats half a beat apart, and override doubles them to 16 quarter-beat
        // steps. Code 301 gives 12 beats a third apart. Code 104 leaves out positions 1.5 and 3.5.
        assertTimes(build(103, false), steps(8, 0.5f));
        assertTimes(build(103, true), steps(16, 0.25f));
        assertTimes(build(301, false), steps(12, 1 / 3f));
        assertTimes(build(104, false), 0, 0.5f, 1, 2, 2.5f, 3);
    }

    @Test
    public void accentsFollowAccentPosition() {
        // The row index is the AccentPosition value. Values 0 and 1 both accent the first note, 2
        // the second, 3 the fourth, and 4 both the first and the fourth.
        int[][] expected = {{1, 0, 0, 0}, {1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 0, 1}, {1, 0, 0, 1}};
        for (int pos = 0; pos < expected.length; pos++) {
            Settings.setValue("AccentPosition", pos);
            assertArrayEquals("position " + pos, expected[pos], first(build(103, false), 4, b -> b.accent));
        }
    }

    @Test
    public void handsFollowStartAndSwitchingSettings() {
        assertArrayEquals(new int[]{0, 1, 0, 1}, first(build(102, false), 4, b -> b.hand));
        // Code 401 does not simply alternate: its first eight hands run 0,1,0,0 then 1,0,1,1.
        assertArrayEquals(new int[]{0, 1, 0, 0, 1, 0, 1, 1}, first(build(401, false), 8, b -> b.hand));
        Settings.setValue("StartHand", 1);
        assertArrayEquals(new int[]{1, 0, 1, 0}, first(build(102, false), 4, b -> b.hand));
        Settings.setValue("SwitchingHand", 1);
        // StartHand is still 1 here. With SwitchingHand set to 1, every note stays on hand 1
        // instead of alternating.
        assertArrayEquals(new int[]{1, 1, 1, 1}, first(build(102, false), 4, b -> b.hand));
    }

    @Test
    public void flamAndGhostMarks() {
        BeatPattern flam = build(2001, false);
        assertArrayEquals(new int[]{1, 0, 0, 1}, first(flam, 4, b -> b.flam));
        assertArrayEquals(new int[]{1, 0, 0, 1}, first(flam, 4, b -> b.accent));
        assertArrayEquals(new int[]{1, 0, 0, 0}, first(build(401, false), 4, b -> b.accent));
        Settings.setValue("GhostDouble", 0);
        // With GhostDouble at 0, the third and fourth notes of 401 are expected to carry accent 2,
        // the value BeatPattern uses for a ghost note.
        assertArrayEquals(new int[]{1, 0, 2, 2}, first(build(401, false), 4, b -> b.accent));
    }

    @Test
    public void otherControllerIsRejected() {
        // The proxy implements PlaybackController with every method returning null, and
        // buildPattern is expected to refuse it with false.
        PlaybackController other = (PlaybackController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlaybackController.class}, (proxy, m, args) -> null);
        assertFalse(BeatPatternBuilder.buildPattern(102, other, false));
    }
}
