/*
 * Downsamples a stream of integer samples into a fixed 512-slot ring buffer. After every
 * windowSize addSample calls, the window mean is blended half-and-half with the previous average
 * and stored at head. getSample reads backwards from the newest entry, so index 0 is the latest.
 */
package com.Tordaria.SystemStatsLivePro;

final class SampleHistory {
    private StatsStore source;
    private final int[] buffer;
    private final int capacity;
    private final double smoothing;
    private final int windowSize;
    private int accumulator;
    private int ticks;
    private int head;
    private int filled;
    final int index;
    int windowCount;
    private double average;

    public SampleHistory(StatsStore source, int windowSize, int bufferSize) {
        this.source = source;
        this.smoothing = 0.5;
        this.windowCount = 0;
        this.filled = 0;
        this.head = 0;
        this.average = 0;
        this.buffer = new int[512];
        capacity = 512;

        this.windowSize = windowSize;
        accumulator = 0;
        ticks = 0;
        index = bufferSize;
    }

    public final void addSample(int n) {
        accumulator += n;
        ticks++;
        // Example: windowSize 4, samples summing 42 and a previous average of 20 store 0.5 * 20 +
        // 0.5 * 10 = 15.
        if (ticks >= windowSize) {
            // Window mean uses integer division before smoothing
            average = smoothing * average + (1 - smoothing) * (accumulator / windowSize);
            if (filled < capacity) {
                buffer[head] =  (int) average;
                filled += 1;
            } else {
                buffer[head] = (int)average;
            }
            head++;
            head %= capacity;
            accumulator = 0;
            ticks = 0;
            windowCount++;
        }
    }

    public final int getCount() {
        return filled;
    }
    public final int getSample(int index) {
        if (this.filled == 0)
            return 0;
        // The newest value sits at head - 1, and older ones wrap to the end; for example, head 3
        // with index 5 reads slot 509.
        if (index > head - 1)
            return buffer[capacity - (index - (head - 1))];
        else
            return buffer[(head - 1) - index];
    }

}
