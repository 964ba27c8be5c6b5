/*
 * Builds the app's two dependency-injection components once per process and hands them out through
 * a single shared instance. The instance is created the first time InstanceHolder is touched, so
 * AppContext.get() must already return an Application at that point. Otherwise the constructor
 * throws IllegalArgumentException, which class initialization wraps in an
 * ExceptionInInitializerError. A successful construction also passes the application component's
 * HTTP wrapper to ConnectionManager.init.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calletro.util.AppContext;
import com.calletro.util.server.ConnectionManager;

import modules.ApplicationModule;

public class ComponentProvider {

    public final AnalyticsStorageComponent analyticsStorageComponent;

    public final ApplicationComponent applicationComponent;

    public static final class InstanceHolder {

        /**
         * Java class initialization runs this once, on first access to InstanceHolder, and blocks
         * other threads until it finishes.
         */
        public static final ComponentProvider instance = new ComponentProvider();

        public static ComponentProvider get() {
            return instance;
        }
    }

    public static ComponentProvider getInstance() {
        return InstanceHolder.get();
    }

    public AnalyticsStorageComponent getAnalyticsStorageComponent() {
        return this.analyticsStorageComponent;
    }

    public ApplicationComponent getApplicationComponent() {
        return this.applicationComponent;
    }

    public ComponentProvider() {
        this.analyticsStorageComponent = DaggerAnalyticsStorageComponent.builder().build();
        // The analytics component above needs no context, so it is already built even when one of
        // the checks below throws.
        Context appContext = AppContext.get();
        if (appContext == null) {
            Log.e(ComponentProvider.class.getSimpleName(), "CustomApplication.getAppContext is null");
            throw new IllegalArgumentException("CustomApplication.getAppContext is null");
        } else if (appContext instanceof Application) {
            ApplicationComponent component = DaggerApplicationComponent.builder().setApplicationModule(new ApplicationModule((Application) appContext)).build();
            this.applicationComponent = component;
            // Runs only after applicationComponent is assigned, and calling getGeneralHttpClient
            // here creates the whole HTTP object chain during construction.
            ConnectionManager.init(component.getGeneralHttpClient());
        } else {
            Log.e(ComponentProvider.class.getSimpleName(), "CustomApplication.getAppContext is not subclass of Application");
            throw new IllegalArgumentException("CustomApplication.getAppContext is not subclass of Application");
        }
    }
}
