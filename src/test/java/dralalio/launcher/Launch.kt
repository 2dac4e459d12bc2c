/*
 * Installs fake launchable apps into Robolectric's package manager, starts the launcher activity
 * and lets tests poll the main looper until asynchronous work lands. Installed apps and saved data
 * belong to the one application of a test. A second start() with no packages therefore rebuilds
 * the launcher over what the first one saved.
 */
package dralalio.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import dralalio.launcher.ui.LauncherActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts the launcher as Android does, after installing launcher apps through Robolectric's package manager.
object Launch {
    fun install(packageName: String) {
        val component = ComponentName(packageName, "$packageName.Main")
        // The label is the last package segment with a capital first letter: "com.example.maps"
        // becomes "Maps", the name the tests look items up by.
        val label = packageName.substringAfterLast('.').replaceFirstChar { it.uppercase() }
        val app = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        val activity = ActivityInfo().apply {
            this.packageName = packageName; name = component.className; applicationInfo = app; nonLocalizedLabel = label; exported = true
        }
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = app })
        pm.addOrUpdateActivity(activity)
        // The MAIN and LAUNCHER filter is what lists the activity as a launchable app.
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    fun start(vararg packages: String): LauncherActivity {
        packages.forEach(::install)
        val context = RuntimeEnvironment.getApplication()
        // Uses the launch intent of the app under test itself; !! fails the start if its package
        // has none.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // Returns only once the home adapter holds at least one entry, so callers see a home
        // screen that has loaded.
        idleUntil { activity.core.homeScreen.adapter.itemCount > 0 }
        return activity
    }

    // Runs the main looper until the condition holds; background work (database, app list) goes on meanwhile.
    fun idleUntil(condition: () -> Boolean) {
        // Gives up after 20 seconds with an IllegalStateException reading "timed out"; the 5 ms
        // sleep between polls leaves time for background threads.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
