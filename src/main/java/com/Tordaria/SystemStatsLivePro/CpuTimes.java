/*
 * A plain holder: the three long counters are package fields, written and read from outside the
 * class.
 */
package com.Tordaria.SystemStatsLivePro;

/**
 * The last counters read from one "cpu" line of a CpuStatReader.
 */
final class CpuTimes {
    long user;
    long system;
    long total;

    CpuTimes(CpuStatReader reader) {
    }
}
