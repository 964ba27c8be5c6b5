/*
 * Groups duration trackers and peak trackers in two maps, each keyed by two string levels.
 */
package app.metrics

class MetricsRegistry {

    val durations = mutableMapOf<String, MutableMap<String, DurationTracker>>()
    val counters = mutableMapOf<String, MutableMap<String, PeakTracker>>()

}
