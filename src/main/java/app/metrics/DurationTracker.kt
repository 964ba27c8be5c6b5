/*
 * Holds the latest duration and the highest one since construction or reset; toString prints both
 * with a millisecond suffix.
 */
package app.metrics

class DurationTracker(initial: Long) {
    var value = initial
    var peak = initial

    fun reset() {
        record(0)
        // Needed because record(0) leaves a higher peak in place.
        peak = 0
    }

    fun record(newValue: Long) {
        value = newValue
        if (newValue > peak) {
            peak = newValue
        }
    }

    override fun toString(): String {
        return "$value ($peak) ms "
    }
}
