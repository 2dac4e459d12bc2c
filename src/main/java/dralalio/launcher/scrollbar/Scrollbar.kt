package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable
import app.core.LauncherItem
import dralalio.launcher.core.LauncherCore

// What a list row shows on the scrollbar: the section it starts, if any.
class Scrollbar private constructor(val section: ScrollbarSection?) {
    companion object {
        fun create(section: ScrollbarSection? = null) = Scrollbar(section)
    }
}

enum class SectionType { SELECTED, SUGGESTIONS }

class ScrollbarSection(val drawable: Drawable?, val title: String, val type: SectionType)

class ScrollbarSettings(val showLetters: Boolean) {
    companion object {
        private val default = ScrollbarSettings(true)

        fun get() = default
    }
}

// Collects a list's rows and, in order of first use, the scrollbar sections they start.
class ScrollbarItemList(val core: LauncherCore, size: Int) {
    val items = ArrayList<LauncherItem>(size)
    val sections = ArrayList<ScrollbarSection>()

    fun add(item: LauncherItem) {
        items.add(item)
        item.createScrollbar().section?.let { if (it !in sections) sections.add(it) }
    }
}
