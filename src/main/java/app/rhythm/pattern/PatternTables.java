/*
 * Lookup tables that BeatScheduler indexes by the OnePlus setting and bar number.
 */
package app.rhythm.pattern;

public final class PatternTables
{
    public static final int[] barsPerCycle = { 0, 2, 3, 4, 5, 6, 8 };
    public static final int[] codes = { 101, 102, 103, 104, 105, 106, 107, 108 };
}
