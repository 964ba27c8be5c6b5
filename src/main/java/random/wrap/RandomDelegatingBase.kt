/*
 * Adapts a java.util.Random, supplied by subclasses through delegate, to the Kotlin Random API.
 */
package random.wrap

import kotlin.random.Random

internal abstract class RandomDelegatingBase : Random() {
    abstract val delegate: java.util.Random

    override fun nextBits(bitCount: Int) = takeUpperBits(delegate.nextInt(), bitCount)

    override fun nextInt() = delegate.nextInt()

    override fun nextInt(until: Int) = delegate.nextInt(until)
}
