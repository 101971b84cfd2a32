/*
 * Checks the static Settings store: BPM steps clamped to a range, cyclic values that wrap, and
 * saving and loading through app files. setUp calls initDefaults(true) so every test starts from
 * the default values, BPM 90 among them.
 */
package com.lanrolia.drumbeatmetronome.rules;

import static org.junit.Assert.*;

import com.lanrolia.drumbeatmetronome.core.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        Settings.initDefaults(true);
    }

    @Test
    public void adjustBpmClampsAndReportsChange() {
        // Starting from 90: +5 gives 95, +100 clamps to 180, and a further +5 changes nothing and
        // returns false. Then -500 clamps to 30, and -1 returns false.
        assertTrue(Settings.adjustBpm(5));
        assertEquals(95, Settings.getValue("BPM"));
        assertTrue(Settings.adjustBpm(100));
        assertEquals(180, Settings.getValue("BPM"));
        assertFalse(Settings.adjustBpm(5));
        assertTrue(Settings.adjustBpm(-500));
        assertEquals(30, Settings.getValue("BPM"));
        assertFalse(Settings.adjustBpm(-1));
    }

    @Test
    public void cyclesWrap() {
        Settings.setValue("Layout", 3);
        // With a count of 4, forward from 3 wraps to 0 and backward from 0 wraps to 3.
        Settings.cycleForward("Layout", 4);
        assertEquals(0, Settings.getValue("Layout"));
        Settings.cycleBackward("Layout", 4);
        assertEquals(3, Settings.getValue("Layout"));
        Settings.cycleBackward("Layout", 4);
        assertEquals(2, Settings.getValue("Layout"));
    }

    @Test
    public void loadWithoutFileRestoresDefaults() {
        Settings.setValue("BPM", 150);
        // With no settings file yet, loading returns false and still restores the defaults, which
        // undoes the BPM of 150.
        assertFalse(Settings.loadSettings(RuntimeEnvironment.getApplication()));
        assertEquals(90, Settings.getValue("BPM"));
    }

    @Test
    public void loadRestoresSavedValuesButUnlocks() {
        Settings.setValue("BPM", 123);
        Settings.setValue("EditLock", 1);
        assertTrue(Settings.saveSettings(RuntimeEnvironment.getApplication()));
        Settings.initDefaults(true);
        assertTrue(Settings.loadSettings(RuntimeEnvironment.getApplication()));
        assertEquals(123, Settings.getValue("BPM"));
        // EditLock was saved as 1 but comes back as 0, while BPM keeps its saved value.
        assertEquals(0, Settings.getValue("EditLock"));
    }
}
