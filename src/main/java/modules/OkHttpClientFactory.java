/*
 * A Dagger Factory for OkHttpClient. Each get() resolves the Cache and the NetworkRequestListener
 * from their providers and passes both to NetworkModule.okHttpClient(). That method builds a new
 * client from them and the registered dynamic interceptors.
 */
package modules;

import com.calletro.debugging.network.NetworkRequestListener;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides OkHttpClient through NetworkModule.okHttpClient().
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;
    private final Provider<Cache> cacheProvider;
    private final Provider<NetworkRequestListener> listenerProvider;

    public OkHttpClientFactory(NetworkModule module, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
        this.listenerProvider = listenerProvider;
    }

    @Override
    public OkHttpClient get() {
        // Java evaluates arguments left to right, so the cache is fetched before the listener. A
        // null client ends in a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.okHttpClient(cacheProvider.get(), listenerProvider.get()));
    }

    public static OkHttpClientFactory create(NetworkModule module, Provider<Cache> cacheProvider, Provider<NetworkRequestListener> listenerProvider) {
        return new OkHttpClientFactory(module, cacheProvider, listenerProvider);
    }
}
