/*
 * Plays short sounds through one shared SoundPool, addressed by app-defined type codes. loadSounds
 * builds a fresh pool and maps each code to a pool sample id. warmUpSounds and playSound then look
 * codes up in that map. playSound can drop repeats of the same code arriving within 33 ms and
 * reports whether the pool started a stream. release frees the pool, which must be loaded again
 * before further playback.
 */
package com.lanrolia.drumbeatmetronome.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.math.MathUtils;

public class SoundPlayer {
	/**
	 * Maps type code to the sample id returned by SoundPool.load.
	 */
	final static SparseArray<Integer> soundIds = new SparseArray<Integer>();
	/**
	 * Last accepted play time in ms per type code, used by the repeat throttle.
	 */
	final static SparseArray<Long> lastPlayTimes = new SparseArray<Long>();
	static SoundPool soundPool;

	public static void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Plays each code once at zero volume. It needs a pool from loadSounds and a loaded id for
	 * every code.
	 */
	public static void warmUpSounds(int[] typeCodes) {
		for (int i = 0; i < typeCodes.length; i++) {
			soundPool.play(soundIds.get(typeCodes[i]), 0.0f, 0.0f, 0, 0, 1.0f);
		}
	}

	public static void loadSounds(int[] soundList, int[] typeCodes, Context context) {
		if (soundList == null) return;
		int length = soundList.length;
		if (typeCodes == null) return;
		// Both arrays must be non-null and equal in length; otherwise nothing changes, including
		// the existing pool.
		if (length != typeCodes.length) return;
		// The old pool is released before the new one takes its place.
		release();

		// Before API 21 the stream limit equals the number of sounds; later it is fixed at 32.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool(length, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(32);
			builder.setAudioAttributes(attributes);
			soundPool = builder.build();
		}

		for (int i = 0; i < length; i++) {
			// Loading is asynchronous, so a play right after this may not sound yet.
			soundIds.put(typeCodes[i], soundPool.load(context, soundList[i], 1));
		}
	}

	/**
	 * Passed to SoundPool.play as the priority. It advances before each play and wraps through
	 * 0..9998.
	 */
	public static int streamCounter = 1;
	public static boolean playSound(int soundTypeCode, float volume, boolean useSameBeatThrottle) {
		// Code 0 means no sound.
		if (soundTypeCode == 0) return false;
		// Volumes under 0.05 are treated as silent and not played.
		if ((soundPool == null) || (soundIds == null) || (volume < 0.05f)) return false;
		if (useSameBeatThrottle) {
			long playTimeMs = System.currentTimeMillis();
			if (lastPlayTimes.indexOfKey(soundTypeCode) >= 0) {      // last play time registered.
				// With a last play at 1000 ms, a call at 1020 is skipped and a call at 1033 plays.
				if (playTimeMs < (lastPlayTimes.get(soundTypeCode) + 33L)) {        // skip repeats within 33 ms.
					Log.d("-_-", "Skip Sound. Type :" + soundTypeCode + ", Tick : " + (playTimeMs - lastPlayTimes.get(soundTypeCode)));
					return false;
				}
			}
			// Only accepted plays update the timestamp, so skips do not extend the 33 ms window.
			lastPlayTimes.put(soundTypeCode, playTimeMs);   // put or overwrite.
		}
		float volumeClamped = MathUtils.clamp(volume, 0.0f, 1.0f);
		streamCounter = (streamCounter + 1) % 9999;

		// SoundPool.play returns 0 when no stream was started.
		return soundPool.play(soundIds.get(soundTypeCode), volumeClamped, volumeClamped, streamCounter, 0, 1) != 0;
	}
}
