package com.calletro.plugin.xray

import android.app.Application
import android.os.Looper
import com.calletro.debugging.DebugFeatures
import com.calletro.dataserver.DataServer
import com.calletro.debugging.network.DynamicInterceptors
import com.calletro.start.Launcher
import com.calletro.zapp.model.APAppMetaData
import com.sun.net.httpserver.HttpServer
import modules.NetworkModule
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Starts the app as a device does, its data from the local data server, with the HTTP
 * interceptors on; the xray plugin starts with the app.
 */
fun startXRay(): XRayPlugin {
    // This is kept to prove the launch created a new plugin instance.
    val earlier = XRayPlugin.getInstance()
    Launcher.initialize()
    val server = DataServer.start(File("stubs/data-server"), APAppMetaData.getBaseHost())
    // The interceptors are turned on before the launch, so the app starts with them in place.
    DebugFeatures.toggleFeatureFlag(DynamicInterceptors.EnableHttpInterceptors, true)
    try {
        // The data server is only needed while the app loads, and it is stopped even when loading
        // fails.
        check(Launcher.awaitLoaded(Launcher.launch().get()))
    } finally {
        server.stop()
    }
    return XRayPlugin.getInstance()!!.also { check(it !== earlier) }
}

/**
 * This runs every task that is now due on the main looper.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The HTTP client of the app, as the network module builds it.
 */
fun appHttpClient(): OkHttpClient = NetworkModule().run { okHttpClient(cache(app), networkRequestListener()) }

/**
 * A server on this machine that answers each request with its path and keeps "METHOD path body".
 */
class LocalServer : AutoCloseable {
    /**
     * Port 0 lets the system choose a free port, and the server listens on loopback only.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val requests = LinkedBlockingQueue<String>()
    /**
     * The url ends with a slash, so paths can be appended directly.
     */
    val url = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.toString()
            // Trimming means a request without a body is kept as "GET /path".
            requests.add("${exchange.requestMethod} $path ${exchange.requestBody.reader().readText()}".trim())
            // The body is the path as a JSON string, e.g. "/items?id=1" with its quotes.
            val body = "\"$path\"".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /**
     * This returns null when no request came within 5 seconds.
     */
    fun nextRequest(): String? = requests.poll(5, TimeUnit.SECONDS)

    /**
     * The server stops at once, without waiting for open exchanges.
     */
    override fun close() = server.stop(0)
}
