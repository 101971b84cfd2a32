/*
 * Checks that IntMapStore saves a string-to-integer map to an app-private file and loads it back
 * by merging into an existing map. It also pins which JSON values readJsonInto copies and how
 * getInt falls back to its default. The files are written with Java object streams, so a file
 * holding some other object counts as a failed load.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import android.content.Context;

import app.rhythm.pattern.IntMapStore;

import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntMapStoreTest {
    @Test
    public void roundTripAddsToExistingMap() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Loading merges into the target map: saved keys overwrite (a goes from 9 to 1), and keys
        // absent from the file (c) stay.
        HashMap<String, Integer> in = new HashMap<>(Map.of("a", 1, "b", -5));
        assertTrue(IntMapStore.saveMap(ctx, "m.json", in));
        HashMap<String, Integer> out = new HashMap<>(Map.of("a", 9, "c", 3));
        assertTrue(IntMapStore.loadMap(ctx, "m.json", out));
        assertEquals(Map.of("a", 1, "b", -5, "c", 3), out);
    }

    @Test
    public void loadFailures() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HashMap<String, Integer> out = new HashMap<>();
        assertFalse(IntMapStore.loadMap(ctx, "missing.json", out));
        // The file holds a serialized Integer rather than a map. The load returns false and the
        // target map stays empty.
        try (ObjectOutputStream o = new ObjectOutputStream(ctx.openFileOutput("int.json", 0))) {
            o.writeObject(5);
        }
        assertFalse(IntMapStore.loadMap(ctx, "int.json", out));
        assertTrue(out.isEmpty());
    }

    @Test
    public void onlyIntegerValuesAreCopied() throws Exception {
        // Only int-valued entries are copied. A long beyond int range, a fraction and a numeric
        // string are all skipped, and a null target map is expected not to throw.
        JSONObject json = new JSONObject("{\"i\":1,\"l\":9999999999,\"d\":1.5,\"s\":\"2\"}");
        HashMap<String, Integer> out = new HashMap<>();
        IntMapStore.readJsonInto(json, out);
        assertEquals(Map.of("i", 1), out);
        IntMapStore.readJsonInto(json, null);
    }

    @Test
    public void getIntReadsIntegersAndNumericStrings() throws Exception {
        JSONObject json = new JSONObject("{\"i\":7,\"s\":\"12\",\"d\":1.5}");
        // Unlike readJsonInto, getInt parses a numeric string such as "12". A fraction or a
        // missing key gives the default.
        assertEquals(7, IntMapStore.getInt(json, "i", 0));
        assertEquals(12, IntMapStore.getInt(json, "s", 0));
        assertEquals(3, IntMapStore.getInt(json, "d", 3));
        assertEquals(4, IntMapStore.getInt(json, "missing", 4));
    }
}
