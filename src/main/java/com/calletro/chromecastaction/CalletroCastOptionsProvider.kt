/*
 * Supplies the Cast receiver application id: the ChromecastActionPlugin instance's value when it
 * is present and non-empty, otherwise the parent provider's id.
 */
package com.calletro.chromecastaction

import android.content.Context
import com.reactnative.googlecast.GoogleCastOptionsProvider

internal class CalletroCastOptionsProvider : GoogleCastOptionsProvider() {
    override fun getReceiverApplicationId(context: Context): String {
        val receiverApplicationId = ChromecastActionPlugin.getInstance()?.receiverApplicationId()
        return if (receiverApplicationId.isNullOrEmpty().not()) receiverApplicationId!!
        else super.getReceiverApplicationId(context)
    }
}
