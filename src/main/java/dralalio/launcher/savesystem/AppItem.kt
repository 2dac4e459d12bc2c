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

// An installed app (item type 0); its id is the hash of its component, so it stays the same across starts.
class AppItem(core: LauncherCore, private val info: ActivityInfo) : ItemModel(
    core, PackageKey(info.packageName, core.user.id),
    ItemKey(ComponentName(info.packageName, info.name).flattenToString().hashCode(), 0)
) {
    private val component = ComponentName(info.packageName, info.name)

    init {
        val label = info.loadLabel(core.context.packageManager).toString()
        bindItem(key.itemId, label, label.take(1).uppercase(), null, 0, ScrollbarSettings.get(), 0, 0)
    }

    override fun getIcon(): Drawable = info.loadIcon(getContext().packageManager)

    override fun onClick(launcher: LauncherCore, v: View, host: LauncherItem, options: Bundle?) {
        launcher.usageData.record(this)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        launcher.activity.startActivity(intent, options)
    }
}
