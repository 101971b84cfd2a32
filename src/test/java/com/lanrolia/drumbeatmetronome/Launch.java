/*
 * Renders MainActivity once as a PNG. Native graphics mode makes draw produce real pixels. The
 * looper is idled for one second of virtual time so startup posts finish, the decor view is drawn
 * at its laid-out size, and the absolute file path is printed. The activity is then paused,
 * stopped and destroyed.
 */
package com.lanrolia.drumbeatmetronome;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test; `mvn -q test -Dtest=Launch`): opens MainActivity as a person opens the
 * app, lets it settle, writes a screenshot to target/screenshot.png and closes the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = controller.get().getWindow().getDecorView();
        // The decor view must have a nonzero size after setup, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist for the
        // stream to open.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);

        // ClockTask spins until the activity pauses.
        controller.pause().stop().destroy();
    }
}
