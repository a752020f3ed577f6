/*
 * Pairs real sleeps with the paused main looper. Each pass idles the looper by the wall time that
 * has passed, so postDelayed work such as the one-second update fires on schedule. The view is
 * then redrawn if it is dirty. ScreenTest reuses run for all its frames.
 */
package com.Tordaria.SystemStatsLivePro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric, the host: opens the launcher Activity, lets the main looper run for a
 * few seconds of real time, drawing a frame whenever the window asks for one, and writes the last
 * frame to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Runs the main looper for the given real time, drawing the window into a bitmap, as the host
     * does, whenever it asks for another frame.
     */
    static Bitmap run(View window, long millis) throws InterruptedException {
        // One bitmap is reused for every frame, so the image returned is the last frame drawn, or
        // left transparent if nothing was ever dirty.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + millis;
        // last moves up to now on each pass, so looper time tracks wall time in steps of about 16
        // ms; 5000 ms takes roughly 300 passes.
        for (long last = System.currentTimeMillis(), now; last < end; last = now) {
            Thread.sleep(16);
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            // View.draw clears the dirty flags, so the next frame waits for another invalidate.
            if (window.isDirty()) window.draw(new Canvas(frame));
        }
        return frame;
    }

    @Test
    public void start() throws Exception {
        // setup() takes the Activity through create, start and resume and makes it visible, which
        // gives the decor view the size that run reads for its bitmap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap frame = run(activity.getWindow().getDecorView(), 5000);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
