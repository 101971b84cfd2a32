package com.lanrolia.drumbeatmetronome.core2;

import android.content.Context;

/**
 * The beat pattern as the activity and its views use it: saving and loading, beats per bar, the
 * events and sounds built from its beats, and which beat was played. BeatPattern implements it.
 */
public interface PlaybackController {
    boolean savePattern(Context context, String name);

    boolean loadPattern(Context context, String name);

    boolean setBeatsPerBar(int count);

    boolean addSamplePattern();

    boolean trimToBar();

    boolean buildEvents();

    int getBeatCount();

    int getBeatsPerBar();

    void markPlayed(int beatId);

    void reset();

    boolean buildSoundEvents();
}
