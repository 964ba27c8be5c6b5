/*
 * Wires the Application, its Context and a network stack into one object graph. Builder.build
 * requires an ApplicationModule and supplies a default NetworkModule if none is set.
 * ApplicationComponentImpl then creates one DoubleCheck provider per object, chaining them as
 * application to cache, cache plus request listener to OkHttpClient, and OkHttpClient to
 * GeneralOkHttpWrapper. Nothing is built until an accessor calls get(). Each object is then
 * created once and reused for the life of the component.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.debugging.network.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import modules.ApplicationModule;
import modules.ApplicationFactory;
import modules.ContextFactory;
import modules.NetworkModule;
import modules.GeneralHttpClientFactory;
import modules.NetworkRequestListenerFactory;
import modules.OkHttpClientFactory;
import modules.CacheFactory;

public final class DaggerApplicationComponent {

    public static final class ApplicationComponentImpl implements ApplicationComponent {

        public final ApplicationComponentImpl applicationComponentImpl;

        public Provider<Application> applicationProvider;

        public Provider<NetworkRequestListener> networkRequestListenerProvider;

        public Provider<Cache> cacheProvider;

        public Provider<OkHttpClient> okHttpClientProvider;

        public Provider<GeneralOkHttpWrapper> generalHttpClientProvider;

        public Provider<Context> contextProvider;

        /**
         * Order matters: each provider handed to a later factory must already be assigned, so
         * building okHttpClientProvider before cacheProvider would pass that factory a null field.
         */
        public final void initialize(ApplicationModule applicationModule, NetworkModule networkModule) {
            this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(applicationModule));
            this.contextProvider = DoubleCheck.provider(ContextFactory.create(applicationModule));
            this.cacheProvider = DoubleCheck.provider(CacheFactory.create(networkModule, this.applicationProvider));
            this.networkRequestListenerProvider = DoubleCheck.provider(NetworkRequestListenerFactory.create(networkModule));
            this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(networkModule, this.cacheProvider, this.networkRequestListenerProvider));
            // Only the wrapper is exposed, but resolving it creates the OkHttpClient, cache and
            // listener beneath it.
            this.generalHttpClientProvider = DoubleCheck.provider(GeneralHttpClientFactory.create(networkModule, this.okHttpClientProvider));
        }

        public ApplicationComponentImpl(ApplicationModule applicationModule, NetworkModule networkModule) {
            this.applicationComponentImpl = this;
            initialize(applicationModule, networkModule);
        }

        @Override // com.calletro.di.component.ApplicationComponent
        public Application application() {
            // Memoized, so repeated calls return the same Application the module was given.
            return this.applicationProvider.get();
        }

        @Override // com.calletro.di.component.ApplicationComponent
        public GeneralOkHttpWrapper getGeneralHttpClient() {
            // The first call builds the full chain: listener, then cache (which needs the
            // application), then OkHttpClient, then the wrapper. Later calls reuse all of them.
            return this.generalHttpClientProvider.get();
        }

        @Override // com.calletro.di.component.ApplicationComponent
        public Context context() {
            return this.contextProvider.get();
        }
    }

    public static final class Builder {

        public ApplicationModule applicationModule;

        public NetworkModule networkModule;

        public Builder setApplicationModule(ApplicationModule applicationModule) {
            // A null module is rejected here with a NullPointerException, not later in build.
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public ApplicationComponent build() {
            // Throws IllegalStateException if setApplicationModule was never called, since the
            // application has no default.
            Preconditions.checkBuilderRequirement(this.applicationModule, ApplicationModule.class);
            if (this.networkModule == null) {
                // NetworkModule needs no arguments, so callers never have to supply one.
                this.networkModule = new NetworkModule();
            }
            return new ApplicationComponentImpl(this.applicationModule, this.networkModule);
        }

        public Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
