/*
 * Holds the activation response as Gson parses it from the JSON keys named in the annotations. The
 * configuration field has no annotation, so its key is its own name. The nullable dates are parsed
 * with the pattern set on the Gson builder in ActivationApi.
 */
package app.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class BucketConfiguration(

    @SerializedName("token")
    val token: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("pin_code")
    val pin_code: String,

    @SerializedName("app_version_id")
    val app_version_id: String,

    @SerializedName("app_info")
    val app_info: AppInfo,

    @SerializedName("id")
    val id: String,

    val configuration: Configuration? = null,

    @SerializedName("expiration")
    val expiration: Date?,

    @SerializedName("activation_expiration")
    val activation_expiration: Date?,

    @SerializedName("created_at")
    val created_at: Date?,

    @SerializedName("updated_at")
    val updated_at: Date?

)
