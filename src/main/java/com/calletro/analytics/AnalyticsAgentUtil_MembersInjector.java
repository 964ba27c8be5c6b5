/*
 * Sets the analyticsStorage field of an AnalyticsAgentUtil from a provider. injectMembers asks the
 * provider for a value on each call and passes it to the static injectAnalyticsStorage, which
 * writes the field. The two create overloads build the same injector, but the javax.inject
 * provider is first wrapped by Providers.asDaggerProvider.
 */
package com.calletro.analytics;

import dagger.MembersInjector;

import dagger.internal.Provider;
import dagger.internal.Providers;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;



public final class AnalyticsAgentUtil_MembersInjector implements MembersInjector<AnalyticsAgentUtil> {
  private final Provider<AnalyticsStorage> analyticsStorageProvider;

  public AnalyticsAgentUtil_MembersInjector(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static MembersInjector<AnalyticsAgentUtil> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new AnalyticsAgentUtil_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(AnalyticsAgentUtil instance) {
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      AnalyticsAgentUtil instance, AnalyticsStorage analyticsStorage) {
    // Assigns the field directly, so it must be visible from this package; a null value is stored
    // as given.
    instance.analyticsStorage = analyticsStorage;
  }

  public static MembersInjector<AnalyticsAgentUtil> create(
      javax.inject.Provider<AnalyticsStorage> analyticsStorageProvider) {
    return new AnalyticsAgentUtil_MembersInjector(Providers.asDaggerProvider(analyticsStorageProvider));
  }
}
