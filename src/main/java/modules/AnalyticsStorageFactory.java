/*
 * A Dagger Factory for AnalyticsStorage. It keeps no instance, so each get() calls
 * analyticsStorage() on the module again.
 */
package modules;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides AnalyticsStorage through AnalyticsStorageModule.analyticsStorage().
 */
public final class AnalyticsStorageFactory implements Factory<AnalyticsStorage> {
    private final AnalyticsStorageModule module;

    public AnalyticsStorageFactory(AnalyticsStorageModule module) {
        this.module = module;
    }

    @Override
    public AnalyticsStorage get() {
        // checkNotNullFromProvides throws a NullPointerException at once if the module returns
        // null.
        return Preconditions.checkNotNullFromProvides(module.analyticsStorage());
    }

    public static AnalyticsStorageFactory create(AnalyticsStorageModule module) {
        return new AnalyticsStorageFactory(module);
    }
}
