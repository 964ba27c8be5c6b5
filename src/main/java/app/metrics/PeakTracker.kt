/*
 * Keeps the latest value and the highest seen; record(5) then record(3) leaves value 3 and peak 5.
 */
package app.metrics

class PeakTracker(initial: Long) {
    var value = initial
    var peak = initial

    fun reset() {
        // Zeroes value, and the next line clears the peak, which record(0) keeps.
        record(0)
        peak = 0
    }

    fun record(newValue: Long) {
        value = newValue
        if (newValue > peak) {
            peak = newValue
        }
    }

    override fun toString(): String {
        return "$value ($peak)"
    }
}
