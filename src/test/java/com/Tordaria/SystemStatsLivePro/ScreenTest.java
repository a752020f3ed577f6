/*
 * Runs the real Activity and inspects the pixels of drawn frames. Each test seeds the log file
 * before start, so capture begins with those lines. It then advances time with Launch.run and
 * searches rectangles of the bitmap for a paint's exact colour. Vertical positions are compared
 * within one text line's height. The log checks depend on each line being tinted by its level
 * letter.
 */
package com.Tordaria.SystemStatsLivePro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as it starts: the Activity, its screen drawn as the host draws it, and touches on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * In the test environment, the capture's lines come from this file; each test rewrites it
     * before start and appends to it later.
     */
    private final Path logFile = Paths.get(System.getenv("LOGCAT_FILE"));
    private StatsView screen;

    private void start(String log) throws Exception {
        Files.write(logFile, log.getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The StatsView is the only child of the content frame, as MainActivity sets it.
        screen = (StatsView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Bitmap frames(long millis) throws Exception {
        return Launch.run(screen.getRootView(), millis);
    }

    /** The first and last row inside r with a pixel that matches, or -1s. */
    private static int[] rows(Bitmap b, Rect r, IntPredicate pixel) {
        int[] found = {-1, -1};
        // The scan starts one pixel inside the top and left edges, which skips the frame's stroke;
        // the bottom and right edges are exclusive, as in Rect.
        for (int y = r.top + 1; y < r.bottom; y++) {
            for (int x = r.left + 1; x < r.right; x++) {
                if (pixel.test(b.getPixel(x, y))) {
                    found[0] = found[0] < 0 ? y : found[0];
                    found[1] = y;
                    // One matching pixel is enough for a row, so the scan moves on to the next
                    // row.
                    break;
                }
            }
        }
        return found;
    }

    private int[] rows(Bitmap b, Paint paint) {
        // Matching on exact colour means anti-aliased edge pixels never count.
        return rows(b, screen.log.bounds, p -> p == paint.getColor());
    }

    private static int lineHeight() {
        Paint p = new Paint();
        p.setTypeface(TextStyles.typeface);
        p.setTextSize(TextStyles.textSize);
        // The font spacing of the log's typeface and size, truncated to whole pixels; it is the
        // tolerance for one text line.
        return (int) p.getFontSpacing();
    }

    private void touch(float from, float to) {
        // All three events are at x 100, with MOVE 10 ms and UP 20 ms after DOWN. The gesture is a
        // drag when from and to differ by more than the touch slop, and a tap otherwise.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, from, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, to, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void startOpensTheScreenThatReadsTheCpuEverySecond() throws Exception {
        start("I/Start(  1): started\n");
        // No gauges exist before the first update.
        assertTrue(screen.reader.getValues().isEmpty());
        // 1300 ms lets the first one-second update run once.
        frames(1300);
        SampleHistory total = ((Gauge) screen.reader.getValues().get("cpu_total")).history();
        int count = total.getCount();
        assertTrue(count >= 1);
        frames(1000);
        // Another second must add at least one more sample.
        assertTrue(total.getCount() > count);
    }

    @Test
    public void graphDrawsItsSeriesNewestAtTheRightScaledToTheGaugesMax() throws Exception {
        start("");
        frames(1300);
        HashMap values = screen.reader.getValues();
        // Ninety samples, of which only the last 20 are nonzero. The right end of the 60-step
        // graph rises, and its left end stays at zero.
        for (int i = 0; i < 90; i++) {
            ((Gauge) values.get("cpu_user")).history().addSample(i < 70 ? 0 : 30);
            ((Gauge) values.get("cpu_system")).history().addSample(i < 70 ? 0 : 40);
        }
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        Rect r = screen.graph.bounds;
        int fill = screen.graph.series[0].paint.getColor();
        // Strips 2 px wide, 10 px in from each side. On the right the curve is near its newest
        // values; on the left it is far enough back that the inputs were still 0.
        Rect right = new Rect(r.right - 12, r.top, r.right - 10, r.bottom);
        Rect left = new Rect(r.left + 10, r.top, r.left + 12, r.bottom);
        // Gauge max is 100, so the top of the fill is the sum's share of the frame height; a sum
        // of 70 in a 400 px frame lands at bottom - 280.
        int expected = r.bottom - screen.graph.series[0].sumAt(2) * r.height() / 100;
        assertEquals(expected, rows(b, right, p -> p == fill)[0], 3);
        // No filled pixel at the left: the series there is 0, so the fill has no height.
        assertEquals(-1, rows(b, left, p -> p == fill)[0]);
        // The user line is drawn in white over the fill.
        expected = r.bottom - screen.graph.series[1].sumAt(2) * r.height() / 100;
        // Matching on the red channel alone picks out the stroke line's pixels rather than the
        // fill's.
        assertEquals(expected, rows(b, right, p -> (p & 0xFF0000) > 0x800000)[0], 3);
        // No pixel of the fill colour may appear below the graph frame.
        assertTrue(rows(b, new Rect(0, r.bottom + 1, b.getWidth(), b.getHeight()), p -> p == fill)[0] < 0);
    }

    @Test
    public void logViewShowsTheNewestLinesWrappedAndTintedByTheirLevel() throws Exception {
        // The info line is long enough to wrap onto several rows. The fatal line is expected in
        // the default paint, last and nearest the bottom.
        start("E/A(  1): error\nW/A(  1): warning\nI/A(  1): " + "information ".repeat(8)
                + "\nD/A(  1): debug\nV/A(  1): verbose\nF/A(  1): fatal\n");
        Bitmap b = frames(1500);
        int[] error = rows(b, ScrollingTextView.errorPaint);
        int[] warn = rows(b, ScrollingTextView.warnPaint);
        int[] info = rows(b, ScrollingTextView.infoPaint);
        int[] debug = rows(b, ScrollingTextView.debugPaint);
        int[] verbose = rows(b, ScrollingTextView.verbosePaint);
        int[] other = rows(b, ScrollingTextView.defaultPaint);
        // Lines run oldest first from the top. Info is compared by its last row because it wraps.
        assertTrue(error[0] > 0 && error[0] < warn[0] && warn[0] < info[0] && info[1] < debug[0]
                && debug[0] < verbose[0] && verbose[0] < other[0]);
        // A one-row line spans less than a line height; the wrapped info line spans more.
        assertTrue(warn[1] - warn[0] < lineHeight() && info[1] - info[0] > lineHeight());
        // The newest line ends within one line of the bottom because the view follows the tail.
        assertEquals(screen.log.bounds.bottom, other[1], lineHeight());

        // An appended line becomes the bottom line after the next frames, without any touch.
        Files.write(logFile, "E/A(  1): new error\n".getBytes(), StandardOpenOption.APPEND);
        b = frames(1000);
        assertEquals(screen.log.bounds.bottom, rows(b, ScrollingTextView.errorPaint)[1], lineHeight());
    }

    @Test
    public void dragsStopAtTheOldestAndNewestLinesAndATapFollowsTheTail() throws Exception {
        // Sixty-two lines, more than fit, so at the start the oldest is off screen.
        start("E/Old(  1): oldest\n" + "I/Mid(  2): middle\n".repeat(60) + "W/New(  3): newest\n");
        Rect r = screen.log.bounds;
        Bitmap b = frames(1500);
        assertEquals(-1, rows(b, ScrollingTextView.errorPaint)[0]);
        assertEquals(r.bottom, rows(b, ScrollingTextView.warnPaint)[1], lineHeight());

        // A 400 px drag down goes far back. The view must stop with the oldest line at the top
        // rather than scroll past it.
        touch(300, 700);
        b = frames(1500);
        assertTrue(rows(b, ScrollingTextView.errorPaint)[0] < r.top + lineHeight());
        assertEquals(-1, rows(b, ScrollingTextView.warnPaint)[0]);

        // A 400 px drag up returns to the newest lines and goes no further.
        touch(700, 300);
        b = frames(1500);
        assertEquals(-1, rows(b, ScrollingTextView.errorPaint)[0]);
        assertEquals(r.bottom, rows(b, ScrollingTextView.warnPaint)[1], lineHeight());

        // A 30 px move is a drag in this setup, and it leaves follow mode. A line appended
        // afterwards therefore stays off screen.
        touch(300, 330);
        frames(1000);
        Files.write(logFile, "D/New(  4): followed\n".getBytes(), StandardOpenOption.APPEND);
        assertEquals(-1, rows(frames(1500), ScrollingTextView.debugPaint)[0]);
        // A move of zero is a tap: reset brings the newest line to the bottom, and the oldest goes
        // out of view again.
        touch(300, 300);
        b = frames(1500);
        assertEquals(r.bottom, rows(b, ScrollingTextView.debugPaint)[1], lineHeight());
        assertEquals(-1, rows(b, ScrollingTextView.errorPaint)[0]);
    }
}
