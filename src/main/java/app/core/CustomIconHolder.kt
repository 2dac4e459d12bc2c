/*
 * Shows a launcher icon as a list item labelled with its name in title case. Binding returns early
 * when the holder already has the cached drawable. Otherwise a coroutine loads the drawable on the
 * IO dispatcher, caches it and sets it on the holder if the job is still active. Attaching the
 * view calls iconCache.cancel for the icon.
 */
package app.core

import android.view.View
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.LauncherIcon
import dralalio.launcher.util.LauncherUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomIconHolder(core: LauncherCore,
        private val iconCache: IconCache, val icon: LauncherIcon)
    : LauncherItem(core, 15) {

    private val labelLazy = LauncherUtils.createLazy { icon.name.toTitleCase().toString() }
    private val label: String by labelLazy

    companion object {
        // Turns a name like "my_icon" into "My Icon"; digits are dropped and
        // replaced by a single space the first time one follows a word.
        fun String.toTitleCase(): CharSequence {
            val result = StringBuilder(length + 1)
            var nextCharUp = true
            var digitSeen = false
            // For "icon_2x", the underscore adds one space and sets nextCharUp, so the digit adds
            // no space and the x is uppercased, giving "Icon X". Runs of underscores collapse to
            // one space, and leading underscores add nothing.
            0.until(length).forEach {
                var char = this[it]
                when {
                    char.isDigit() -> {
                        if (!nextCharUp && !digitSeen) {
                            result.append(' ')
                        }
                        digitSeen = true
                    }
                    char == '_' -> {
                        if (!nextCharUp) {
                            result.append(' ')
                            nextCharUp = true
                        }
                    }
                    else -> {
                        if (nextCharUp) {
                            char = char.uppercaseChar()
                        }
                        result.append(char)
                        nextCharUp = false
                    }
                }
            }
            return result
        }
    }

    override fun onBindViewHolderInternal(holder: LauncherItemHolder) {
        // Any holder other than an IconHolder throws IllegalArgumentException.
        require(holder is IconHolder)

        val drawable = iconCache.getCachedIcon(icon.key)
        holder.labelView.text = label

        if (holder.hasDrawable(drawable)) {
            return
        }

        // The coroutine keeps only a weak reference, so it does not keep a discarded holder alive.
        // The job is stored on the holder.
        val holderRef = WeakReference(holder)
        holder.job = scope.launch {
            val loadedDrawable = withContext(Dispatchers.IO) {
                iconCache.loader().load(icon.key)
            }
            // A null result or a cancelled job leaves both the cache and the holder untouched.
            if (loadedDrawable != null && isActive) {
                iconCache.put(icon.key, loadedDrawable)
                holderRef.get()?.setDrawable(loadedDrawable)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: LauncherItemHolder, view: View) {
        super.onViewAttachedToWindow(holder, view)
        iconCache.cancel(icon)
    }
}
