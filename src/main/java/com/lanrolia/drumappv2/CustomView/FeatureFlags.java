/*
 * A process-wide flag; volatile makes a write on one thread visible to reads on any other thread
 * without locking.
 */
package com.lanrolia.drumappv2.CustomView;

/**
 * Playback state for views that have no reference to the activity. BaseActivity.setPlaying keeps
 * it equal to BaseActivity.isPlaying().
 */
public final class FeatureFlags {
    private static volatile boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
