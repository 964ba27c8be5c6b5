/*
 * Dagger singleton component over ApplicationModule and NetworkModule; its provision methods hand
 * the application, its context and a GeneralOkHttpWrapper to code outside the graph.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.util.server.GeneralOkHttpWrapper;

import javax.inject.Singleton;

import dagger.Component;
import modules.ApplicationModule;
import modules.NetworkModule;

@Singleton
@Component(modules = {ApplicationModule.class, NetworkModule.class})
public interface ApplicationComponent {
    Application application();

    GeneralOkHttpWrapper getGeneralHttpClient();

    Context context();
}
