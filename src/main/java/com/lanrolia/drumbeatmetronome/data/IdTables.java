package com.lanrolia.drumbeatmetronome.data;

public class IdTables {
    /**
     * Raw sound resource id numbers, one per entry of soundTypeCodes. They are only valid against
     * the resource table they were generated with.
     */
    public static final int[] soundResourceIds = new int[]{
            2131427364, 2131427368, 2131427367, 2131427362, 2131427361, 2131427366, 2131427365,
            2131427360, 2131427363, 2131427359, 2131427358, 2131427336, 2131427337, 2131427338,
            2131427339, 2131427340, 2131427341, 2131427357, 2131427350, 2131427353, 2131427355,
            2131427354, 2131427352, 2131427351, 2131427349, 2131427342, 2131427345, 2131427347,
            2131427346, 2131427344, 2131427343};

    /**
     * Order matters to anything that reads these by index. 109 comes before 110 in accentTypeCodes
     * but after it here.
     */
    public final static int[] soundTypeCodes = new int[]{
            101, 102, 103, 104, 105, 106, 107, 108, 110, 109, 111,
            401, 402, 403, 404, 405, 406, 1, 2, 3, 4, 5, 6,
            7, 1001, 1002, 1003, 1004, 1005, 1006, 1007};

    public final static int[] accentTypeCodes = new int[]{
            401, 402, 403, 404, 405, 406, 101, 102, 103, 104, 105, 106, 107, 108, 110,
            109, 111};

}
