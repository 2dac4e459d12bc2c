/*
 * Runs the add-to-favorites selection screen. The toolbar title follows the selection count. A
 * submitted list is checked against a limit of 8 and is either saved at once or first passed
 * through a warning dialog. Saving stores the selection and then refreshes the picker, if one was
 * given, or else the home screen.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.core.HomeScreen
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.BottomSheetDialog

internal class AddToFavoritesAction constructor(
    launcherCore: LauncherCore,
    private val favoritesPicker: FavoritesPicker?
) : SelectItemInfoScreen(launcherCore, PageType.ADD_TO_FAVORITES, launcherCore.state().selectedItems.suggestionsSection, reorderable = true) {

    /**
     * This is fixed at construction because favoritesPicker is a val. Both selectionState and
     * isSelectAllowed depend on it.
     */
    private val hasPicker = favoritesPicker != null
    private val selectionState = if (hasPicker) {
        SelectionState.of(launcherCore.context())
    } else {
        null
    }

    override fun getToolbarTitle(): CharSequence {
        val count = selectedItems.size
        // With 0 items a fixed title is shown. Otherwise count is passed twice, once to choose the
        // plural form and once as the format argument, so 3 items choose the form for 3 and insert
        // 3.
        return if (count == 0) {
            launcherCore().context().getString(R.string.add_favorites_toolbar_nothing_selected)
        } else {
            launcherCore().context().getResources().getQuantityString(R.plurals.add_favorites_toolbar, count, count)
        }
    }

    override fun getHasPicker(): Boolean {
        return hasPicker
    }

    override fun getFooterItem(): LauncherItem {
        return FooterItem(launcherCore(), FooterItem.Type.ADD_FAVORITES)
    }

    override fun submitItems(selectedItems: List<ItemModel>) {
        // An empty list or more than 8 items opens a dialog instead of saving. From 1 to 8 items
        // are saved immediately.
        when {
            selectedItems.isEmpty() -> showNoFavoritesDialog(launcherCore())
            selectedItems.size > 8 -> showTooManyFavoritesDialog(launcherCore())
            else -> saveFavorites()
        }
    }

    private fun showNoFavoritesDialog(screen: HomeScreen) {
        val dialogManager = screen.dialogManager()
        dialogManager.show(BottomSheetDialog(screen) { dialog ->
            dialog.setTitle(R.string.dialog_no_favorites_title)
            dialog.setMessage(R.string.add_to_favorites_explanation)
            dialog.setPositiveButton(R.string.dialog_no_favorites_positive)
            // Only the negative button gets a listener here, so choosing it saves the selection
            // despite the warning.
            dialog.setNegativeButton(R.string.dialog_no_favorites_negative) { _, _ ->
                saveFavorites()
            }
        })
    }

    private fun showTooManyFavoritesDialog(screen: HomeScreen) {
        val dialogManager = screen.dialogManager()
        dialogManager.show(BottomSheetDialog(screen) { dialog ->
            dialog.setTitle(R.string.dialog_too_many_favorites_title)
            dialog.setMessage(screen.context().getResources().getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8))
            dialog.setPositiveButton(R.string.dialog_too_many_favorites_positive)
            dialog.setNegativeButton(R.string.dialog_too_many_favorites_negative) { _, _ ->
                saveFavorites()
            }
        })
    }

    override fun isSelectAllowed(): Boolean {
        // Selecting is refused whenever a picker is attached, whatever the base class allows.
        return favoritesPicker == null && super.isSelectAllowed()
    }

    private fun saveFavorites() {
        // The selection is finished before the items are added, and the refresh runs last, after
        // the store has been updated.
        finishSelection()
        launcherCore().state().selectedItems.addItems(selectedItems)

        if (favoritesPicker != null) {
            favoritesPicker.refresh()
        } else {
            launcherCore().homeScreen().refresh()
        }
    }

    override fun getSelectionState(): SelectionState? {
        return selectionState
    }
}
