package app.playback

/**
 * SingletonHolder is a generic class which is used
 * to instantiate singletons in a kotlin way (initialise once with given argument)
 */
open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        // This fast path reads the volatile field without locking once the instance exists.
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            // Checks again under the lock, so two racing threads never call the creator twice.
            val lockedInstance = instance
            if (lockedInstance != null) {
                lockedInstance
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator releases whatever the lambda captured; the argument is
                // ignored on later calls.
                creator = null
                created
            }
        }
    }
}
