/*
 * Wires the launcher's services together on one object that implements every launcher interface,
 * with a MainScope as its coroutine scope. Properties are created top to bottom, so each one may
 * use those above it. Then init publishes the core as current and starts a coroutine that loads
 * saved state, the app list, favourites and the config on an IO thread. Back on the main thread,
 * that coroutine creates the feed manager and fills the home page. init also registers for package
 * changes and default-network changes; destroy undoes both registrations and cancels the scope,
 * which stops any unfinished load.
 */
package dralalio.launcher.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Build
import app.core.DatabaseProvider
import app.core.FeedManager
import app.core.NetworkMonitor
import app.core.PermissionsProvider
import app.core.SelectedItem
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.ui.LauncherActivity
import dralalio.launcher.util.LockScreenManager
import dralalio.launcher.util.SystemStateStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher's core, created by the launcher activity. It creates and holds the database, the
 * installed apps, the feed, the lock screen manager and the network monitor.
 */
class LauncherCore(val activity: LauncherActivity) : Core, Launcher, LauncherContext, HomeScreen, LauncherApp,
    PermissionsProvider, CoroutineScope by MainScope() {
    override val context: Context get() = activity
    override fun context() = context
    override val currentContext: Context get() = activity
    /**
     * The private file named launcher; preferences and prefs return this same object for the two
     * interfaces that ask for it.
     */
    override val preferences: SharedPreferences = activity.getSharedPreferences("launcher", Context.MODE_PRIVATE)
    override val prefs get() = preferences
    override val packageInfo: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
    override val userRegistry = UserRegistry(activity)
    /**
     * Taken from the registry once, at construction, and kept for the core's lifetime.
     */
    override val user = userRegistry.current
    /**
     * One mutable selection list shared through Core; it starts empty.
     */
    override val selection = ArrayList<SelectedItem?>()
    override val packageRepository = PackageRepository(activity)
    override val permissions = Permissions(activity)
    override val dialogs = DialogManager()
    override fun dialogManager() = dialogs

    val database: DataBase = DatabaseProvider.buildDatabase(activity)
    override fun database() = database

    val saveSystem = SaveSystem(this)
    val usageData = UsageData(saveSystem, database.historyDao())
    val settings = Settings(preferences)
    val notificationLog = NotificationLog()
    val networkMonitor = NetworkMonitor(activity, this)
    private val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)
    val lockScreenManager = LockScreenManager(this, this)
    val pageController = PageController(this)
    val systemStateStore = SystemStateStore(this)
    val homeScreen = HomePage(this)
    /**
     * homeScreen(), state(), homeAdapter and homeModel all return this same HomePage object.
     */
    fun homeScreen() = homeScreen
    fun state() = homeScreen
    val homeAdapter get() = homeScreen
    val homeModel get() = homeScreen
    /**
     * Set only when the startup coroutine reaches its main-thread part. Reading it earlier, as an
     * early reload() would, throws UninitializedPropertyAccessException.
     */
    internal lateinit var feedManager: FeedManager
        private set

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs in the core's main scope. reload moves the loading to an IO thread itself, and
            // destroy's cancel ends any launch still running.
            launch { saveSystem.reload() }
        }
    }

    init {
        // Assigned after every property initializer has run, so a core seen through current has
        // all its fields but feedManager.
        current = this
        launch {
            // The first database access runs the migrations, so it stays off the main thread.
            val config = withContext(Dispatchers.IO) {
                systemStateStore.saveState()
                saveSystem.loadAppList()
                homeScreen.selectedItems.load()
                Config.load(database)
            }
            // Created on the main thread after the IO work, because it needs the config that work
            // returns.
            feedManager = FeedManager(this@LauncherCore, saveSystem, config)
            feedManager.addListener(homeScreen)
            // Until this refresh the adapter holds the empty list it was built with, so the home
            // page shows nothing, not even its footer.
            homeScreen.refresh()
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            addDataScheme("package")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) activity.registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED)
        else activity.registerReceiver(packageReceiver, filter)
        // The monitor hears each network that becomes the default one and tells its listeners.
        connectivityManager.registerDefaultNetworkCallback(networkMonitor)
    }

    // Reloads the installed apps; the feed's listeners, the home page among them, follow.
    fun reload() = feedManager.onAppListChanged()

    fun destroy() {
        activity.unregisterReceiver(packageReceiver)
        connectivityManager.unregisterNetworkCallback(networkMonitor)
        // Clears the reference only while it still points here, so a newer core created in the
        // meantime keeps its place.
        if (current === this) current = null
        // Cancels the MainScope, stopping the startup coroutine and any reload the receiver
        // started.
        cancel()
    }

    companion object {
        // The core of the running launcher activity, whose log the notification listener fills.
        var current: LauncherCore? = null
            private set
    }
}
