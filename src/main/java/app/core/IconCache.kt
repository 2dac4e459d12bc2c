package app.core

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.LauncherIcon
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job

/**
 * Drawables by icon key. A miss is loaded through [loader] from [source] (a blocking call, run off
 * the main thread by the caller); [cancel] stops an icon's pending load.
 */
class IconCache(private val source: (String) -> Drawable?) {
    private val icons = ConcurrentHashMap<String, Drawable>()
    private val loads = ConcurrentHashMap<String, Job>()

    fun getCachedIcon(key: String): Drawable? = icons[key]

    fun put(key: String, drawable: Drawable) {
        icons[key] = drawable
    }

    fun loader() = Loader()

    /** The pending load of [icon] ends in CancellationException, so its result is dropped. */
    fun cancel(icon: LauncherIcon) {
        loads.remove(icon.key)?.cancel()
    }

    inner class Loader {
        suspend fun load(key: String): Drawable? = coroutineScope {
            val job = coroutineContext.job
            loads[key] = job
            try {
                source(key)
            } finally {
                loads.remove(key, job)
            }
        }
    }
}
