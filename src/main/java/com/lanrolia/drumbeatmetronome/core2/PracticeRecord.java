package com.lanrolia.drumbeatmetronome.core2;

/**
 * HistoryStore writes these fields in the order tempo, timestamp, endTime, beatCount.
 */
public class PracticeRecord {
    public long timestamp;
    public int tempo;
    public int beatCount;
    public long endTime;
}
