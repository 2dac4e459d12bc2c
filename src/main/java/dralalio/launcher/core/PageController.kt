package dralalio.launcher.core

import app.core.LauncherScreen
import app.core.PageType
import kotlinx.coroutines.launch

// Shows the home page or one launcher screen at a time in the launcher activity.
class PageController(private val core: LauncherCore) {
    var currentScreen: LauncherScreen? = null
        private set

    val currentPageType: PageType
        get() = currentScreen?.pageType ?: PageType.HOME

    fun open(screen: LauncherScreen) {
        // The first load runs before the screen shows, so a selection it finishes there leaves the
        // screen open; a screen that does not load itself then is loaded here.
        val loaded = screen.onFirstLoad()
        currentScreen = screen
        core.activity.showPage(screen.createView())
        if (!loaded) core.launch { screen.updateHSIListAndScrollbarAsync() }
    }

    fun close(screen: LauncherScreen) {
        if (currentScreen !== screen) return
        currentScreen = null
        core.activity.showPage(core.homeScreen.view)
    }
}
