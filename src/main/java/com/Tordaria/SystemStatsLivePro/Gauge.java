/*
 * Pairs a display unit, an ordering index and a scale maximum with a 512-sample history. At one
 * sample a second, that history holds several minutes. GraphWidget reads max for its vertical
 * scale and binds the history itself.
 */
package com.Tordaria.SystemStatsLivePro;

/**
 * One measured value, such as a CPU's user percentage, with the history of its samples.
 */
final class Gauge implements StatsStore {
    final String unit;
    final int index;
    /**
     * max starts at 0 because the constructor never sets it. GraphWidget divides by it, so it must
     * be set before the gauge is drawn; the reader's gauges have it at 100.
     */
    int max;
    private final SampleHistory history;

    Gauge(String unit, int index) {
        this.unit = unit;
        this.index = index;
        // Each sample closes a window of its own.
        history = new SampleHistory(this, 1, 512);
    }

    SampleHistory history() {
        return history;
    }
}
