/*
 * Pins down three BeatUtils rules: snapping a time to quarter-beat or triplet steps, the count
 * label for a position, and the tolerance of isSameBeat.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import com.lanrolia.drumbeatmetronome.data.BeatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeatUtilsTest {
    @Test
    public void snapToNearestBeat() {
        // Quarter steps: 1.1 snaps to 1 and 1.2 to 1.25. With the triplet flag, 0.3 snaps to
        // 0.3333.
        assertEquals(1f, BeatUtils.snapToNearestBeat(1.1f, false), 1e-6f);
        assertEquals(1.25f, BeatUtils.snapToNearestBeat(1.2f, false), 1e-6f);
        assertEquals(0f, BeatUtils.snapToNearestBeat(0.125f, false), 1e-6f); // tie keeps the earlier
        assertEquals(0.3333f, BeatUtils.snapToNearestBeat(0.3f, true), 1e-6f);
        // A negative time clamps to 0, while 7 gives -1 instead of a position.
        assertEquals(0f, BeatUtils.snapToNearestBeat(-0.5f, false), 0);
        assertEquals(-1f, BeatUtils.snapToNearestBeat(7f, false), 0);
    }

    @Test
    public void beatLabels() {
        // Without the flag, 2.25 reads "3e" and an off-step time gets "". With the flag, 3 gives
        // "1", quarter positions give only their syllable, and the triplet 0.3333 has no label.
        assertEquals("3e", BeatUtils.getBeatLabel(2.25f, false));
        assertEquals("", BeatUtils.getBeatLabel(2.3f, false));
        assertEquals("1", BeatUtils.getBeatLabel(3f, true));
        assertEquals("e", BeatUtils.getBeatLabel(1.25f, true));
        assertEquals("n", BeatUtils.getBeatLabel(2.5f, true));
        assertEquals("a", BeatUtils.getBeatLabel(0.75f, true));
        assertEquals("", BeatUtils.getBeatLabel(0.3333f, true));
    }

    @Test
    public void isSameBeat() {
        // The tolerance lies between 0.004 and 0.006.
        assertTrue(BeatUtils.isSameBeat(1f, 1.004f));
        assertFalse(BeatUtils.isSameBeat(1f, 1.006f));
    }
}
