/*
 * Checks that FileStorage writes a HistoryStore to an app-private file and reads it back into
 * another store, and that its failures come back as false rather than as exceptions. store()
 * always sets a records list, because saving a HistoryStore whose list was never set is expected
 * to fail.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanrolia.drumbeatmetronome.core.FileStorage;
import com.lanrolia.drumbeatmetronome.core2.HistoryStore;
import com.lanrolia.drumbeatmetronome.core2.PracticeRecord;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    private static HistoryStore store() {
        HistoryStore s = new HistoryStore();
        s.records = new ArrayList<>();
        return s;
    }

    @Test
    public void roundTripThroughPersistable() {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryStore s = store();
        PracticeRecord r = new PracticeRecord();
        r.tempo = 100;
        r.timestamp = System.currentTimeMillis();
        s.records.add(r);
        // The record is loaded into a separate empty store, so the tempo can only come from the
        // file.
        assertTrue(FileStorage.saveToFile("h.dat", s, ctx));
        HistoryStore loaded = store();
        assertTrue(FileStorage.loadFromFile("h.dat", loaded, ctx));
        assertEquals(100, loaded.records.get(0).tempo);
    }

    @Test
    public void failuresGiveFalse() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(FileStorage.loadFromFile("missing.dat", store(), ctx));
        // Saving null is expected to succeed, but the file it leaves behind cannot be loaded into
        // a store.
        assertTrue(FileStorage.saveToFile("empty.dat", null, ctx));
        assertFalse(FileStorage.loadFromFile("empty.dat", store(), ctx));
        assertFalse(FileStorage.saveToFile("x.dat", new HistoryStore(), ctx));
    }
}
