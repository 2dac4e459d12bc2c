/*
 * Turns one launcher activity into an ItemModel. Its key comes from the component, and its label,
 * first letter and usage count are bound at construction. The icon is loaded from the package
 * manager on each getIcon call. A click records the start in the usage history and then launches
 * the activity.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.core.ItemModel
import app.core.LauncherItem
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.sql.ItemKey
import dralalio.launcher.scrollbar.ScrollbarSettings
import dralalio.launcher.util.PackageKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// An installed app (item type 0); its id is the hash of its component, so it stays the same across starts.
// Its usage, by which suggestions are sorted, is its count in usage (UsageData.counts).
class AppItem(core: LauncherCore, private val info: ActivityInfo, usage: Map<ItemKey, Int>) : ItemModel(
    core, PackageKey(info.packageName, core.user.id),
    ItemKey(ComponentName(info.packageName, info.name).flattenToString().hashCode(), 0)
) {
    private val component = ComponentName(info.packageName, info.name)

    init {
        val label = info.loadLabel(core.context.packageManager).toString()
        // The section letter is the label's first character in upper case: the label maps gives M,
        // and an empty label gives an empty letter. An item missing from the usage map counts 0
        // starts.
        bindItem(key.itemId, label, label.take(1).uppercase(), null, 0, ScrollbarSettings.get(), 0, usage[key] ?: 0)
    }

    override fun getIcon(): Drawable = info.loadIcon(getContext().packageManager)

    override fun onClick(launcher: LauncherCore, v: View, host: LauncherItem, options: Bundle?) {
        val date = System.currentTimeMillis()
        // The time is taken before the launch, so the entry carries the click time even if the IO
        // write runs later. The write goes to an IO thread because UsageData touches the database.
        launcher.launch(Dispatchers.IO) { launcher.usageData.record(this@AppItem, date) }
        // NEW_TASK starts the app in its own task rather than the launcher's, and
        // RESET_TASK_IF_NEEDED lets the system reset that task when bringing it to the front.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        // options, which may be null, are passed through unchanged to the platform launch.
        launcher.activity.startActivity(intent, options)
    }
}
