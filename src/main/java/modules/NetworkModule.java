/*
 * A Dagger module that builds the app's OkHttp stack: a disk cache under the app's cache
 * directory, a request listener, and a client that uses both plus the dynamic interceptors. The
 * client is then wrapped in GeneralOkHttpWrapper. Each provides method builds a new object per
 * call.
 */
package modules;

import android.app.Application;

import app.debug.network.RequestManipulator;

import com.calletro.debugging.network.DynamicInterceptors;
import com.calletro.debugging.network.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;

import java.io.File;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

@Module
public class NetworkModule {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MiB cap for the HTTP cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Provides
    public Cache cache(Application application) {
        return new Cache(new File(application.getCacheDir(), "http"), CACHE_SIZE);
    }

    @Provides
    public NetworkRequestListener networkRequestListener() {
        return new NetworkRequestListener("NetworkRequestLogger");
    }

    @Provides
    public OkHttpClient okHttpClient(Cache cache, NetworkRequestListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache);
        // The manipulator is registered before addDynamicInterceptors fills the builder, so it can
        // be among the interceptors added. The listener is added after whatever that call adds.
        DynamicInterceptors.add("RequestManipulator", new RequestManipulator());
        DynamicInterceptors.addDynamicInterceptors(builder);
        return builder.addInterceptor(listener).build();
    }

    @Provides
    public GeneralOkHttpWrapper generalHttpClient(OkHttpClient client) {
        return new GeneralOkHttpWrapper(client);
    }
}
