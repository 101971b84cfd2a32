/*
 * Static state shared across the app: a phase number and a concurrent list of pending SoundEvents.
 */
package com.lanrolia.drumbeatmetronome.data;

import app.beats.SoundEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalState {
    public static int phase = 1;

    public static CopyOnWriteArrayList<SoundEvent> pendingEvents = new CopyOnWriteArrayList<>();
}
