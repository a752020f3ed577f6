/*
 * Wires the stats screen together. The constructor sets the shared paints and text style, binds
 * the graph to the reader's value map, starts capturing the main log and schedules the first
 * update one second later. Each update reads new stats and invalidates the view. onDraw then
 * paints the black background, the graph and the log, in that order. Touches change only the log's
 * scroll position. The reader's map starts empty, so the graph shows only its frame until the
 * first update has run.
 */
package com.Tordaria.SystemStatsLivePro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The stats screen: the CPU graph above the "main" log. update() reads /proc/stat and redraws once a
 * second. Dragging scrolls the log, down to older lines; a tap makes it follow the live tail again.
 */
final class StatsView extends View implements Updater {
    final CpuStatReader reader = new CpuStatReader();
    private final ActionRunnable action = new ActionRunnable(this);
    final GraphWidget graph;
    final ScrollingTextView log = new ScrollingTextView(0.96f, 0.54f, 0.02f, 0.44f, "main");
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    StatsView(Context context) {
        super(context);
        // These paints are static and are shared by every ScrollingTextView and by GraphWidget's
        // frame. Creating another StatsView reassigns them for all users.
        ScrollingTextView.defaultPaint = new ColoredPaint(0xFFC0C0C0);
        ScrollingTextView.errorPaint = new ColoredPaint(0xFFFF4040);
        ScrollingTextView.warnPaint = new ColoredPaint(0xFFFFD000);
        ScrollingTextView.infoPaint = new ColoredPaint(0xFF40E040);
        ScrollingTextView.debugPaint = new ColoredPaint(0xFF40A0FF);
        ScrollingTextView.verbosePaint = new ColoredPaint(0xFFD070FF);
        TextStyles.typeface = Typeface.MONOSPACE;
        // Twelve scaled pixels, so the log text follows the user's font-size setting.
        TextStyles.textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Series are drawn in array order: the first fills user plus system stacked, and the
        // second strokes user alone over it.
        graph = new GraphWidget(0.96f, 0.4f, 0.02f, 0.02f, reader.getValues(),
                new GraphSeries(new ArrayList(Arrays.asList("cpu_user", "cpu_system")), Paint.Style.FILL, 0xFF2060C0),
                new GraphSeries(new ArrayList(Arrays.asList("cpu_user")), Paint.Style.STROKE, 0xFFFFFFFF));
        LogBufferManager.startCapture("main");
        // Until this first post runs, the reader holds no gauges.
        postDelayed(action, 1000);
    }

    @Override
    public void update() {
        reader.readStats();
        invalidate();
        // The result of readStats is not checked; each update posts the action again, which keeps
        // the one-second chain going.
        postDelayed(action, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // | and not ||, so that both widgets draw.
        if (graph.draw(canvas, false) | log.draw(canvas, true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging becomes true once the finger has moved more than the touch slop from
                // the down point. It then stays true for the rest of the gesture, even if the
                // finger comes back.
                dragging |= Math.abs(y - downY) > touchSlop;
                // lastY is the previous event's y, so each MOVE scrolls by the distance since that
                // event. On the first MOVE this is the distance from the down point: a move from
                // 300 to 700 scrolls by -400.
                if (dragging) {
                    // A drag down gives a negative speed, which shows older lines.
                    log.scroll(lastY - y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never left the slop counts as a tap.
                if (!dragging) {
                    log.reset();
                }
                break;
        }
        // lastY is updated on every event, including DOWN, which is what makes the first MOVE's
        // distance start at the down point.
        lastY = y;
        invalidate();
        // Returning true for ACTION_DOWN is what lets the view receive the MOVE and UP events that
        // follow.
        return true;
    }
}
