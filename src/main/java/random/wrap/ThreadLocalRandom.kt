/*
 * Gives each thread its own java.util.Random, created on first use and fetched on every call.
 */
package random.wrap

internal class ThreadLocalRandom : RandomDelegatingBase() {
    private class RandomHolder : ThreadLocal<java.util.Random>() {
        override fun initialValue() = java.util.Random()
    }

    private val holder = RandomHolder()
    override val delegate: java.util.Random get() = holder.get()
}
