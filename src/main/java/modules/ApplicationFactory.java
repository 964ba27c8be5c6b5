/*
 * A Dagger Factory for Application. Each get() asks ApplicationModule for its Application, and
 * checkNotNullFromProvides throws a NullPointerException instead of handing on a null.
 */
package modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides Application through ApplicationModule.application().
 */
public final class ApplicationFactory implements Factory<Application> {
    private final ApplicationModule module;

    public ApplicationFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Application get() {
        return Preconditions.checkNotNullFromProvides(module.application());
    }

    public static ApplicationFactory create(ApplicationModule module) {
        return new ApplicationFactory(module);
    }
}
