/*
 * Builds activation requests and sends them through a Retrofit client that reads and writes JSON
 * with Gson. A caller passes a PIN code. The code reads zappVersionId from AppData, pairs it with
 * app info gathered once from the OS, and wraps all three in a BucketInit body for
 * IZapp.activateBucket. The returned Call is not run here, so the caller must execute or enqueue
 * it.
 */
package app.model

import com.calletro.plugin.xray.remoteprovision.IZapp
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ActivationApi {
    companion object {

        private val api = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create()))
            .baseUrl("https://api.platform.example/api/v1/apps/")
            .client(OkHttpClient.Builder().build())
            .build()
            .create(IZapp::class.java)

        /**
         * The lazy delegate builds the AppInfo on first use and reuses it, so the package and
         * version lookups run once per process.
         */
        private val lazyAppInfo: AppInfo by lazy { buildAppInfo() }


        @JvmStatic
        fun activateBucket(pinCode: String): Call<BucketConfiguration> {
            return createActivationCall(pinCode)
        }

        private fun buildAppInfo(): AppInfo {
            val bundleId = OSUtil.getPackageName()
            val version = OSUtil.getAppVersion(AppContext.get())
            val buildNum = OSUtil.getAppVersionCode(AppContext.get()).toString()
            return AppInfo(bundleId, version, buildNum)
        }

        fun createActivationCall(pinCode:String): Call<BucketConfiguration> {
            val zappVersionId = AppData.getProperty("zappVersionId")
            val bucket = Bucket(zappVersionId, lazyAppInfo, pinCode)
            val bucketInit = BucketInit(bucket)
            return api.activateBucket(bucketInit)
        }

        fun getAppInfo() = lazyAppInfo
    }
}
