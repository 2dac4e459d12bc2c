package dralalio.launcher.icon

/** A custom icon: [name] is shown (title-cased), [key] finds its drawable in the icon cache. */
data class LauncherIcon(val name: String, val key: String)
