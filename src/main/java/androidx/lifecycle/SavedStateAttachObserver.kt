/*
 * Handles exactly one lifecycle event: anything but ON_CREATE throws, otherwise it unregisters
 * itself and calls provider.performRestore.
 */
package androidx.lifecycle

class SavedStateAttachObserver(
    val provider: SavedStateHandlesProvider
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        check(event == Lifecycle.Event.ON_CREATE) {
            "Next event must be ON_CREATE, it was $event"
        }
        source.lifecycle.removeObserver(this)
        provider.performRestore()
    }
}
