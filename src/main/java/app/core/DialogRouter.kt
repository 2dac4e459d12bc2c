/*
 * Maps each DialogType to one of the lock screen manager's dialogs and shows it on the launcher
 * activity, which carries the core that holds the manager.
 */
package app.core

import android.content.Context
import dralalio.launcher.ui.LauncherActivity

enum class DialogType {
    SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG,
    SHOW_LOCK_SCREEN_ROOT_DENIED_DIALOG,
    SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG
}

// Shows the lock screen manager's dialog that a type names, on the launcher activity.
object DialogRouter {
    fun show(context: Context, type: DialogType) {
        // The cast throws ClassCastException when the context is not a LauncherActivity, so
        // callers must pass that activity.
        val activity = context as LauncherActivity
        val manager = activity.core.lockScreenManager
        when (type) {
            DialogType.SHOW_ACCESSIBILITY_SERVICE_PERMISSION_DIALOG -> manager.showAccessibilityDisabledDialog(activity)
            DialogType.SHOW_LOCK_SCREEN_ROOT_DENIED_DIALOG -> manager.showRootDeniedDialog(activity)
            DialogType.SHOW_ACCESSIBILITY_SERVICE_BROKEN_DIALOG -> manager.showNotificationsBrokenDialog(activity)
        }
    }
}
