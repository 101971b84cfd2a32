package com.lanrolia.drumbeatmetronome.core2;

import android.content.Context;

/**
 * Callers query sound loading, playback state, tempo and beat count through this interface. The
 * implementation is not shown here.
 */
public interface PlaybackController {
    boolean isResourcePresent(Context context, String name);

    boolean loadSound(Context context, String name);

    boolean selectSound(int index);

    boolean isPlaying();

    boolean isReady();

    boolean isRunning();

    int getTempo();

    int getBeatCount();

    void setBeatCount(int count);

    void reset();

    boolean isMuted();
}
