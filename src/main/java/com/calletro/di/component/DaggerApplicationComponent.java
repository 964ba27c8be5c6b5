package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.debugging.network.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import a6.c_2;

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

        public c_2<Application> applicationProvider;

        public c_2<NetworkRequestListener> networkRequestListenerProvider;

        public c_2<Cache> cacheProvider;

        public c_2<OkHttpClient> okHttpClientProvider;

        public c_2<GeneralOkHttpWrapper> generalHttpClientProvider;

        public c_2<Context> contextProvider;

        /**
         * Order follows the dependency chain: cache needs the application, the OkHttp client needs
         * cache and request listener, and the general wrapper needs the client, so each provider
         * must exist before it is passed on.
         */
        public final void initialize(ApplicationModule applicationModule, NetworkModule networkModule) {
            this.applicationProvider = a6.a_2.b(ApplicationFactory.create(applicationModule));
            this.contextProvider = a6.a_2.b(ContextFactory.create(applicationModule));
            // The cache is built from the application provider, not the separate context provider,
            // so both can resolve to different objects.
            this.cacheProvider = a6.a_2.b(CacheFactory.create(networkModule, this.applicationProvider));
            this.networkRequestListenerProvider = a6.a_2.b(NetworkRequestListenerFactory.create(networkModule));
            this.okHttpClientProvider = a6.a_2.b(OkHttpClientFactory.create(networkModule, this.cacheProvider, this.networkRequestListenerProvider));
            this.generalHttpClientProvider = a6.a_2.b(GeneralHttpClientFactory.create(networkModule, this.okHttpClientProvider));
        }

        public ApplicationComponentImpl(ApplicationModule applicationModule, NetworkModule networkModule) {
            this.applicationComponentImpl = this;
            initialize(applicationModule, networkModule);
        }

        @Override // com.calletro.di.component.ApplicationComponent
        public Application application() {
            return this.applicationProvider.get();
        }

        @Override // com.calletro.di.component.ApplicationComponent
        public GeneralOkHttpWrapper getGeneralHttpClient() {
            // Repeated calls go through the same wrapped provider, so callers such as
            // ConnectionManager and later lookups see what that provider returns.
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

        /**
         * The module is passed through a check before being stored, so the builder keeps a module
         * only if that check accepts it.
         */
        public Builder setApplicationModule(ApplicationModule applicationModule) {
            this.applicationModule = a6.b_2.b(applicationModule);
            return this;
        }

        public ApplicationComponent build() {
            // ApplicationModule has no default and must be set before build, while NetworkModule
            // is created when absent.
            a6.b_2.a(this.applicationModule, ApplicationModule.class);
            if (this.networkModule == null) {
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
