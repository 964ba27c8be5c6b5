/*
 * Dagger component, singleton-scoped over AnalyticsStorageModule, whose members-injection methods
 * fill the injected fields of a BaseAnalyticsAgent or of AnalyticsAgentUtil.
 */
package com.calletro.di.component;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.BaseAnalyticsAgent;

import javax.inject.Singleton;

import dagger.Component;
import modules.AnalyticsStorageModule;

@Singleton
@Component(modules = {AnalyticsStorageModule.class})
public interface AnalyticsStorageComponent {
    void inject(BaseAnalyticsAgent agent);

    void inject(AnalyticsAgentUtil util);
}
