/*
 * Holds the app's integer settings in one static concurrent map keyed by name. Values are loaded
 * from and saved to "setting.json" through IntMapStore, and initDefaults fills the full default
 * set. Callers read values with getValue or getValueOrDefault and change them with setValue or the
 * BPM and cycling helpers. The map is shared by the whole process.
 */
package com.lanrolia.drumbeatmetronome.core;

import android.content.Context;

import app.rhythm.pattern.IntMapStore;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Settings {

	/**
	 * Concurrent so that reads and writes from different threads do not need their own locking.
	 */
	private static final ConcurrentHashMap<String, Integer> settingsMap = new ConcurrentHashMap<String, Integer>();

	public static boolean loadSettings(Context context) {
		HashMap<String, Integer> loadCache = new HashMap<String, Integer>();
		// The current values are seeded into the cache, so keys the loader does not touch keep
		// their values.
		loadCache.putAll(settingsMap);
		boolean result = IntMapStore.loadMap(context, "setting.json", loadCache);
		// Whatever the load leaves in the cache replaces the whole map, including on failure.
		settingsMap.clear();
		settingsMap.putAll(loadCache);
		if (result == false) {
            // A failed load resets everything to defaults, overwriting any values carried over in
            // the cache.
            initDefaults(true);
		}
		// EditLock always starts at 0 after a load, whatever was stored.
		setValue("EditLock", 0);

		return result;
	}

	public static boolean saveSettings(Context context) {
		HashMap<String, Integer> saveCache = new HashMap<String, Integer>();
		saveCache.putAll(settingsMap);
		return IntMapStore.saveMap(context, "setting.json", saveCache);
	}

	// Fills in the defaults unless they were already initialized.
	public static void loadDefaults() {
		initDefaults(false);
	}

	/**
	 * Adds Delta to BPM and clamps the sum to MinBPM..MaxBPM. With BPM 175, MaxBPM 180 and Delta
	 * +10, the sum 185 is stored as 180 and true is returned. A second call keeps 180 and returns
	 * false.
	 */
	public static boolean adjustBpm(int Delta) {
		int oldValue = getValueOrDefault("BPM", 90);

		int Value = oldValue + Delta;
		// The fallbacks apply only when the key is absent; initDefaults stores its own MinBPM.
		int minBPM = getValueOrDefault("MinBPM", 60);
		int maxBPM = getValueOrDefault("MaxBPM", 180);
		if (Value < minBPM)
			Value = minBPM;
		else if(Value > maxBPM)
			Value = maxBPM;

		Settings.setValue("BPM", Value);
		return (oldValue != Value);
	}

	public static boolean cycleForward(String key, int max) {
		// Wraps to 0 past the top. With max 4 the values run 3 → 0. A max of 0 throws
		// ArithmeticException.
		int newValue = (getValue(key) + 1) % max;
		return Settings.setValue(key, newValue);
	}

	public static boolean cycleBackward(String key, int max) {
		// Adding max keeps the operand non-negative before the modulo. With max 4 and value 0: (0
		// - 1 + 4) % 4 = 3.
		int newValue = (getValue(key) - 1 + max) % max;
		return Settings.setValue(key, newValue);
	}

	public static int getValue(String key) {
		return Settings.getValueOrDefault(key, 0);
	}

	public static int getValueOrDefault(String key, int defaultValue) {
		// containsKey then get are two separate reads, so a concurrent removal between them could
		// yield null.
		return (Settings.settingsMap.containsKey(key)) ? Settings.settingsMap.get(key) : defaultValue;
	}

	public static boolean setValue(String key, int value) {
		settingsMap.put(key, value);
		// Always true. Cycle helpers pass this through as their result.
		return true;
	}

	public static void initDefaults(boolean isForced) {
		// The "init" marker makes unforced calls idempotent. Forced calls overwrite every listed
		// key, while keys not listed here are left in place.
		if ((!isForced) && (settingsMap.containsKey("init"))) return;
		settingsMap.put("init", 1);
		settingsMap.put("BeatsPerBar", 4);
		settingsMap.put("MinBPM", 30);
		settingsMap.put("MaxBPM", 180);
		settingsMap.put("BPM", 90);
		settingsMap.put("EditLock", 0);
		settingsMap.put("LastAppADIndex", 0);

		settingsMap.put("VoiceTiming1", 0);
		settingsMap.put("VoiceTiming2", 0);
		settingsMap.put("VoiceTiming3", 0);
		settingsMap.put("VoiceTiming4", 0);
		settingsMap.put("VoiceTiming5", 0);
		settingsMap.put("VoiceTiming6", 0);
		settingsMap.put("VoiceTiming7", 0);
		settingsMap.put("VoiceTiming1E", 1);
		settingsMap.put("VoiceTiming1N", 1);
		settingsMap.put("VoiceTiming1A", 1);
		settingsMap.put("VoiceTiming2E", 1);
		settingsMap.put("VoiceTiming2N", 1);
		settingsMap.put("VoiceTiming2A", 1);
		settingsMap.put("VoiceTiming3E", 1);
		settingsMap.put("VoiceTiming3N", 1);
		settingsMap.put("VoiceTiming3A", 1);
		settingsMap.put("VoiceTiming4E", 1);
		settingsMap.put("VoiceTiming4N", 1);
		settingsMap.put("VoiceTiming4A", 1);
		settingsMap.put("VoiceTiming5E", 1);
		settingsMap.put("VoiceTiming5N", 1);
		settingsMap.put("VoiceTiming5A", 1);
		settingsMap.put("VoiceTiming6E", 1);
		settingsMap.put("VoiceTiming6N", 1);
		settingsMap.put("VoiceTiming6A", 1);
		settingsMap.put("VoiceTiming7E", 1);
		settingsMap.put("VoiceTiming7N", 1);
		settingsMap.put("VoiceTiming7A", 1);

		settingsMap.put("MainSoundType", 0);

		settingsMap.put("BeepSound_TypeA", 0);
		settingsMap.put("BeepSound_TypeB", 1);
		settingsMap.put("BeepSound_TypeC", 0);
		settingsMap.put("BeepSound_TypeD", 1);

		settingsMap.put("DrumSound_TypeA", 0);
		settingsMap.put("DrumSound_TypeB", 2);
		settingsMap.put("DrumSound_TypeC", 0);
		settingsMap.put("DrumSound_TypeD", 2);

		settingsMap.put("Layout", 0);

		settingsMap.put("RightAccentVolume", 100);
		settingsMap.put("RightNonAccentVolume", 80);
		settingsMap.put("LeftAccentVolume", 100);
		settingsMap.put("LeftNonAccentVolume", 80);
		settingsMap.put("GhostVolume", 20);
		settingsMap.put("FlamVolume", 80);
		settingsMap.put("Voice1234Volume", 100);
		settingsMap.put("VoiceEnaVolume", 80);

		settingsMap.put("MuteRightAccentVolume", 1);
		settingsMap.put("MuteRightNonAccentVolume", 1);
		settingsMap.put("MuteLeftAccentVolume", 1);
		settingsMap.put("MuteLeftNonAccentVolume", 1);
		settingsMap.put("MuteGhostVolume", 1);
		settingsMap.put("MuteFlamVolume", 1);
		settingsMap.put("MuteVoice1234Volume", 1);
		settingsMap.put("MuteVoiceEnaVolume", 1);

		settingsMap.put("Bass", 0);
		settingsMap.put("DrumSet", 0);

		settingsMap.put("ReadyCount", 0);
		settingsMap.put("OnePlus", 0);
		settingsMap.put("PlayButtonSize", 0);
		settingsMap.put("HitEffect", 0);
		settingsMap.put("BackgroundText", 0);
		settingsMap.put("TimingMode", 1);
		settingsMap.put("StartHand", 0);
		settingsMap.put("SwitchingHand", 0);
		settingsMap.put("GhostDouble", 1);
		settingsMap.put("AccentPosition", 0);
		settingsMap.put("UseFlam", 0);
		settingsMap.put("UseGhost", 1);
		settingsMap.put("PresetCategory", 0);
	}
}
