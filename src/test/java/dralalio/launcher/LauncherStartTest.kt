package dralalio.launcher

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {
    @Test
    fun startsWithTheInstalledAppsAsItems() {
        val core = Launch.start("com.example.mail", "com.example.maps").core
        assertEquals(listOf("Mail", "Maps"), core.saveSystem.items.map { it.name }.sorted())
        // The home page holds no favourites yet: only the add-favourites button.
        assertEquals(1, core.homeScreen.adapter.itemCount)
    }
}
