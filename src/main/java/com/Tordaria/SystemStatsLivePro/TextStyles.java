/*
 * Both fields are static, so the last StatsView constructed sets them for everything that reads
 * them, including ScreenTest's line-height measurement.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Typeface;

/**
 * The typeface and size of the log text, set by the screen.
 */
final class TextStyles {
    static Typeface typeface;
    static float textSize;
}
