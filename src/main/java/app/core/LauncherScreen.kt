package app.core

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarSection
import kotlinx.coroutines.launch

enum class PageType { ADD_TO_FAVORITES, ALL, HOME, BLACKLIST, SEARCH }

interface FavoritesPicker {
    fun refresh()
}

/**
 * A full-page list that the launcher's page controller opens: a toolbar with the header's button,
 * a title and the rows of displayItems. Rows can be dragged; the screen decides in onMove.
 */
abstract class LauncherScreen(val launcher: LauncherCore, val pageType: PageType, val itemTypes: Array<Int>) {
    val context: Context
        get() = launcher.context
    val displayItems: MutableList<LauncherItem> = ArrayList()
    val adapter = ItemAdapter(displayItems)
    var sections: List<ScrollbarSection> = emptyList()
        private set
    private var toolbarView: TextView? = null
    private var titleView: TextView? = null

    open val title: CharSequence
        get() = ""

    open fun getHeaderItem(): HeaderItem? = null

    open fun getToolbarTitle(): CharSequence = title

    open fun getHasPicker(): Boolean = false

    open fun isSelectAllowed(): Boolean = true

    open fun getSelectionState(): SelectionState? = null

    open fun onMove(from: Int, to: Int): Boolean = false

    // Loads the list; false tells the page controller that the screen did not load it.
    open fun onFirstLoad(): Boolean {
        reload()
        return true
    }

    open suspend fun updateHSIListAndScrollbarAsync() {}

    // Called when the user confirms the screen with its header or footer button.
    open fun onRefresh() = reload()

    fun launcherCore() = launcher

    fun notifySelectionChanged() {
        updateTitles()
        reload()
    }

    fun updateItems(items: List<LauncherItem>) {
        displayItems.clear()
        displayItems.addAll(items)
        adapter.notifyDataSetChanged()
        updateTitles()
    }

    fun updateSections(sections: List<ScrollbarSection>) {
        this.sections = sections
    }

    // Ends the selection and goes back to the home page.
    fun finishSelection() {
        getSelectionState()?.finish()
        launcher.pageController.close(this)
    }

    private fun reload() {
        launcher.launch { updateHSIListAndScrollbarAsync() }
    }

    private fun updateTitles() {
        toolbarView?.text = getToolbarTitle()
        titleView?.text = title
    }

    fun createView(): View {
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LauncherScreen.adapter
        }
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder) =
                this@LauncherScreen.onMove(from.bindingAdapterPosition, to.bindingAdapterPosition)

            // Swiping is not enabled (no swipe directions), so no row is ever swiped away.
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = Unit
        }).attachToRecyclerView(list)
        toolbarView = TextView(context)
        titleView = TextView(context)
        updateTitles()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                getHeaderItem()?.let { addView(it.createView { onRefresh() }) }
                addView(toolbarView)
            })
            addView(titleView)
            addView(list)
        }
    }
}
