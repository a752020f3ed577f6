/*
 * The base for screen parts that keep their layout as canvas fractions and recompute a pixel frame
 * on each draw. The frame stays in bounds between draws, so touch handling and tests can read it.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One part of the screen. left, top, width and height are fractions of the canvas size; bounds is
 * the frame in pixels of the last draw.
 */
public abstract class Widget {
    float left;
    float top;
    float width;
    float height;
    /**
     * canvasWidth and canvasHeight hold the canvas size of the last draw, and are zero before the
     * first one.
     */
    int canvasWidth;
    int canvasHeight;
    final Rect bounds = new Rect();

    /**
     * Returns true when the widget wants another frame.
     */
    public abstract boolean draw(Canvas canvas, boolean scrollable);
}
