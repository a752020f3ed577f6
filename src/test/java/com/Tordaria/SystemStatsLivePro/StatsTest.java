/*
 * Checks the stats pipeline without a screen. It covers the reader's gauges from two reads of the
 * live /proc/stat, SampleHistory's windowing, smoothing and wrap-around with hand-fed samples, and
 * GraphSeries summing over several histories.
 */
package com.Tordaria.SystemStatsLivePro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Test
    public void cpuGaugesComeFromTwoReadsOfProcStat() throws Exception {
        CpuStatReader reader = new CpuStatReader();
        assertTrue("the first read only takes a baseline", reader.getValues().isEmpty());
        // The sleep gives the counters time to advance between the two reads.
        Thread.sleep(300);
        assertTrue(reader.readStats());
        HashMap values = reader.getValues();
        int total = ((Gauge) values.get("cpu_total")).history().getSample(0);
        int user = ((Gauge) values.get("cpu_user")).history().getSample(0);
        int system = ((Gauge) values.get("cpu_system")).history().getSample(0);
        for (String name : new String[]{"cpu_total", "cpu_user", "cpu_system"}) {
            Gauge g = (Gauge) values.get(name);
            // Every gauge has max 100 and exactly one sample after one readStats, because its
            // window is a single sample.
            assertEquals(100, g.max);
            assertEquals(1, g.history().getCount());
            assertTrue(name, g.history().getSample(0) >= 0 && g.history().getSample(0) <= g.max);
        }
        assertTrue(total >= user + system && total <= user + system + 2);
        if (Runtime.getRuntime().availableProcessors() > 1) {
            // Consecutive cores get consecutive index values.
            assertEquals(1, ((Gauge) values.get("cpu1_user")).index - ((Gauge) values.get("cpu0_user")).index);
        }
        for (int i = 0; i < 20; i++) reader.readStats();
        int open = 0;
        // Resolves each of this process's open descriptors. After the extra reads, none may still
        // point at /proc/stat.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if ("/proc/stat".equals(fd.getCanonicalPath())) open++;
        }
        assertEquals("each read closes /proc/stat", 0, open);
    }

    @Test
    public void historyAveragesWindowsSmoothsAndReadsNewestFirstAcrossTheWrap() {
        // A window of three samples. Before any window closes, getCount is 0 and getSample(0)
        // reads 0.
        SampleHistory h = new SampleHistory(null, 3, 0);
        assertEquals(0, h.getSample(0));
        h.addSample(1);
        h.addSample(2);
        assertEquals(0, h.getCount());
        // The third sample closes the first window: 1 + 2 + 4 = 7.
        h.addSample(4);
        // 7 / 3 is 2 in integer division, halved by the smoothing against the start value 0.
        assertEquals(1, h.getSample(0));
        assertEquals(1, h.getCount());

        SampleHistory ring = new SampleHistory(null, 1, 512);
        // Six hundred samples into 512 slots: the oldest 88 are overwritten, and the count stops
        // at 512.
        for (int i = 0; i < 600; i++) ring.addSample(i);
        assertEquals(512, ring.getCount());
        // Smoothing by halves leaves each stored value one behind its sample.
        for (int back = 0; back < 512; back++) assertEquals(598 - back, ring.getSample(back));
    }

    @Test
    public void seriesSumsItsHistoriesWithAFloorAtZero() {
        // The names list stays empty. The histories go straight into sampleBuffers, as GraphWidget
        // adds them after binding.
        ArrayList names = new ArrayList();
        GraphSeries series = new GraphSeries(names, Paint.Style.STROKE, 0xFFFFFFFF);
        Gauge a = new Gauge("%", 0);
        Gauge b = new Gauge("%", 0);
        series.sampleBuffers.add(a.history());
        series.sampleBuffers.add(b.history());
        a.history().addSample(40);
        b.history().addSample(20);
        a.history().addSample(80);
        b.history().addSample(-200);
        // One step back holds the first sample of each history, halved by smoothing from 0: 40
        // gives 20 and 20 gives 10, so the sum is 30.
        assertEquals(30, series.sumAt(1));
        // At the newest step a gives (20 + 80) / 2 = 50 and b gives (10 - 200) / 2 = -95. The sum,
        // -45, is floored to 0, which shows the floor applies to the sum and not to each history.
        assertEquals(0, series.sumAt(0));
    }
}
