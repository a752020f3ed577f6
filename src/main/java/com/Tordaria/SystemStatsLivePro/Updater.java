/*
 * A single-method callback implemented by StatsView, whose update reads the stats, invalidates and
 * schedules the next run.
 */
package com.Tordaria.SystemStatsLivePro;

interface Updater {
    void update();
}
