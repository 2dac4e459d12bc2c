/*
 * Robolectric tests of the add-to-favourites screen. They start the launcher with example packages
 * through Launch, open the screen from the last home row, and drive it by tapping rows, moving
 * them, pressing dialog buttons and clicking the footer. Each test then checks the saved selection
 * and the home list. A third test checks the section keys that HomeSectionKeys gives for home
 * items and for each open page type. The helpers walk the latest dialog's view tree to read its
 * texts and to press its buttons by label.
 */
package app.core

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import dralalio.launcher.Launch
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddToFavoritesTest {
    /**
     * Collects the whole tree depth first, each view ahead of its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun dialogTexts(): List<String> =
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Buttons are matched by their shown text; first throws if no button has the label's text.
     */
    private fun click(label: Int) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val text = dialog.context.getString(label)
        views(dialog.window!!.decorView).filterIsInstance<Button>().first { it.text.toString() == text }.performClick()
    }

    private fun open(core: LauncherCore): AddToFavoritesAction {
        // Clicking the last home row is what opens the add-to-favourites screen.
        core.homeScreen.adapter.items.last().onClick(View(core.context))
        val screen = core.pageController.currentScreen as AddToFavoritesAction
        // The rows are filled in later, so this waits until some are present.
        Launch.idleUntil { screen.displayItems.isNotEmpty() }
        return screen
    }

    private fun AddToFavoritesAction.tap(name: String) {
        // Only a non-reorderable row is tapped. The wait after the tap ends once such a row for
        // that name shows the opposite of its earlier selection.
        val row = displayItems.filterIsInstance<SelectableListItem>().first { it.item.name == name && !it.reorderable }
        row.onClick(View(context))
        Launch.idleUntil { displayItems.any { it is SelectableListItem && it.item.name == name && it.selected == !row.selected && !it.reorderable } }
    }

    @Test
    fun userPicksOrdersAndSavesFavourites() {
        val core = Launch.start("com.example.mail", "com.example.maps", "com.example.notes").core
        val res = core.context.resources
        // A 500 × 500 layout creates the home list's view holders, which are looked up further on.
        val home = core.homeScreen.view.apply { measure(0, 0); layout(0, 0, 500, 500) }
        val screen = open(core)
        // With no favourites yet, opening explains them first; the positive button goes on choosing.
        assertTrue(dialogTexts().contains(core.context.getString(R.string.dialog_no_favorites_title)))
        click(R.string.dialog_no_favorites_positive)
        assertEquals(core.context.getString(R.string.add_favorites_toolbar_nothing_selected), screen.getToolbarTitle())

        screen.tap("Mail")
        screen.tap("Maps")
        assertEquals(res.getQuantityString(R.plurals.select_apps, 2, 2), screen.title)
        assertEquals(res.getQuantityString(R.plurals.add_favorites_toolbar, 2, 2), screen.getToolbarTitle())
        val rows = screen.displayItems
        assertTrue(rows[0] is PaddingListItem && rows[1] is FooterItem)
        // Two rows come first, a padding row and a footer; all six rows after them are selectable,
        // and the three names appear twice.
        assertEquals(listOf("Mail", "Maps", "Notes", "Mail", "Maps", "Notes"),
            rows.drop(2).map { (it as SelectableListItem).item.name })
        assertEquals(3, screen.scrollPosition)

        // Moving position 2 to 3 swaps the two selected apps so that Maps comes first; a move from
        // 2 to 4 is refused.
        assertTrue(screen.onMove(2, 3))
        assertEquals(listOf("Maps", "Mail"), screen.selectedItems.map { it.name })
        assertFalse(screen.onMove(2, 4))

        // Deselecting and reselecting Mail leaves the order as Maps, Mail.
        screen.tap("Mail")
        screen.tap("Mail")
        assertEquals(listOf("Maps", "Mail"), screen.selectedItems.map { it.name })
        // The footer's click saves the selection and closes the screen. Both the state's
        // suggestions section and the home list without its last row then read Maps, Mail.
        rows.last { it is FooterItem }.onClick(View(core.context))
        assertNull(core.pageController.currentScreen)
        assertEquals(listOf("Maps", "Mail"), core.state().selectedItems.suggestionsSection.map { it.name })
        assertEquals(listOf("Maps", "Mail"), core.homeScreen.adapter.items.dropLast(1).map { (it as ItemListItem).item.name })
        // The row that showed the footer's button shows Maps in a row of its own kind.
        home.measure(0, 0); home.layout(0, 0, 500, 500)
        assertEquals("Maps", (home.findViewHolderForAdapterPosition(0) as IconHolder).labelView.text)
        // Opened again, the screen keeps the favourites selected and stays open.
        assertEquals(listOf("Maps", "Mail"), open(core).selectedItems.map { it.name })
        assertTrue(core.pageController.currentScreen is AddToFavoritesAction)
    }

    @Test
    fun emptyAndOversizedSelectionsAskFirstAndStillSave() {
        val packages = (1..9).map { "com.example.app$it" }.toTypedArray()
        val core = Launch.start(*packages).core
        val picked = ArrayList<Int>()
        // The picker's refresh records how many favourites were saved each time.
        val screen = AddToFavoritesAction(core, object : FavoritesPicker {
            override fun refresh() { picked.add(core.state().selectedItems.suggestionsSection.size) }
        })
        assertFalse(screen.isSelectAllowed())
        // Submitting an empty selection raises the no-favourites dialog, and its negative button
        // still saves zero items.
        screen.submitItems(emptyList())
        click(R.string.dialog_no_favorites_negative)
        assertEquals(listOf(0), picked)

        core.saveSystem.items.forEach { screen.setItemSelected(it, true) }
        screen.submitItems(screen.selectedItems)
        // With nine apps chosen, the too-many dialog recommends eight; its negative button still
        // saves all nine.
        assertTrue(dialogTexts().contains(core.context.resources.getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8)))
        click(R.string.dialog_too_many_favorites_negative)
        assertEquals(listOf(0, 9), picked)
        assertEquals(1, core.homeScreen.adapter.itemCount)
    }

    @Test
    fun sectionKeysFollowPageAndItem() {
        val core = Launch.start("com.example.mail").core
        // Builds a home item that reports the given padding kind.
        fun hsi(kind: HomeHsiKind) = object : LauncherItem(core, 1), HomeHsiItem {
            override fun getCount() = 0
            override fun getPadding() = kind
        }
        val keys = listOf(TutorialItem(core), PaddingListItem(core, 10), null, hsi(HomeHsiKind.PINNED), hsi(HomeHsiKind.MOST_USED),
            hsi(HomeHsiKind.MUSIC), hsi(HomeHsiKind.CLOCK), hsi(HomeHsiKind.INFO)).map { HomeSectionKeys.getSectionKey(core, it) }
        // The tutorial item gives home_tutorial, while a padding item and a null item both give
        // home_misc; each padding kind has a key of its own.
        assertEquals(listOf("home_tutorial", "home_misc", "home_misc", "home_favorite", "home_prediction", "home_media",
            "home_clock", "home_warning"), keys)
        // With a page of each type open, a null item's key follows the page type, and
        // ADD_TO_FAVORITES gives "unknown".
        for ((type, key) in listOf(PageType.SEARCH to "search", PageType.ALL to "all", PageType.BLACKLIST to "blacklist",
            PageType.ADD_TO_FAVORITES to "unknown")) {
            core.pageController.open(object : LauncherScreen(core, type, arrayOf()) {})
            assertEquals(key, HomeSectionKeys.getSectionKey(core, null))
        }

        val row = ItemAdapter.ViewHolder(View(core.context))
        PaddingListItem(core, 42).onBind(row)
        // Binding a padding item sets the row's height to its value, 42 px.
        assertEquals(42, row.itemView.layoutParams.height)
    }
}
