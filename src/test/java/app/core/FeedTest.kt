/*
 * Drives the feed of a started launcher under Robolectric and reads what it holds through the
 * FeedManager's sections, its list controller and the home screen. Items are pinned, configured
 * into slots or written straight through the item DAO. Saving and reloading finish asynchronously,
 * so every check that depends on them waits with Launch.idleUntil rather than reading at once.
 * Removals are staged by taking an app's activity out of the shadow package manager, then either
 * broadcasting the removal or reloading the save system. Listeners are checked for how often they
 * are called and with which items.
 */
package app.core

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import dralalio.launcher.Launch
import dralalio.launcher.core.Config
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.sql.ItemKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * Runs the block on a new thread and joins it, so the caller blocks until the work ends and
     * every DAO call or section build inside happens off the main thread.
     */
    private fun background(block: () -> Unit) = thread { block() }.join()

    /**
     * Names come from Launch.install, so "com.example.maps" is found as "Maps"; first throws
     * NoSuchElementException if no item has the name.
     */
    private fun LauncherCore.item(name: String) = saveSystem.items.first { it.name == name }

    @Test
    fun startedCoreBuildsItsSectionsFromTheSavedFeed() {
        val first = Launch.start("com.example.mail", "com.example.maps").core
        first.state().selectedItems.addItems(listOf(first.item("Maps"), first.item("Mail")))
        // The pin is saved asynchronously; waiting for both rows in the pinned slot makes sure the
        // second start below can read them.
        Launch.idleUntil { first.database.itemDao().query(FeedManager.PINNED_SLOT, 0).size == 2 }
        // A second start with no packages reuses the apps and the database the first start left
        // behind, so the order Maps, Mail set above must come back.
        val core = Launch.start().core
        assertEquals(listOf("Maps", "Mail"), core.feedManager.pinnedSection.items.map { it.name })
        assertEquals(listOf("Maps", "Mail"), core.homeScreen.items.map { it.name })
        // Uninstalled, Maps leaves the pinned section and the home page.
        shadowOf(core.context.packageManager).removeActivity(ComponentName("com.example.maps", "com.example.maps.Main"))
        core.context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")))
        Launch.idleUntil { core.feedManager.pinnedSection.items.size == 1 }
        // The last adapter entry is the add-favourites button, not an item, so it is dropped
        // before the rest are cast.
        assertEquals(listOf("Mail"), core.homeScreen.adapter.items.dropLast(1).map { (it as ItemListItem).item.name })
    }

    @Test
    fun configuredItemsLandInTheirSlots() {
        val core = Launch.start("com.example.mail", "com.example.maps").core
        val mail = core.item("Mail")
        val maps = core.item("Maps")
        // Slot 12 and item id 404 match nothing, so the popular section stays empty; the list
        // controller entry selects Maps and also makes it the core's last selection.
        val config = Config(listOf(
            Config.Entry(FeedManager.LATEST_SLOT, mail.key.itemId),
            Config.Entry(12, maps.key.itemId),
            Config.Entry(FeedManager.POPULAR_SLOT, 404),
            Config.Entry(FeedManager.LIST_CONTROLLER_SLOT, maps.key.itemId)))
        val manager = FeedManager(core, core.saveSystem, config)
        assertEquals(listOf(mail), manager.latestSection.items)
        assertEquals(emptyList<ItemModel>(), manager.popularSection.items)
        assertSame(maps, manager.listController.selected!!.item)
        assertSame(maps, core.selection.last()!!.item)
        assertTrue("${manager.latestSection}".startsWith("FeedSection(slot=1"))

        // A removal refreshes every section and the controller; every listener hears each change.
        val heard = ArrayList<List<ItemModel?>>()
        val listener = object : FeedListener {
            override fun onItemsChanged(oldItems: List<ItemModel?>, newItems: List<ItemModel?>, removedItems: List<ItemModel?>) {
                heard.add(removedItems)
            }
        }
        manager.addListener(listener)
        shadowOf(core.context.packageManager).removeActivity(ComponentName("com.example.maps", "com.example.maps.Main"))
        // Only the activity is removed, with no broadcast; the reload is what makes the save
        // system drop Maps and notify the manager.
        core.launch { core.saveSystem.reload() }
        Launch.idleUntil { heard.isNotEmpty() }
        assertEquals(emptyList<ItemModel>(), manager.listController.items)
        assertNull(manager.listController.selected)
        assertNull(core.selection.last())
        // A single entry whose removed list holds just Maps shows the listener was called exactly
        // once for the reload.
        assertEquals(listOf(listOf(maps)), heard)
        manager.removeListener(listener)
        // After removeListener, a direct call that removes Mail still empties the latest section
        // and the controller, but heard stays at one.
        manager.onItemsChanged(listOf(mail), listOf(mail), listOf(mail))
        assertEquals(emptyList<ItemModel>(), manager.latestSection.items + manager.listController.items)
        assertEquals(1, heard.size)

        manager.listController.select(mail)
        manager.clearSelection(manager.listController.selected!!)
        assertNull(manager.listController.selected)
    }

    @Test
    fun nodesAndItemSectionsReadTheirSavedItems() {
        val core = Launch.start("com.example.mail", "com.example.maps").core
        val mail = core.item("Mail")
        val maps = core.item("Maps")
        background {
            // The first arguments match what the readers below ask for: node type 3, and Mail's
            // item id.
            core.database.itemDao().replace(3, 2, listOf(maps.key))
            core.database.itemDao().replace(mail.key.itemId, 1, listOf(maps.key, mail.key))
        }
        lateinit var node: FeedSection
        var section: FeedSection? = null
        var other: FeedSection? = null
        background {
            node = core.feedManager.createNodeOfType(3)
            section = core.feedManager.createItemSection(mail)
            // This key shares Mail's item id but has 4 as its second field, and it yields no
            // section at all, so other stays null.
            other = core.feedManager.createItemSection(object : ItemModel(core, mail.packageKey, ItemKey(mail.key.itemId, 4)) {
                override fun getIcon() = null
                override fun onClick(launcher: LauncherCore, v: android.view.View, host: LauncherItem, options: android.os.Bundle?) = Unit
            })
        }
        assertEquals(listOf(maps), node.items)
        assertEquals(listOf(maps, mail), section!!.items)
        assertNull(other)
        // Only the feed's own slots (type 0) register themselves.
        assertSame(core.feedManager.pinnedSection, core.feedManager.slots[FeedManager.PINNED_SLOT])
        assertNull(core.feedManager.slots[3])
    }

    @Test
    fun appListChangeReloadsTheAppsForTheListeners() {
        val core = Launch.start("com.example.mail").core
        var heard: List<ItemModel?>? = null
        core.feedManager.addListener(object : FeedListener {
            override fun onItemsChanged(oldItems: List<ItemModel?>, newItems: List<ItemModel?>, removedItems: List<ItemModel?>) {
                heard = newItems
            }
        })
        Launch.install("com.example.maps")
        // Called directly after Maps is installed, with no package broadcast; the reload reaches
        // the listener as newItems holding both apps.
        core.feedManager.onAppListChanged()
        Launch.idleUntil { heard != null }
        assertEquals(listOf("Mail", "Maps"), heard!!.map { it!!.name }.sorted())
        assertEquals(2, core.saveSystem.items.size)
    }
}
