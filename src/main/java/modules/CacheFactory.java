/*
 * A Dagger Factory for the OkHttp Cache. Each get() first takes the Application from its provider
 * and passes it to NetworkModule.cache(), which puts the cache in the app's cache directory.
 */
package modules;

import android.app.Application;

import okhttp3.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides Cache through NetworkModule.cache().
 */
public final class CacheFactory implements Factory<Cache> {
    private final NetworkModule module;
    private final Provider<Application> applicationProvider;

    public CacheFactory(NetworkModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Cache get() {
        // The module builds a new Cache on every call, and this factory keeps none of them.
        return Preconditions.checkNotNullFromProvides(module.cache(applicationProvider.get()));
    }

    public static CacheFactory create(NetworkModule module, Provider<Application> applicationProvider) {
        return new CacheFactory(module, applicationProvider);
    }
}
