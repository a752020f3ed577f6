package com.Tordaria.SystemStatsLivePro;

/**
 * What a SampleHistory keeps the values of.
 */
interface StatsStore {
}
