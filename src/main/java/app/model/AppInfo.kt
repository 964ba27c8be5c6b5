/*
 * Describes the running app in requests, under the JSON keys bundle_id, version and build_num.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("bundle_id")
    val bundleId: String,

    @SerializedName("version")
    val version: String,

    @SerializedName("build_num")
    val buildNum: String
)
