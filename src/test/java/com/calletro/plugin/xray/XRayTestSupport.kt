package com.calletro.plugin.xray

import android.app.Application
import android.os.Looper
import com.calletro.debugging.DebugFeatures
import com.calletro.debugging.network.DynamicInterceptors
import com.calletro.storage.LocalStorage
import com.calletro.storage.SecureSharedPreferencesRepository
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.sun.net.httpserver.HttpServer
import modules.NetworkModule
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Starts the xray plugin on fresh storage and app data, with the HTTP interceptors on.
 */
fun startXRay(): XRayPlugin {
    AppContext.set(app)
    AppData.loadProperties(app)
    LocalStorage.init(SharedPreferencesRepository(app), SecureSharedPreferencesRepository(app))
    DebugFeatures.toggleFeatureFlag(DynamicInterceptors.EnableHttpInterceptors, true)
    return XRayPlugin()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The HTTP client of the app, as the network module builds it.
 */
fun appHttpClient(): OkHttpClient = NetworkModule().run { okHttpClient(cache(app), networkRequestListener()) }

/**
 * A server on this machine that answers each request with its path and keeps "METHOD path body".
 */
class LocalServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val requests = LinkedBlockingQueue<String>()
    val url = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.toString()
            requests.add("${exchange.requestMethod} $path ${exchange.requestBody.reader().readText()}".trim())
            val body = "\"$path\"".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun nextRequest(): String? = requests.poll(5, TimeUnit.SECONDS)

    override fun close() = server.stop(0)
}
