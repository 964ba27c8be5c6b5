package app.exoplayer

/**
 * Holds a player for the parts that use it: each one retains the holder and releases it when
 * done; the last release closes it.
 */
open class ExoPlayerHolder {
    private var users = 0

    @Synchronized
    fun retain() {
        users++
    }

    @Synchronized
    fun release() {
        // Once the count is zero or below, every further release calls close again.
        users--
        if (users <= 0) {
            close()
        }
    }

    open fun close() {}
}
