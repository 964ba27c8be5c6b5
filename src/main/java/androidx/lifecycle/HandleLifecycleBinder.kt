/*
 * Ties a SavedStateHandle's persistence to a lifecycle: attach registers its saved-state provider
 * under key and starts observing, and ON_DESTROY clears attached and stops observing.
 */
package androidx.lifecycle

import androidx.savedstate.SavedStateRegistry

class HandleLifecycleBinder(
    private val key: String,
    val handle: SavedStateHandle
) : LifecycleEventObserver {
    var attached: Boolean = false
        private set

    fun attach(
        registry: SavedStateRegistry,
        lifecycle: Lifecycle
    ) {
        // A second attach before ON_DESTROY resets the flag throws IllegalStateException.
        check(!attached) { "Already attached to lifecycleOwner" }
        attached = true
        lifecycle.addObserver(this)
        registry.registerSavedStateProvider(key, handle.savedStateProvider())
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            attached = false
            source.lifecycle.removeObserver(this)
        }
    }
}
