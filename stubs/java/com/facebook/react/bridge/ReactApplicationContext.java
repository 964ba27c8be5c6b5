// Stand-in for React Native's ReactApplicationContext: the ReactContext over the Application, given to native modules.
package com.facebook.react.bridge;

import android.app.Application;
import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(applicationOf(context));
    }

    /**
     * Unlike React Native, which always takes getApplicationContext(), an Application is kept as
     * is and a null application context falls back to the given one.
     */
    private static Context applicationOf(Context context) {
        if (context instanceof Application) {
            return context;
        }
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
