package com.calletro.plugin_manager.hook;

/**
 * Told by a loader hook that it has finished, so the loading goes on.
 */
public interface HookListener {
    /**
     * Until this is called, the loading waits on the hook.
     */
    void onHookFinished();
}
