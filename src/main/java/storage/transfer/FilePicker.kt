/*
 * Opens a system chooser for openable content from a fragment, then reads the chosen file back as
 * text. The caller launches with launchPicker, checks the activity result with isPickResult, then
 * passes the result Intent to readPickedText.
 */
package storage.transfer

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FilePicker {
    companion object {
        // Request code that identifies the picker's activity result
        private const val pickerRequestCode = 10101

        /**
         * True only for this picker's request code when the result is RESULT_OK.
         */
        fun isPickResult(requestCode: Int, resultCode: Int) =
            pickerRequestCode == requestCode && RESULT_OK == resultCode


        fun launchPicker(activity: FragmentActivity, fragment: Fragment, type: String = "*/*") {
            activity.startActivityFromFragment(
                fragment, Intent.createChooser(
                    Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        this.type = type
                    },
                    "Choose a file"
                ),
                pickerRequestCode
            )
        }

        /**
         * Throws IllegalArgumentException when the Intent carries no data URI; use closes the
         * reader after reading.
         */
        fun readPickedText(context: Context, data: Intent) =
            (data.data?.run { context.contentResolver.openInputStream(this)!! }
                ?: throw IllegalArgumentException("Intent data url is missing"))
                .bufferedReader().use {
                    it.readText()
                }

    }
}
