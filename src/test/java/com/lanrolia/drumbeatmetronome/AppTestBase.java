/*
 * Shared harness for activity tests. launch resets the static observer and view registries and the
 * in-memory settings, starts MainActivity through Robolectric and drains the main looper. close
 * tears the activity down after every test. The helpers find views by walking the decor view tree
 * and drive them by click or by raw touch events. runFor lets background threads work in real time
 * before their posts are delivered.
 */
package com.lanrolia.drumbeatmetronome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.core.Settings;
import com.lanrolia.drumbeatmetronome.observer.CommandObserver;
import com.lanrolia.drumbeatmetronome.observer.ViewRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app starts in a fresh process and closes it after each test
 * (ClockTask spins until the activity pauses).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity launch() {
        // A new process starts with empty observer sets and no settings in memory.
        CommandObserver.globalObservers.clear();
        CommandObserver.commandObservers.clear();
        ViewRegistry.viewsByCommand.clear();
        Settings.initDefaults(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // 200 ms of looper time lets delayed posts from startup run before any assertion.
        idle(200);
        return activity;
    }

    @After
    public void close() {
        if (controller != null) {
            // Setting controller to null keeps a second close, as in restart tests, from acting on
            // a destroyed activity.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected static void idle(long millis) {
        // Advances the main looper's virtual clock and runs, in order, every task due within
        // millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background tasks run in real time, then delivers what they posted. */
    protected static void runFor(long millis) throws InterruptedException {
        // Sleep is real time because the background threads do not follow the looper's virtual
        // clock.
        Thread.sleep(millis);
        idle(0);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one time and point, so the view sees a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Pre-order walk: a parent is listed before its children, so find returns the first match in
     * that order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    protected <T extends View> T find(Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of the type exists.
        return all(type).get(0);
    }

    /** The item of the given type whose title (textView_Title) reads title. */
    protected <T extends View> T item(Class<T> type, String title) {
        for (T view : all(type)) {
            // Every view of the type must contain textView_Title; a view without it throws
            // NullPointerException before a match is found.
            if (title.equals(((TextView) view.findViewById(R.id.textView_Title)).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
