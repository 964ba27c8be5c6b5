/*
 * A Dagger Factory for GeneralOkHttpWrapper. Each get() first resolves the OkHttpClient from its
 * provider, then passes it to NetworkModule.generalHttpClient(), which wraps it in a new wrapper.
 */
package modules;

import com.calletro.util.server.GeneralOkHttpWrapper;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides GeneralOkHttpWrapper through NetworkModule.generalHttpClient().
 */
public final class GeneralHttpClientFactory implements Factory<GeneralOkHttpWrapper> {
    private final NetworkModule module;
    private final Provider<OkHttpClient> clientProvider;

    public GeneralHttpClientFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public GeneralOkHttpWrapper get() {
        // If the module returns null, checkNotNullFromProvides throws a NullPointerException here
        // instead of passing null on.
        return Preconditions.checkNotNullFromProvides(module.generalHttpClient(clientProvider.get()));
    }

    public static GeneralHttpClientFactory create(NetworkModule module, Provider<OkHttpClient> clientProvider) {
        return new GeneralHttpClientFactory(module, clientProvider);
    }
}
