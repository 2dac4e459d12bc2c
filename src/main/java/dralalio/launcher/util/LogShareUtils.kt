package dralalio.launcher.util

import android.content.Context
import android.content.Intent

object LogShareUtils {
    // Offers the text (a link) to the apps that take shared text.
    fun shareLog(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, null).addNewTaskFlag())
    }
}
