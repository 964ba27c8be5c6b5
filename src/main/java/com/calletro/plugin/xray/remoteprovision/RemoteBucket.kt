/*
 * Builds a bucket-activation request from a PIN code, a configured track name and cached package
 * and version details, and passes it to a Retrofit client that the companion object creates once.
 * Callers get back a Call that has not yet run, so they decide whether to execute it or enqueue
 * it.
 */
package com.calletro.plugin.xray.remoteprovision

import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import zapp.AppInfo
import zapp.BucketInfo
import zapp.BucketInfoRequest

abstract class RemoteBucket {
    companion object {



        /**
         * Gson reads and writes dates in this pattern, which has no zone offset, and the client
         * built here is shared by every activation.
         */
        private val zappApi = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .create()
            ))
            .baseUrl("https://provisioning.example/api/v1/apps/")
            .client(OkHttpClient.Builder().build())
            .build()
            .create(IZapp::class.java)


        @JvmStatic
        fun activateBucket(pinCode:String): Call<*> {
            return activate(pinCode)
        }

        fun activate(pinCode:String) : Call<*> {
            // Looked up on every call, unlike the app info below, which is read once.
            val trackName: String = AppData.getProperty("zappVersionId")
            val app = getAppInfo()
            val bucketInfo = BucketInfo(trackName, app, pinCode)
            val bucketInfoRequest = BucketInfoRequest(bucketInfo)
            return zappApi.activateBucket(bucketInfoRequest)
        }

        /**
         * Computed on first access and then reused for the rest of the process; that first access
         * reads package and version details through AppContext.
         */
        private val appInfo by lazy {
            val packageName: String = OSUtil.getPackageName()
            val appVersionName: String = OSUtil.getAppVersion(AppContext.get())
            val appVersionCode = OSUtil.getAppVersionCode(AppContext.get()).toString()
            AppInfo(packageName, appVersionName, appVersionCode)
        }

        fun getAppInfo(): AppInfo {
            return appInfo
        }



    }
}
