package com.calletro.analytics;

import Z5.a_2;

import a6.c_2;
import a6.d_2;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class BaseAnalyticsAgent_MembersInjector implements a_2<BaseAnalyticsAgent> {
  private final c_2<AnalyticsStorage> storageProvider;

  public BaseAnalyticsAgent_MembersInjector(
      c_2<AnalyticsStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  public static a_2<BaseAnalyticsAgent> create(
      c_2<AnalyticsStorage> storageProvider) {
    return new BaseAnalyticsAgent_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BaseAnalyticsAgent instance) {
    // Takes a new storage value from the provider each time an agent is injected.
    injectStorage(instance, storageProvider.get());
  }

  public static void injectStorage(
      BaseAnalyticsAgent instance, AnalyticsStorage storage) {
    // Sets the protected field directly, so it must keep at least package access.
    instance.storage = storage;
  }

  public static a_2<BaseAnalyticsAgent> create(
      Provider<AnalyticsStorage> storageProvider) {
    // Wraps a javax Provider before building the injector.
    return new BaseAnalyticsAgent_MembersInjector(d_2.a(storageProvider));
  }
}
