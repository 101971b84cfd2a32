/*
 * Drives HistoryStore.save and load over in-memory object streams and checks which records load
 * keeps. save writes the given records and returns the bytes. load starts a store from the
 * existing records, checks load's return value, and hands back the tempos left in the list. rec
 * derives every field from the tempo, so one value checks all four fields after a round trip.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import com.lanrolia.drumbeatmetronome.core2.HistoryStore;
import com.lanrolia.drumbeatmetronome.core2.PracticeRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    /**
     * OLD is eight days back, so it falls outside the last seven days that load keeps.
     */
    private static final long NOW = System.currentTimeMillis(), OLD = NOW - 8 * 86400000L;

    private static PracticeRecord rec(int tempo, long timestamp) {
        PracticeRecord r = new PracticeRecord();
        r.tempo = tempo;
        r.timestamp = timestamp;
        r.endTime = tempo * 10L;
        r.beatCount = tempo + 1;
        return r;
    }

    private static byte[] save(PracticeRecord... records) throws Exception {
        HistoryStore s = new HistoryStore();
        s.records = new ArrayList<>(Arrays.asList(records));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            assertTrue(s.save(out));
        }
        return bytes.toByteArray();
    }

    private static int[] load(byte[] data, boolean ok, PracticeRecord... existing) throws Exception {
        HistoryStore s = new HistoryStore();
        s.records = new ArrayList<>(Arrays.asList(existing));
        assertEquals(ok, s.load(new ObjectInputStream(new ByteArrayInputStream(data))));
        return s.records.stream().mapToInt(r -> r.tempo).toArray();
    }

    @Test
    public void roundTripReplacesList() throws Exception {
        HistoryStore s = new HistoryStore();
        s.records = new ArrayList<>(Arrays.asList(rec(1, NOW)));
        // Loading replaces the store's existing list rather than adding to it: the prior record
        // with tempo 1 is gone.
        assertTrue(s.load(new ObjectInputStream(new ByteArrayInputStream(save(rec(120, NOW), rec(90, OLD))))));
        assertEquals(2, s.records.size());
        PracticeRecord r = s.records.get(0);
        assertArrayEquals(new long[]{120, NOW, 1200, 121}, new long[]{r.tempo, r.timestamp, r.endTime, r.beatCount});
        assertEquals(90, s.records.get(1).tempo);
    }

    @Test
    public void keepsFirstTwentyAndLastSevenDaysUpTo102Read() throws Exception {
        PracticeRecord[] rs = new PracticeRecord[25];
        // Of 25 records, the first twenty are kept whatever their age. After those, only the
        // recent ones, 20 and 23, survive, and the old 21, 22 and 24 are dropped.
        for (int i = 0; i < rs.length; i++) rs[i] = rec(i, i == 20 || i == 23 ? NOW : OLD);
        int[] expected = IntStream.concat(IntStream.range(0, 20), IntStream.of(20, 23)).toArray();
        assertArrayEquals(expected, load(save(rs), true));
        rs = new PracticeRecord[110];
        for (int i = 0; i < rs.length; i++) rs[i] = rec(i, NOW);
        // Even when all 110 records are recent, only the first 102 are read.
        assertArrayEquals(IntStream.range(0, 102).toArray(), load(save(rs), true));
    }

    @Test
    public void zeroCountKeepsList() throws Exception {
        // A stream with no records returns true and leaves the existing list untouched.
        assertArrayEquals(new int[]{7}, load(save(), true, rec(7, NOW)));
    }

    @Test
    public void corruptStreamFails() throws Exception {
        byte[] data = save(rec(1, NOW), rec(2, NOW));
        // Cutting one byte off the end makes load return false. The list then holds only the
        // record read before the break.
        assertArrayEquals(new int[]{1}, load(Arrays.copyOf(data, data.length - 1), false));
    }
}
