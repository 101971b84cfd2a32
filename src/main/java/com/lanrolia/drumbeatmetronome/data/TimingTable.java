/*
 * Static lookup tables for beat timing. Straight positions run from 0 to 6.75 beats in quarter
 * steps, with a count label at the same index, and triplet positions step in thirds. Two maps find
 * the same VoiceCue objects by label or by millisecond offset. timingsByTime is filled from
 * timingsByLabel, so timingsByLabel must stay declared first: static fields initialize in textual
 * order, and reversing them would read a null map during class initialization.
 */
package com.lanrolia.drumbeatmetronome.data;

import app.beats.VoiceCue;

import java.util.HashMap;

public class TimingTable {

    /**
     * Entry i equals i × 0.25. The array is parallel to beatLabels, which BeatUtils.getBeatLabel
     * indexes with the same i, so both arrays must keep equal length and order.
     */
    public static final float[] beatPositions = new float[]{
            0, 0.25f, 0.5f, 0.75f,
            1, 1.25f, 1.5f, 1.75f,
            2, 2.25f, 2.50f, 2.75f,
            3, 3.25f, 3.5f, 3.75f,
            4, 4.25f, 4.5f, 4.75f,
            5, 5.25f, 5.5f, 5.75f,
            6, 6.25f, 6.5f, 6.75f
    };

    /**
     * Each beat has its digit, then e, n and a for its quarter, half and three-quarter points; for
     * example, index 6 is 1.5 beats and reads "2n".
     */
    public static final String[] beatLabels = new String[]{
            "1", "1e", "1n", "1a",
            "2", "2e", "2n", "2a",
            "3", "3e", "3n", "3a",
            "4", "4e", "4n", "4a",
            "5", "5e", "5n", "5a",
            "6", "6e", "6n", "6a",
            "7", "7e", "7n", "7a"
    };

    /**
     * Thirds are cut to four decimals, so exact equality with a computed third fails; compare with
     * a tolerance such as BeatUtils.isSameBeat.
     */
    public static final float[] tripletPositions = new float[]{
            0, .3333f, .6666f,
            1, 1.3333f, 1.6666f,
            2, 2.3333f, 2.6666f,
            3, 3.3333f, 3.6666f,
            4, 4.3333f, 4.6666f,
            5, 5.3333f, 5.6666f,
            6, 6.3333f, 6.6666f
    };

    /**
     * Beep sound codes, indexed by the BeepSound_Type settings.
     */
    public static final int[] beepSoundCodes = new int[]{
            401, 402, 403, 404, 405, 406, 407, 408, 409
    };

    private final static HashMap<Integer, Integer> ramInverse = new HashMap<Integer, Integer>() {
        {
            put(1, 5);
            put(2, 1);
            put(3, 7);
            put(4, 6);
            put(5, 3);
            put(6, 9);
            put(7, 10);
        }
    };

    /**
     * Keys missing from this map, such as 2, make get return null, so callers must check the
     * result before using the array.
     */
    public final static HashMap<Integer, int[]> idGroups = new HashMap<Integer, int[]>() {
        {
            put(1, new int[]{0, 1, 2, 3});
            put(5, new int[]{2, 0});
            put(7, new int[]{0, 1, 2, 3});
            put(8, new int[]{1});
            put(9, new int[]{0, 2});
            put(10, new int[]{3});
            put(14, new int[]{0, 3});
            put(18, new int[]{3});
            put(19, new int[]{3});
            put(21, new int[]{0, 1, 2, 3});
        }
    };

    /**
     * Parallel to drumSoundCodesExtended below, so the two arrays must keep the same order.
     */
    public final static int[] drumSoundCodes = new int[]{
            1, 6, 3, 4, 5, 2};
    /**
     * Each entry is the drumSoundCodes value at the same position plus 1000.
     */
    public final static int[] drumSoundCodesExtended = new int[]{
            1001, 1006, 1003, 1004, 1005, 1002};

    /**
     * Each cue's first argument is the beat position times 1000, e.g. "2n" at 1.5 beats is 1500.
     * The fourth argument is 101 to 107 for beat digits 1 to 7, and 109, 110 or 111 for e, n or a.
     * Double-brace initialization makes this an anonymous HashMap subclass.
     */
    public final static HashMap<String, VoiceCue> timingsByLabel = new HashMap<String, VoiceCue>() {{
        put("1", new VoiceCue(0L, "1", "1", 101, "VoiceTiming1"));
        put("1e", new VoiceCue(250L, "1e", "e", 109, "VoiceTiming1E"));
        put("1n", new VoiceCue(500L, "1n", "n", 110, "VoiceTiming1N"));
        put("1a", new VoiceCue(750L, "1a", "a", 111, "VoiceTiming1A"));
        put("2", new VoiceCue(1000L, "2", "2", 102, "VoiceTiming2"));
        put("2e", new VoiceCue(1250L, "2e", "e", 109, "VoiceTiming2E"));
        put("2n", new VoiceCue(1500L, "2n", "n", 110, "VoiceTiming2N"));
        put("2a", new VoiceCue(1750L, "2a", "a", 111, "VoiceTiming2A"));
        put("3", new VoiceCue(2000L, "3", "3", 103, "VoiceTiming3"));
        put("3e", new VoiceCue(2250L, "3e", "e", 109, "VoiceTiming3E"));
        put("3n", new VoiceCue(2500L, "3n", "n", 110, "VoiceTiming3N"));
        put("3a", new VoiceCue(2750L, "3a", "a", 111, "VoiceTiming3A"));
        put("4", new VoiceCue(3000L, "4", "4", 104, "VoiceTiming4"));
        put("4e", new VoiceCue(3250L, "4e", "e", 109, "VoiceTiming4E"));
        put("4n", new VoiceCue(3500L, "4n", "n", 110, "VoiceTiming4N"));
        put("4a", new VoiceCue(3750L, "4a", "a", 111, "VoiceTiming4A"));
        put("5", new VoiceCue(4000L, "5", "5", 105, "VoiceTiming5"));
        put("5e", new VoiceCue(4250L, "5e", "e", 109, "VoiceTiming5E"));
        put("5n", new VoiceCue(4500L, "5n", "n", 110, "VoiceTiming5N"));
        put("5a", new VoiceCue(4750L, "5a", "a", 111, "VoiceTiming5A"));
        put("6", new VoiceCue(5000L, "6", "6", 106, "VoiceTiming6"));
        put("6e", new VoiceCue(5250L, "6e", "e", 109, "VoiceTiming6E"));
        put("6n", new VoiceCue(5500L, "6n", "n", 110, "VoiceTiming6N"));
        put("6a", new VoiceCue(5750L, "6a", "a", 111, "VoiceTiming6A"));
        put("7", new VoiceCue(6000L, "7", "7", 107, "VoiceTiming7"));
        put("7e", new VoiceCue(6250L, "7e", "e", 109, "VoiceTiming7E"));
        put("7n", new VoiceCue(6500L, "7n", "n", 110, "VoiceTiming7N"));
        put("7a", new VoiceCue(6750L, "7a", "a", 111, "VoiceTiming7A"));
    }};


    /**
     * Keys are boxed Long, so a lookup with an Integer key never matches; findTimingByTime takes a
     * long, which boxes to Long.
     */
    public final static HashMap<Long, VoiceCue> timingsByTime = new HashMap<Long, VoiceCue>() {
        {
            put(0L, timingsByLabel.get("1"));
            put(250L, timingsByLabel.get("1e"));
            put(500L, timingsByLabel.get("1n"));
            put(750L, timingsByLabel.get("1a"));
            put(1000L, timingsByLabel.get("2"));
            put(1250L, timingsByLabel.get("2e"));
            put(1500L, timingsByLabel.get("2n"));
            put(1750L, timingsByLabel.get("2a"));
            put(2000L, timingsByLabel.get("3"));
            put(2250L, timingsByLabel.get("3e"));
            put(2500L, timingsByLabel.get("3n"));
            put(2750L, timingsByLabel.get("3a"));
            put(3000L, timingsByLabel.get("4"));
            put(3250L, timingsByLabel.get("4e"));
            put(3500L, timingsByLabel.get("4n"));
            put(3750L, timingsByLabel.get("4a"));
            put(4000L, timingsByLabel.get("5"));
            put(4250L, timingsByLabel.get("5e"));
            put(4500L, timingsByLabel.get("5n"));
            put(4750L, timingsByLabel.get("5a"));
            put(5000L, timingsByLabel.get("6"));
            put(5250L, timingsByLabel.get("6e"));
            put(5500L, timingsByLabel.get("6n"));
            put(5750L, timingsByLabel.get("6a"));
            put(6000L, timingsByLabel.get("7"));
            put(6250L, timingsByLabel.get("7e"));
            put(6500L, timingsByLabel.get("7n"));
            put(6750L, timingsByLabel.get("7a"));
        }
    };

    /**
     * Needs an exact offset with no rounding: 1250 returns the "2e" cue, while 1200 returns null.
     */
    public static VoiceCue findTimingByTime(long timestamp) {
        VoiceCue result = null;
        if (TimingTable.timingsByTime.containsKey(timestamp)) {
            result = TimingTable.timingsByTime.get(timestamp);
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive, so "2N" or " 2n" returns null.
     */
    public static VoiceCue findTimingByLabel(String label) {
        VoiceCue result = null;
        if (TimingTable.timingsByLabel.containsKey(label)) {
            result = TimingTable.timingsByLabel.get(label);
        }
        return result;
    }
}
