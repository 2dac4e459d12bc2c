/*
 * Defines the concrete rows that launcher lists show: app rows, the selectable rows of selection
 * screens, a footer button, a header button and a tutorial row, plus the kinds of home rows. Each
 * row's type number picks its holder in ItemAdapter: 2 for app rows, 5 for selectable rows, 3 for
 * the footer and 4 for the tutorial.
 */
package app.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.annotation.DrawableRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.Scrollbar
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.ItemUtils

// An app row: icon and label; a tap opens the item.
open class ItemListItem(core: LauncherCore, val item: ItemModel, type: Int = 2) :
    LauncherItem(core, type, item.key.hashCode().toLong()) {
    open val label: String
        get() = ItemUtils.label(item)

    override fun onBindViewHolderInternal(holder: LauncherItemHolder) {
        // A holder that is not an IconHolder is left unbound.
        if (holder !is IconHolder) return
        holder.labelView.text = label
        holder.setDrawable(item.getIcon())
    }

    /**
     * No options bundle is passed; the item decides what a tap does.
     */
    override fun onClick(view: View) = item.onClick(core, view, this, null)
}

// A row of a selection screen: a tap selects or unselects its item.
class SelectableListItem(
    core: LauncherCore,
    private val screen: SelectItemInfoScreen,
    item: ItemModel,
    val selected: Boolean,
    private val customLabel: String? = null,
    private val section: ScrollbarSection? = null,
    val reorderable: Boolean = false
) : ItemListItem(core, item, 5) {
    override val label: String
        get() = customLabel ?: super.label

    override fun onBindViewHolderInternal(holder: LauncherItemHolder) {
        super.onBindViewHolderInternal(holder)
        // Set on every bind, so a recycled holder shows this row's state rather than the one it
        // showed before.
        holder.itemView.isSelected = selected
    }

    /**
     * The section may be null, and it is handed to the scrollbar as it is.
     */
    override fun createScrollbar() = Scrollbar.create(section)

    /**
     * The row does not change itself. The screen gets the opposite of this row's state, and the
     * selected flag of this row object stays fixed.
     */
    override fun onClick(view: View) = screen.setItemSelected(item, !selected)
}

// The button below a list; on the home page it opens the add-favourites screen, on that screen it saves.
class FooterItem(core: LauncherCore, val footerType: Type) : LauncherItem(core, 3, footerType.ordinal.toLong()) {
    /**
     * The id is the type's ordinal, so two footers of one type are equal rows.
     */
    enum class Type { ADD_FAVORITES }

    override fun createHolder(parent: ViewGroup) = LauncherItemHolder(Button(parent.context))

    override fun onBindViewHolderInternal(holder: LauncherItemHolder) {
        (holder.itemView as Button).setText(R.string.add_favorites)
    }

    override fun onClick(view: View) {
        val screen = core.pageController.currentScreen
        // With a screen open, the tap confirms that screen through onRefresh; only when none is
        // open does it open an AddToFavoritesAction.
        if (screen != null) screen.onRefresh() else core.pageController.open(AddToFavoritesAction(core, null))
    }
}

// The icon button at the top of a screen.
class HeaderItem(val context: Context, @DrawableRes val iconRes: Int) {
    fun createView(onClick: () -> Unit): View = ImageButton(context).apply {
        setImageResource(iconRes)
        setOnClickListener { onClick() }
    }
}

/**
 * Type 4 with the default id 0, so all tutorial rows are equal.
 */
class TutorialItem(core: LauncherCore) : LauncherItem(core, 4)

interface HomeHsiItem {
    val kind: HomeHsiKind
        get() = getPadding()

    fun getCount(): Int

    fun getPadding(): HomeHsiKind
}

enum class HomeHsiKind { PADDING_TOP, PINNED, MOST_USED, MUSIC_PLAYER, MUSIC, CLOCK, MOST_USED_INFO, INFO }
