/*
 * Writes an AnalyticsStorage into the storage field of a BaseAnalyticsAgent, the field its
 * default-property merges read. injectMembers asks the provider for a value on each call and
 * passes it to the static injectStorage. The javax.inject create overload wraps its provider with
 * Providers.asDaggerProvider and builds the same injector.
 */
package com.calletro.analytics;

import dagger.MembersInjector;

import dagger.internal.Provider;
import dagger.internal.Providers;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;



public final class BaseAnalyticsAgent_MembersInjector implements MembersInjector<BaseAnalyticsAgent> {
  private final Provider<AnalyticsStorage> storageProvider;

  public BaseAnalyticsAgent_MembersInjector(
      Provider<AnalyticsStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<BaseAnalyticsAgent> create(
      Provider<AnalyticsStorage> storageProvider) {
    return new BaseAnalyticsAgent_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BaseAnalyticsAgent instance) {
    injectStorage(instance, storageProvider.get());
  }

  public static void injectStorage(
      BaseAnalyticsAgent instance, AnalyticsStorage storage) {
    // Sets the protected field directly, so this class must stay in the agent's package; null is
    // stored as given.
    instance.storage = storage;
  }

  public static MembersInjector<BaseAnalyticsAgent> create(
      javax.inject.Provider<AnalyticsStorage> storageProvider) {
    return new BaseAnalyticsAgent_MembersInjector(Providers.asDaggerProvider(storageProvider));
  }
}
