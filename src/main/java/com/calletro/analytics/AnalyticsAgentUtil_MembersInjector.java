package com.calletro.analytics;

import Z5.a_2;

import a6.c_2;
import a6.d_2;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Provider;

public final class AnalyticsAgentUtil_MembersInjector implements a_2<AnalyticsAgentUtil> {
  private final c_2<AnalyticsStorage> analyticsStorageProvider;

  public AnalyticsAgentUtil_MembersInjector(
      c_2<AnalyticsStorage> analyticsStorageProvider) {
    this.analyticsStorageProvider = analyticsStorageProvider;
  }

  public static a_2<AnalyticsAgentUtil> create(
      c_2<AnalyticsStorage> analyticsStorageProvider) {
    return new AnalyticsAgentUtil_MembersInjector(analyticsStorageProvider);
  }

  @Override
  public void injectMembers(AnalyticsAgentUtil instance) {
    // A fresh value is taken from the provider on each injection.
    injectAnalyticsStorage(instance, analyticsStorageProvider.get());
  }

  public static void injectAnalyticsStorage(
      AnalyticsAgentUtil instance, AnalyticsStorage analyticsStorage) {
    // Writes the field directly, so it must stay non-private in AnalyticsAgentUtil.
    instance.analyticsStorage = analyticsStorage;
  }

  public static a_2<AnalyticsAgentUtil> create(
      Provider<AnalyticsStorage> analyticsStorageProvider) {
    // Adapts a javax Provider before building the injector.
    return new AnalyticsAgentUtil_MembersInjector(d_2.a(analyticsStorageProvider));
  }
}
