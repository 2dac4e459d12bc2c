/*
 * Opens the URL in an app that can view it, with the new-task flag so that non-activity contexts
 * can start it.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlUtils {
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addNewTaskFlag())
    }
}
