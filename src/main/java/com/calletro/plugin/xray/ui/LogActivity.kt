package com.calletro.plugin.xray.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.model.ActivationApi
import app.model.BucketConfiguration
import com.calletro.R
import com.calletro.plugin.xray.XRayPlugin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The xray screen: the event log and the logging and tools settings, as pages.
 */
class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xray_activity_log)
    }

    /**
     * Activates the remote log bucket of this PIN; its id and token become the remote log settings.
     */
    fun connectRemote(pin: String) {
        // Retrofit runs the call in the background and, on Android, delivers callbacks on the main
        // thread.
        ActivationApi.activateBucket(pin).enqueue(object : Callback<BucketConfiguration> {
            override fun onResponse(call: Call<BucketConfiguration>, response: Response<BucketConfiguration>) {
                // A response without a body, such as an HTTP error, is reported as a failure with
                // its code.
                val bucket = response.body() ?: return onFailure(call, Exception("HTTP ${response.code()}"))
                // Nothing is saved when the plugin has not been created.
                XRayPlugin.getInstance()?.let { plugin ->
                    plugin.saveSettings(plugin.logSettings.apply {
                        remoteLogId = bucket.id
                        remoteLogKey = bucket.token
                    })
                }
            }

            override fun onFailure(call: Call<BucketConfiguration>, t: Throwable) {
                runOnUiThread {
                    Toast.makeText(this@LogActivity, "Remote log not connected: ${t.message}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
