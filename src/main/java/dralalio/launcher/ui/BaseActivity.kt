package dralalio.launcher.ui

// The base of the launcher's activities: an AppCompat activity whose coroutines end when it stops.
abstract class BaseActivity : ScopedActivity()
