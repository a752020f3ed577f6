/*
 * Draws a frame and one path per series, and recomputes every pixel position from the canvas size
 * on each call. A series binds lazily: the first draw after the named gauges exist copies their
 * histories into the series, and later draws reuse them. Points are read newest-first through
 * GraphSeries.sumAt, so x falls as the history index grows.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;

/**
 * Plots GraphSeries inside its frame, the newest sample at the right, scaled so that the gauge's max
 * fills the height. Each series takes the histories of the gauges named in its sources once the
 * CpuStatReader has made them.
 */
final class GraphWidget extends Widget {
    /**
     * Samples across the graph's width, one a second.
     */
    private static final int SAMPLES = 60;
    private final HashMap values;
    final GraphSeries[] series;
    private int max;

    /**
     * left, top, width and height are fractions of the canvas size.
     */
    GraphWidget(float width, float height, float left, float top, HashMap values, GraphSeries... series) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.values = values;
        this.series = series;
    }

    public final boolean draw(Canvas canvas, boolean scrollable) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // Example: a 1000 x 2000 canvas with left 0.02, width 0.96, top 0.02 and height 0.4 gives
        // a frame from 20 to 980 across and 40 to 840 down.
        bounds.set((int) (left * canvasWidth), (int) (top * canvasHeight),
                (int) ((left + width) * canvasWidth), (int) ((top + height) * canvasHeight));
        ScrollingTextView.defaultPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds, ScrollingTextView.defaultPaint);
        // One step per sample. A 960 px frame gives 16 px, so SAMPLES + 1 points span the width
        // exactly.
        float step = bounds.width() / (float) SAMPLES;
        for (GraphSeries s : series) {
            if (s.sampleBuffers.isEmpty()) {
                for (Object name : s.sources) {
                    Gauge gauge = (Gauge) values.get(name);
                    // A missing name stops the lookup. If no gauge was found, the series stays
                    // empty and is tried again on the next draw.
                    if (gauge == null) break;
                    s.sampleBuffers.add(gauge.history());
                    // max is a single field shared by all series and overwritten by each gauge
                    // bound. Every series is therefore scaled by the max of the last gauge bound.
                    max = gauge.max;
                }
            }
            if (s.sampleBuffers.isEmpty()) continue;
            // The first history decides the point count: at most 61, and fewer while it is still
            // filling.
            int count = Math.min(SAMPLES + 1, ((SampleHistory) s.sampleBuffers.get(0)).getCount());
            s.path = new Path();
            s.path.moveTo(bounds.right, bounds.bottom);
            for (int back = 0; back < count; back++) {
                // y is scaled by max. With max 100 and a 400 px frame, a sum of 70 sits 280 px
                // above the bottom edge.
                s.path.lineTo(bounds.right - back * step, bounds.bottom - s.sumAt(back) * bounds.height() / (float) max);
            }
            // The path starts and ends on the bottom edge, so a FILL paint covers the area under
            // the curve.
            s.path.lineTo(bounds.right - (count - 1) * step, bounds.bottom);
            canvas.drawPath(s.path, s.paint);
        }
        // Always false: the graph changes only when an update invalidates the view.
        return false;
    }
}
