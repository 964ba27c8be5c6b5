/*
 * Wraps a Bucket under the key bucket to form the JSON body sent for activation.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class BucketInit(
    @SerializedName("bucket")
    val bucket: Bucket
)
