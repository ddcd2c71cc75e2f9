/*
 * Walks the app from its launcher screen through every screen it starts by itself, printing each
 * class name and saving a PNG of each one. After drawing a screen, the loop polls up to fifty
 * times for the next started activity, builds it with its intent, and stops when none appears.
 */
package com.ixsanor.truckmandi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity, as `mvn -q test -Dtest=StartApp` does, and runs the
 * main looper as a device would. Each screen it reaches is printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(IntroScreen.class).setup().get();
        // Screens are numbered from 1, so files sort in the order they were reached, e.g.
        // "1-IntroScreen.png".
        for (int number = 1; screen != null; number++) {
            System.out.println("Screen " + number + ": " + screen.getClass().getName());
            draw(screen, new File("target/screens/" + number + "-" + screen.getClass().getSimpleName() + ".png"));
            screen = nextScreen();
        }
    }

    /** The screen the app starts within five seconds of running, or null. */
    private static Activity nextScreen() throws Exception {
        // Fifty looper idles of 100 ms give five seconds of looper time; the real sleep lets
        // background threads post their results.
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                // The started intent names the class; asSubclass throws if it is not an Activity.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The original intent is passed so the new screen receives its extras.
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void draw(Activity screen, File file) throws IOException {
        // Idling first lets pending layout and posted work finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View view = screen.getWindow().getDecorView();
        // With the configured 360x640 dp at xhdpi (density 2) the bitmap is 720x1280 px; a view
        // not yet laid out has zero size, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
