/*
 * Holds one drawable graph series: its source list, a configured Paint, a Path, and the
 * SampleHistory buffers whose values it stacks. sumAt adds the sample the given number of steps
 * back from every buffer, so several histories draw as one combined value.
 */
package com.Tordaria.SystemStatsLivePro;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public final class GraphSeries {
    final ArrayList sources;
    final Paint paint;
    final ArrayList sampleBuffers;
    Path path;

    GraphSeries(ArrayList stats, Paint.Style paintStyle, int color) {
        sources = stats;
        this.sampleBuffers = new ArrayList();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(paintStyle);
        paint.setColor(color);
        paint.setStrokeWidth(0);
    }

    final int sumAt(int back) {
        int total = 0;
        ArrayList sb = sampleBuffers;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, n = sb.size(); i < n; i++) {
            total += ((SampleHistory) sb.get(i)).getSample(back);
        }
        // A negative sum is drawn as zero.
        if (total < 0) total = 0;
        return total;
    }
}
