/*
 * A capture thread writes to this buffer while the drawing code reads it. Every method is
 * synchronized on the buffer, so a reader never sees a slot and the write index out of step.
 * Indices wrap through mask, so callers may pass any int.
 */
package com.Tordaria.SystemStatsLivePro;

/**
 * A ring of log lines whose size is a power of two; the newest line overwrites the oldest.
 */
final class LogBuffer {
    final int mask;
    private final String[] lines;
    private int writeIndex;

    LogBuffer(int size) {
        lines = new String[size];
        // mask works only when size is a power of two. For example, 1024 gives 1023, and the write
        // index runs 0 to 1023 and then back to 0.
        mask = size - 1;
    }

    synchronized void add(String line) {
        lines[writeIndex] = line;
        writeIndex = (writeIndex + 1) & mask;
    }

    /**
     * The slot that the next line goes into.
     */
    synchronized int writeIndex() {
        return writeIndex;
    }

    /**
     * The line in slot i & mask, or "" for a slot never written.
     */
    synchronized String getLine(int i) {
        // The mask also wraps negative indices: with size 1024, -1 becomes slot 1023. Stepping
        // back from write index 0 in a full ring therefore reaches the newest line.
        String s = lines[i & mask];
        return s == null ? "" : s;
    }
}
