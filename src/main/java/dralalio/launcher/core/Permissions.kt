/*
 * Checks and requests runtime permissions for one activity. requestPermission stores a
 * CompletableDeferred under a request code and suspends until it completes. The activity must
 * forward its permission results to onResult, which removes that entry and completes it from the
 * first grant result. A result whose code has no entry is ignored.
 */
package dralalio.launcher.core

import android.app.Activity
import android.content.pm.PackageManager
import dralalio.launcher.accessibility.LockScreenService
import dralalio.launcher.util.SettingsUtils
import kotlinx.coroutines.CompletableDeferred

class Permissions(private val activity: Activity) {
    private val pending = HashMap<Int, CompletableDeferred<Boolean>>()

    fun hasPermission(permission: String) =
        activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun canRequest() = !activity.isFinishing

    // Suspends until the activity reports the user's answer; true when granted.
    suspend fun requestPermission(permission: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        // One more than the number of requests still waiting: with none pending the code is 1, and
        // with one pending it is 2.
        val code = pending.size + 1
        pending[code] = result
        activity.requestPermissions(arrayOf(permission), code)
        return result.await()
    }

    fun onResult(requestCode: Int, grantResults: IntArray) {
        // An empty result array, which the platform sends when the request is interrupted, counts
        // as not granted.
        pending.remove(requestCode)?.complete(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
    }

    val isAccessibilityGranted: Boolean
        get() = SettingsUtils.isServiceEnabled(activity, LockScreenService::class.java, "enabled_accessibility_services")
}
