/*
 * Checks AccentBits.fromFlags against expected flag arrays built from the flag constants, with T
 * and F as shorthand for occupied slots. The four-slot tests cover note values, beams, leading
 * rests and the dotted case. The three-slot test covers the triplet note bit and the bracket.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import app.rhythm.pattern.AccentBits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccentBitsTest {
    private static final boolean T = true, F = false;
    private static final long NOTE = 0x400000, FIRST = 0x1000000, MID = 0x800000, LAST = 0x2000000;

    private static void check(long[] expected, boolean... occupied) {
        assertArrayEquals(expected, AccentBits.fromFlags(occupied));
    }

    @Test
    public void noteValuesAndBeams() {
        check(new long[]{0x20, 0, 0, 0}, T, F, F, F);
        // The gap between slots 0 and 2 makes the beam wide: 0x1000 | 0x4000 on the first note,
        // 0x800 | 0x8000 on the second.
        check(new long[]{0x40 | 0x5000, 0, 0x40 | 0x8800, 0}, T, F, T, F);
        check(new long[]{0x80 | 0x1000, 0x80 | 0x1800, 0x80 | 0x1800, 0x80 | 0x800}, T, T, T, T);
    }

    @Test
    public void leadingRests() {
        check(new long[]{0x84, 0x80 | 0x1000, 0x80 | 0x1800, 0x80 | 0x800}, F, T, T, T);
        // Three leading empties become an eighth rest on slot 0 and a sixteenth rest on slot 2.
        check(new long[]{0x44, 0, 0x84, 0x80}, F, F, F, T);
        check(new long[]{0x24, 0, 0, 0}, F, F, F, F);
    }

    @Test
    public void dottedNoteHasNoValue() {
        assertNull(AccentBits.fromFlags(new boolean[]{T, F, F, T}));
    }

    @Test
    public void tripletGrid() {
        check(new long[]{0x40 | 0x1000 | NOTE | FIRST, 0x40 | 0x1800 | NOTE | MID, 0x40 | 0x800 | NOTE | LAST}, T, T, T);
        // A quarter next to an eighth gets no beam, and the covered middle slot keeps only MID.
        check(new long[]{0x20 | NOTE | FIRST, MID, 0x40 | NOTE | LAST}, T, F, T);
        // An empty triplet beat is one quarter rest without NOTE, yet it keeps all three bracket
        // bits.
        check(new long[]{0x24 | FIRST, MID, LAST}, F, F, F);
    }
}
