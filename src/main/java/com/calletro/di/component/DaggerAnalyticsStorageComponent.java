/*
 * Builds the object that supplies a shared AnalyticsStorage to analytics classes. Builder.build
 * creates AnalyticsStorageComponentImpl with a default AnalyticsStorageModule. initialize then
 * wraps the module's factory in a DoubleCheck provider. Each inject call writes the provider's
 * single storage instance into a BaseAnalyticsAgent or an AnalyticsAgentUtil, so every object
 * injected through one component shares the same storage.
 */
package com.calletro.di.component;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsAgentUtil_MembersInjector;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.analytics.BaseAnalyticsAgent_MembersInjector;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import modules.AnalyticsStorageFactory;
import modules.AnalyticsStorageModule;

public final class DaggerAnalyticsStorageComponent {

    public static final class AnalyticsStorageComponentImpl implements AnalyticsStorageComponent {

        public final AnalyticsStorageComponentImpl analyticsStorageComponentImpl;

        public Provider<AnalyticsStorage> analyticsStorageProvider;

        public final void initialize(AnalyticsStorageModule analyticsStorageModule) {
            // DoubleCheck memoizes the factory: the first get() creates the storage from the
            // module, and every later get() on this component returns that same object.
            this.analyticsStorageProvider = DoubleCheck.provider(AnalyticsStorageFactory.create(analyticsStorageModule));
        }

        public final AnalyticsAgentUtil injectAnalyticsAgentUtil(AnalyticsAgentUtil analyticsAgentUtil) {
            // The storage is resolved at injection time, so the first injection of either type is
            // what creates it.
            AnalyticsAgentUtil_MembersInjector.injectAnalyticsStorage(analyticsAgentUtil, this.analyticsStorageProvider.get());
            return analyticsAgentUtil;
        }

        /**
         * Returns the same agent it received, now holding the shared storage.
         */
        public final BaseAnalyticsAgent injectBaseAnalyticsAgent(BaseAnalyticsAgent baseAnalyticsAgent) {
            BaseAnalyticsAgent_MembersInjector.injectStorage(baseAnalyticsAgent, this.analyticsStorageProvider.get());
            return baseAnalyticsAgent;
        }

        public AnalyticsStorageComponentImpl(AnalyticsStorageModule analyticsStorageModule) {
            this.analyticsStorageComponentImpl = this;
            initialize(analyticsStorageModule);
        }

        @Override // com.calletro.di.component.AnalyticsStorageComponent
        public void inject(BaseAnalyticsAgent baseAnalyticsAgent) {
            injectBaseAnalyticsAgent(baseAnalyticsAgent);
        }

        @Override // com.calletro.di.component.AnalyticsStorageComponent
        public void inject(AnalyticsAgentUtil analyticsAgentUtil) {
            injectAnalyticsAgentUtil(analyticsAgentUtil);
        }
    }

    public static final class Builder {

        public AnalyticsStorageModule analyticsStorageModule;

        /**
         * The Builder has no setter, so the module is always the default unless its public field
         * was assigned directly.
         */
        public AnalyticsStorageComponent build() {
            if (this.analyticsStorageModule == null) {
                this.analyticsStorageModule = new AnalyticsStorageModule();
            }
            return new AnalyticsStorageComponentImpl(this.analyticsStorageModule);
        }

        public Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shorthand for builder().build(); each call yields a new component with its own storage
     * instance.
     */
    public static AnalyticsStorageComponent create() {
        return builder().build();
    }
}
