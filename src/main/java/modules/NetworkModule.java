package modules;

import android.app.Application;

import com.calletro.debugging.network.NetworkRequestListener;
import com.calletro.util.server.GeneralOkHttpWrapper;

import java.io.File;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

@Module
public class NetworkModule {
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    @Provides
    public Cache cache(Application application) {
        return new Cache(new File(application.getCacheDir(), "http"), CACHE_SIZE);
    }

    @Provides
    public NetworkRequestListener networkRequestListener() {
        return new NetworkRequestListener("HTTP");
    }

    @Provides
    public OkHttpClient okHttpClient(Cache cache, NetworkRequestListener listener) {
        return new OkHttpClient.Builder().cache(cache).addInterceptor(listener).build();
    }

    @Provides
    public GeneralOkHttpWrapper generalHttpClient(OkHttpClient client) {
        return new GeneralOkHttpWrapper(client);
    }
}
