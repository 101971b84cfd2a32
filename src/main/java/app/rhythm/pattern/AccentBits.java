/*
 * Turns one beat's occupied slots into a flag word per slot. Leading empty slots become rests,
 * each note takes the value of the gap to the next note, and neighbouring beamable notes are
 * linked. On the three-slot grid the triplet bracket is added as well. noteValue is the single
 * source of legal lengths for both rests and notes, so the two loops agree on what a grid can
 * express.
 */
package app.rhythm.pattern;

/**
 * Writes one beat on a slot grid as the flag words BeatNoteV2View draws: 0x4 rest, 0x20 quarter,
 * 0x40 eighth, 0x80 sixteenth, 0x1000 / 0x800 beam to the right / left neighbour (0x4000 / 0x8000
 * when the beam spans more than one slot); on the triplet grid also 0x400000 on notes, and the
 * bracket: 0x1000000 on its first slot, 0x800000 ("3") on the middle one, 0x2000000 on its last.
 */
public final class AccentBits
{
    /**
     * occupied holds four sixteenth slots or three triplet slots. A note lasts until the next
     * occupied slot or the end of the beat, and the slots it fills get 0. Returns null when a note
     * has no single note value on this grid (three sixteenths), so the caller tries the next grid.
     */
    public static long[] fromFlags( boolean[] occupied ) {
        int slots = occupied.length;
        long[] flags = new long[slots];

        int first = 0;
        // first ends at slots when nothing is occupied; then the whole beat becomes rests and the
        // note loop does nothing.
        while( first < slots && !occupied[first] ) {
            first++;
        }

        // Empty slots before the first note are rests, the longest that fit first: three empty
        // sixteenths give an eighth rest and a sixteenth rest.
        for( int slot = 0; slot < first; ) {
            int length = first - slot;
            // On the triplet grid every length has a value, so an empty triplet beat gets one
            // quarter rest on slot 0 and slots 1 and 2 stay 0.
            while( noteValue(length, slots) == 0 ) {
                length--;
            }
            flags[slot] = noteValue(length, slots) | 0x4L;
            slot += length;
        }

        // previous is set only for notes, never for rests, so a leading rest is never beamed to
        // the first note.
        int previous = -1;
        for( int slot = first; slot < slots; slot++ ) {
            if( !occupied[slot] ) {
                continue;
            }

            int next = slot + 1;
            while( next < slots && !occupied[next] ) {
                next++;
            }

            // Example: in T,F,T,F the note on slot 0 spans 2 slots (an eighth). The note on slot 2
            // runs to the end of the beat, also 2 slots.
            long value = noteValue(next - slot, slots);
            if( value == 0 ) {
                return null;
            }
            flags[slot] = slots == 3 ? value | 0x400000L : value;

            // Eighths and sixteenths next to each other share a beam.
            if( previous >= 0 && (flags[previous] & 0xc0L) != 0 && (value & 0xc0L) != 0 ) {
                // A gap between the two notes marks a wide beam: in T,F,T,F the pair gets 0x5000
                // and 0x8800. The |= lets an inner sixteenth carry both a left and a right beam.
                boolean wide = slot - previous > 1;
                flags[previous] |= wide ? 0x5000L : 0x1000L;
                flags[slot] |= wide ? 0x8800L : 0x800L;
            }
            previous = slot;
        }

        // The bracket bits are set on all three slots even when the beat holds only rests.
        if( slots == 3 ) {
            flags[0] |= 0x1000000L;
            flags[1] |= 0x800000L;
            flags[2] |= 0x2000000L;
        }

        return flags;
    }

    /**
     * The note value of a length in slots, or 0 when none fits: on the sixteenth grid 4, 2 and 1
     * slots are a quarter, an eighth and a sixteenth; on the triplet grid 2 or 3 slots are a
     * quarter and 1 slot an eighth.
     */
    private static long noteValue( int length, int slots ) {
        // Any triplet length other than 1 counts as a quarter, including 3 for a whole-beat rest.
        if( slots == 3 ) {
            return length == 1 ? 0x40L : 0x20L;
        }
        switch( length ) {
            case 4:
                return 0x20L;
            case 2:
                return 0x40L;
            case 1:
                return 0x80L;
            default:
                return 0;
        }
    }
}
