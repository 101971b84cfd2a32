/*
 * Checks TimingTable's voice cue lookups by time and by label, and that every cue agrees with the
 * parallel beatLabels and beatPositions arrays. Lookups that match nothing return null.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import app.beats.VoiceCue;
import com.lanrolia.drumbeatmetronome.data.TimingTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimingTableTest {
    @Test
    public void cuesByTimeAndLabel() {
        // 6000 finds cue "7" at 6 seconds, while 1100 and the label "8" find nothing.
        VoiceCue seven = TimingTable.findTimingByTime(6000);
        assertEquals("7", seven.voice);
        assertEquals(6f, seven.timeSeconds, 1e-6f);
        assertNull(TimingTable.findTimingByTime(1100));
        assertNull(TimingTable.findTimingByLabel("8"));
        // Every label's cue sits at its position times 1000, and looking up that time returns the
        // very same object. Its setting key is "VoiceTiming" plus the label in upper case. A
        // one-character label such as "3" gives sound 103, and a two-character label gives 109,
        // 110 or 111 for a second character of e, n or a.
        for (int i = 0; i < TimingTable.beatLabels.length; i++) {
            String label = TimingTable.beatLabels[i];
            VoiceCue cue = TimingTable.findTimingByLabel(label);
            assertEquals(label, (long) (TimingTable.beatPositions[i] * 1000), cue.timeMillis);
            assertSame(label, cue, TimingTable.findTimingByTime(cue.timeMillis));
            assertEquals("VoiceTiming" + label.toUpperCase(), cue.settingKey);
            int sound = label.length() == 1 ? 100 + Integer.parseInt(label) : 109 + "ena".indexOf(label.charAt(1));
            assertEquals(label, sound, cue.sound);
        }
    }

    @Test
    public void idGroupForCommand8() {
        assertArrayEquals(new int[]{1}, TimingTable.idGroups.get(8));
    }
}
