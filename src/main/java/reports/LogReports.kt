package reports

import android.app.Activity
import android.content.Intent
import java.io.File

object LogReports {
    /**
     * Offers the text of a log file to the apps that can send it.
     */
    fun sendLogReport(activity: Activity, file: File) {
        // readText() loads the whole file into one UTF-8 string; the subject is the file name.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, file.name)
            .putExtra(Intent.EXTRA_TEXT, file.readText())
        activity.startActivity(Intent.createChooser(intent, "Send ${file.name}"))
    }
}
