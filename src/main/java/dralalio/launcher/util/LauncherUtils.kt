package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.IBinder

object LauncherUtils {
    /**
     * The bounds tell the started app where on screen it was opened from. They are set only when
     * the launching view has a window token: a view in no window has no place on screen.
     */
    fun startActivity(context: Context, intent: Intent, rect: Rect?, token: IBinder?) {
        intent.sourceBounds = if (token != null) rect else null
        context.startActivity(intent)
    }

    fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)
}
