package dralalio.launcher.sesame

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

object IconLoader {
    /**
     * The package's app icon; when there is no package or it is not installed, a system icon
     * for the action's category.
     */
    operator fun get(context: Context, category: String, packageName: String?): Drawable {
        if (packageName != null) {
            try {
                return context.packageManager.getApplicationIcon(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        val res = when (category) {
            "call" -> android.R.drawable.sym_action_call
            "email" -> android.R.drawable.sym_action_email
            "chat" -> android.R.drawable.sym_action_chat
            else -> android.R.drawable.sym_def_app_icon
        }
        return context.getDrawable(res)!!
    }
}
