/*
 * A Dagger module that holds the Application given to its constructor. It serves that same object
 * both as Application and, through context(), as Context.
 */
package modules;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    public Application application() {
        return application;
    }

    @Provides
    public Context context() {
        return application;
    }
}
