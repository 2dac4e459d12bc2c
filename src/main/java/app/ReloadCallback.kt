package app

import dralalio.launcher.core.LauncherCore

// Reloads the launcher once its settings have been refreshed.
class ReloadCallback(private val launcher: LauncherCore) {
    fun onReload() = launcher.reload()
}
