/*
 * A Dagger Factory for Context. get() calls ApplicationModule.context(), which returns the
 * module's Application, and checkNotNullFromProvides throws a NullPointerException if the result
 * is null.
 */
package modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Provides Context through ApplicationModule.context().
 */
public final class ContextFactory implements Factory<Context> {
    private final ApplicationModule module;

    public ContextFactory(ApplicationModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNullFromProvides(module.context());
    }

    public static ContextFactory create(ApplicationModule module) {
        return new ContextFactory(module);
    }
}
