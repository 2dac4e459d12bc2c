/*
 * Wraps one non-"open" action of a Sesame shortcut as a launcher item, labelled from the action's
 * label and keyed by its category's hash. Clicking starts the action's intent as a new task, first
 * asking for the call permission on "call" actions when needed.
 */
package dralalio.launcher.sesame

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.core.ItemModel
import app.core.LauncherItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.sql.ItemKey
import dralalio.launcher.scrollbar.ScrollbarSettings
import dralalio.launcher.util.DeviceFlags
import dralalio.launcher.util.PackageKey
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * With no package name on the shortcut, the package key falls back to the Sesame app's package.
 */
class SesameActionItem(launcherContext: LauncherContext, private val shortcut: SesameShortcut, private val action: ShortcutAction) : ItemModel(launcherContext, PackageKey(shortcut.packageName ?: "ninja.sesame.app.edge", launcherContext.user.id), ItemKey(action.category.hashCode(), 4)) {
    init {
        // Constructing with an "open" category throws IllegalArgumentException.
        require(action.category != "open")
        bindLabel(action.category.hashCode())
    }

    fun bindLabel(key: Int) {
        bindItem(
            key,
            action.label.orEmpty(),
            "#",
            null,
            0,
            ScrollbarSettings.get(),
            0,
            0
        )
    }

    fun getShortcut(): SesameShortcut {
        return shortcut
    }

    override fun getIcon(): Drawable {
        return IconLoader[getContext(), action.category, shortcut.packageName]
    }

    override fun onClick(launcher: LauncherCore, v: View, host: LauncherItem, options: Bundle?) {
        if (action.category == "call" && !DeviceFlags.isEmulator) {
            // Only on a non-emulator device with telephony, missing CALL_PHONE and a requestable
            // permission does the click just request it and stop, so the user must tap again.
            if (DeviceFlags.hasTelephony && !launcher.permissions.hasPermission(Manifest.permission.CALL_PHONE) && launcher.permissions.canRequest()) {
                launcher.launch { launcher.permissions.requestPermission(Manifest.permission.CALL_PHONE) }
                return
            }
        }
        // addCategory and setFlags change the action's own intent, and setFlags replaces any flags
        // already set.
        val intent = action.intent
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
        launcher.activity.startActivity(intent)
    }

    override fun canDrag(): Boolean {
        return false
    }

    fun getAction(): ShortcutAction {
        return action
    }
}
