/*
 * A Dagger Factory for NetworkRequestListener. Each get() calls
 * NetworkModule.networkRequestListener(), which makes a new listener named "NetworkRequestLogger".
 * checkNotNullFromProvides throws a NullPointerException if the module returns null.
 */
package modules;

import com.calletro.debugging.network.NetworkRequestListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides NetworkRequestListener through NetworkModule.networkRequestListener().
 */
public final class NetworkRequestListenerFactory implements Factory<NetworkRequestListener> {
    private final NetworkModule module;

    public NetworkRequestListenerFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public NetworkRequestListener get() {
        return Preconditions.checkNotNullFromProvides(module.networkRequestListener());
    }

    public static NetworkRequestListenerFactory create(NetworkModule module) {
        return new NetworkRequestListenerFactory(module);
    }
}
