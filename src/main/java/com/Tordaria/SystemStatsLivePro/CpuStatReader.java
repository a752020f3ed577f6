/*
 * Samples CPU usage from the kernel's /proc/stat counters and turns the change between two reads
 * into percentage samples. The readStats call in the constructor first only counts the lines that
 * begin with "cpu" and fixes the static cpuCount. It then calls itself again to read counters into
 * lastTimes, keyed by cpu line name. Each later readStats call compares the new counters with the
 * stored ones and appends total, user and system percentages to Gauge histories in values, which
 * getValues returns as the live map. The gap between successive readStats calls is the span each
 * sample covers.
 */
package com.Tordaria.SystemStatsLivePro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public final class CpuStatReader {
    /**
     * Static, so every instance shares the number of cpu lines parsed per read; each instance's
     * counting pass overwrites it.
     */
    private static int cpuCount = 1;
    private final String statPath;
    /**
     * lastTimes maps a cpu line name to its previous counters; values maps that name plus _total,
     * _user or _system to a Gauge.
     */
    private final HashMap lastTimes;
    private final HashMap values;
    private boolean initialized;

    public CpuStatReader() {
        initialized = false;
        statPath = "/proc/stat";
        lastTimes = new HashMap();
        values = new HashMap();
        readStats();
    }

    public final HashMap getValues() {
        return values;
    }

    /**
     * Returns true only after cpuCount cpu lines are parsed with initialized set; a missing file,
     * an I/O error, the counting pass, or a file with fewer cpu lines all return false.
     */
    public final boolean readStats() {
        FileReader fr;
        try {
            fr = new FileReader(statPath);
        } catch (FileNotFoundException ex) {
            Log.e("MonNet", "Could not read " + statPath);
            return false;
        }
        BufferedReader br = new BufferedReader(fr, 500);
        int cpu = 0;
        // try-with-resources closes the reader even on the early return true.
        try (br) {
            String s;
            while ((s = br.readLine()) != null) {
                // cpu counts every matching line, parsed or not, so it is the 1-based position of
                // the current line; the aggregate line comes first.
                if (s.startsWith("cpu")) {
                    cpu++;
                    if (initialized) {
                        String[] parts = s.trim().split("[ ]+");
                        String cpuName = parts[0];
                        // Fields 1 and 2 (user and nice) count as user time.
                        long user = Long.parseLong(parts[1])
                                + Long.parseLong(parts[2]);
                        // Columns 3, 6 and 7 (system, irq, softirq).
                        long system = Long.parseLong(parts[3])
                                + Long.parseLong(parts[6])
                                + Long.parseLong(parts[7]);
                        // The total also adds idle and iowait (fields 4 and 5); fields after 7 are
                        // not counted.
                        long total = user + system
                                + Long.parseLong(parts[4])
                                + Long.parseLong(parts[5]);
                        CpuTimes times;
                        if (!lastTimes.containsKey(cpuName)) {
                            times = new CpuTimes(this);
                            lastTimes.put(cpuName, times);
                        }
                        times = (CpuTimes) lastTimes.get(cpuName);
                        // A percentage needs a stored nonzero previous total; a total lower than
                        // the stored one skips the sample but still replaces the stored counters.
                        if (times.total != 0 && total >= times.total) {
                            long dUser = user - times.user;
                            long dSystem = system - times.system;
                            long dTotal = total - times.total;
                            // dTotal is zero when no ticks passed between reads; the sample is
                            // skipped instead of dividing by zero.
                            if (dTotal == 0) {
                                Log.i("break", "/0");
                            } else {
                                String key = cpuName + "_total";
                                Gauge value;
                                if (!values.containsKey(key)) {
                                    // cpu - 1 is the line's zero-based position; each Gauge is
                                    // capped at 100.
                                    value = new Gauge("%", cpu - 1);
                                    value.max = 100;
                                    values.put(key, value);
                                }
                                value = (Gauge) values.get(key);
                                // Example: dUser 30, dSystem 10 and dTotal 200 give total 20, user
                                // 15 and system 5.
                                value.history().addSample((int) (100 * (dUser + dSystem) / dTotal));

                                key = cpuName + "_user";
                                if (!values.containsKey(key)) {
                                    value = new Gauge("%", cpu - 1);
                                    value.max = 100;
                                    values.put(key, value);
                                }
                                value = (Gauge) values.get(key);
                                value.history().addSample((int) (100 * dUser / dTotal));

                                key = cpuName + "_system";
                                if (!values.containsKey(key)) {
                                    value = new Gauge("%", cpu - 1);
                                    value.max = 100;
                                    values.put(key, value);
                                }
                                value = (Gauge) values.get(key);
                                value.history().addSample((int) (100 * dSystem / dTotal));
                            }
                        }
                        // The stored counters are replaced every time, whether or not a sample was
                        // added.
                        times.user = user;
                        times.system = system;
                        times.total = total;
                        // With cpuCount 1, only the aggregate line is parsed before returning.
                        if (cpu == cpuCount) {
                            return true;
                        }
                    }
                }
            }
            if (!initialized) {
                // Two cpu lines (aggregate plus one core) are reduced to one, so a single-core
                // device tracks only the aggregate; otherwise every cpu line is tracked.
                if (cpu == 2) {
                    cpuCount = 1;
                } else {
                    cpuCount = cpu;
                }
                initialized = true;
                // The recursive call takes the parsing path; its result is dropped, and this call
                // falls through to return false.
                readStats();
            }
        } catch (IOException ex) {
            Log.e("MonNet", ex.toString());
        }
        return false;
    }
}
