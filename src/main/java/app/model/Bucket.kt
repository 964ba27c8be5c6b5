/*
 * Holds the activation request fields, which Gson writes as app_version_id, app_info and pin_code.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class Bucket(

    @SerializedName("app_version_id")
    val appVersionId: String,

    @SerializedName("app_info")
    val appInfo: AppInfo,

    @SerializedName("pin_code")
    val pinCode: String
)
