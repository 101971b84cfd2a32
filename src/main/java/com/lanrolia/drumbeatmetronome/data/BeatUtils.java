/*
 * Helpers for beat positions counted in beats from the bar start, using TimingTable's straight and
 * triplet lists to snap a time, compare two times and name a time's count label.
 */
package com.lanrolia.drumbeatmetronome.data;

public class BeatUtils {
    /**
     * Returns the closest entry of the chosen list that lies within snapTolerance. Negative input
     * returns 0, and -1 means nothing was close enough. Example: 1.1 is 0.1 from 1 and 0.15 from
     * 1.25, so it returns 1.
     */
    public static float snapToNearestBeat(float cueTime, boolean triplet) {

        if (cueTime < BeatUtils.earliestTime) {
            return BeatUtils.earliestTime;
        }
        // Starting at 99 lets the first entry within tolerance win, and the strict comparison
        // keeps the earlier entry on a tie.
        float minDistance = 99.0f;
        int index = -1;
        float[] useList = TimingTable.beatPositions;
        if (triplet) {
            useList = TimingTable.tripletPositions;
        }
        for (int i = 0; i < useList.length; i++) {
            float distance = Math.abs(cueTime - useList[i]);
            if (distance < minDistance) {
                // Example with triplet true: 1.2 is about 0.13 from 1.3333 and 0.2 from 1, so only
                // 1.3333 qualifies.
                if (distance < BeatUtils.snapTolerance) {
                    minDistance = distance;
                    index = i;
                }
            }
        }
        return index >= 0 ? useList[index] : -1.0f;
    }

    public static boolean isSameBeat(float time1, float time2) {
        // The 0.005 margin absorbs float rounding, such as 0.3333 compared with a computed third.
        return Math.abs(time1 - time2) < 0.005f;
    }

    /**
     * The triplet branch labels a fraction only when it is exactly 0, 0.25, 0.5 or 0.75, so 2.5
     * gives "n". The other branch needs an exact beatPositions match, so 2.5 gives "3n". Any other
     * time gives an empty label.
     */
    public static String getBeatLabel(float time, boolean bTriplet) {
        String foundLabel = "";

        // convert cue time into 0~1 (remove whole number)
        if (bTriplet) {
            while (time >= 1) {
                time -= 1;
            }
            if (Float.compare(time, 0) == 0) {
                foundLabel = "1";
            } else if (Float.compare(time, 0.25f) == 0) {
                foundLabel = "e";
            } else if (Float.compare(time, 0.5f) == 0) {
                foundLabel = "n";
            } else if (Float.compare(time, 0.75f) == 0) {
                foundLabel = "a";
            }
        } else {
            for (int i = 0; i < TimingTable.beatPositions.length; i++) {
                if (Float.compare(time, TimingTable.beatPositions[i]) == 0) {
                    foundLabel = TimingTable.beatLabels[i];
                    break;
                }
            }
        }
        return foundLabel;
    }

    private static final float snapTolerance = 0.17f; // hit near check
    private static final float earliestTime = 0.0f;
}
