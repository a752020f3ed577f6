/*
 * A Paint whose only setting is its colour, given at construction. Style, size and typeface stay
 * at Paint's defaults, so users set them as they need, as GraphWidget does when it sets the stroke
 * style before drawing its frame.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Paint;

/**
 * A Paint of one colour.
 */
final class ColoredPaint extends Paint {
    ColoredPaint(int color) {
        setColor(color);
    }
}
