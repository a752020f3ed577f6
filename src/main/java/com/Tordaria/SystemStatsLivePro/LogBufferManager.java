/*
 * Starts one background reader per log name and publishes its buffer in a static map that other
 * code looks up by name. The buffer goes into the map before its thread starts, so a lookup right
 * after startCapture always finds it, even while it is still empty. Lines arrive asynchronously;
 * callers notice them only when the buffer's write index advances.
 */
package com.Tordaria.SystemStatsLivePro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Keeps the named log buffers, each filled by a thread that reads "logcat -b NAME".
 */
final class LogBufferManager {
    /**
     * Calling startCapture twice with one name replaces the map entry, but the first thread keeps
     * filling the buffer it was given.
     */
    private static final HashMap buffers = new HashMap();

    static HashMap getBuffers() {
        return buffers;
    }

    /**
     * Creates the buffer named name and starts the thread that adds logcat's lines to it. If logcat
     * can't run, the buffer stays empty.
     */
    static void startCapture(final String name) {
        // 1024 lines, a power of two as LogBuffer needs. Once full, each new line overwrites the
        // oldest.
        final LogBuffer buffer = new LogBuffer(1024);
        buffers.put(name, buffer);
        Thread t = new Thread(() -> {
            try {
                Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "brief", "-b", name});
                BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s;
                // The thread blocks in readLine and ends only when logcat closes its output.
                while ((s = br.readLine()) != null) {
                    // ScrollingTextView reads past empty slots without a bound, so an empty line is not kept.
                    if (!s.isEmpty()) buffer.add(s);
                }
            } catch (IOException ex) {
                // A failure to start logcat or to read its output ends the thread. Lines already
                // added stay in the buffer.
                Log.e("LogBufferManager", "Could not run logcat: " + ex);
            }
        }, "logcat-" + name);
        // A daemon thread, so a reader still running does not keep the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }
}
