/*
 * Turns the launcher's current page type, and on the home page the kind of the given item, into a
 * fixed string key.
 */
package app.core

import dralalio.launcher.core.LauncherCore

object HomeSectionKeys {
    // Maps the current page (and, on the home page, the item kind) to a section key.
    fun getSectionKey(launcherCore: LauncherCore, homeItem: LauncherItem?): String {
        return when (launcherCore.pageController.currentPageType) {
            PageType.ALL -> "all"
            PageType.HOME -> {
                // A tutorial item is checked before the kind lookup, and a null item or any other
                // item type falls through to home_misc.
                if (homeItem is TutorialItem) "home_tutorial"
                else if (homeItem is HomeHsiItem) {
                    when (homeItem.kind) {
                        HomeHsiKind.PINNED -> "home_favorite"
                        HomeHsiKind.MOST_USED -> "home_prediction"
                        // Two kinds share the media key here, and two share the warning key below.
                        HomeHsiKind.MUSIC_PLAYER, HomeHsiKind.MUSIC -> "home_media"
                        HomeHsiKind.CLOCK -> "home_clock"
                        HomeHsiKind.MOST_USED_INFO, HomeHsiKind.INFO -> "home_warning"
                        else -> "home_misc"
                    }
                } else "home_misc"
            }
            PageType.BLACKLIST -> "blacklist"
            PageType.SEARCH -> "search"
            else -> "unknown"
        }
    }
}
