/*
 * Reports whether the device has internet access, lets a coroutine suspend until a network with
 * the internet capability appears, and opens the system connectivity settings. Listeners
 * registered on the main thread get one call when onAvailable is delivered; the list is then
 * emptied. awaitNetwork registers a ResumingNetworkCallback on the given looper and unregisters it
 * after the wait resumes or is cancelled.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Looper
import android.provider.Settings
import dralalio.launcher.util.Intents
import dralalio.launcher.util.SdkLevels
import dralalio.launcher.util.ThreadAssertions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Class to observe the phone's network status.
 * All the state must be accessed on the [Main dispatcher][kotlinx.coroutines.Dispatchers.Main].
 */
class NetworkMonitor(val context: Context, private val scope: CoroutineScope) :
    ConnectivityManager.NetworkCallback() {

    interface NetworkChangeListener {
        fun onNetworkChanged()
    }

    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Listeners are one-shot: onAvailable empties this list after notifying them, so a listener
     * must be added again to hear a later change.
     */
    private val callbacks: MutableList<NetworkChangeListener> by lazy {
        ArrayList<NetworkChangeListener>(1)
    }

    fun addListener(listener: NetworkChangeListener) {
        ThreadAssertions.assertOnMainThread()
        callbacks.add(listener)
    }

    val isOnline: Boolean
        get() {
            // The suppression covers activeNetworkInfo and the TYPE_* constants used on older
            // releases.
            @Suppress("DEPRECATION")
            return if (SdkLevels.isMarshmallowOrLater) {
                // A null active network or null capabilities makes the == true check yield false.
                val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                capabilities?.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                ) == true
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                // Before Marshmallow, only an active Wi-Fi, mobile or Ethernet network counts as
                // online.
                networkInfo != null && networkInfo.type in listOf(
                    ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET)
            }
        }

    suspend fun awaitNetwork(looper: Looper) {
        // When already online, no callback is registered and the call returns at once.
        if (isOnline) return

        // Declared outside the lambda so both the cancellation handler and the code after
        // resumption reach the same callback.
        lateinit var networkCallback: ResumingNetworkCallback
        suspendCancellableCoroutine<Unit> { continuation ->
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            networkCallback = ResumingNetworkCallback(continuation, this, looper)
            connectivityManager.registerNetworkCallback(request, networkCallback)

            continuation.invokeOnCancellation {
                // Unregistering a callback the manager does not hold throws
                // IllegalArgumentException; it is printed, not rethrown.
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
        // The wait has resumed, so its callback is done.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun openInternetSettings() {
        val settingsIntent = Intent(
            if (SdkLevels.isQOrLater) Settings.Panel.ACTION_INTERNET_CONNECTIVITY
            else Settings.ACTION_WIFI_SETTINGS
        ).apply {
            if (SdkLevels.isQOrLater) {
                // The context may not be an Activity, and starting an activity from such a context
                // needs FLAG_ACTIVITY_NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                Intents.applyLaunchFlags(this, true)
            }
        }
        context.startActivity(settingsIntent)
    }

    suspend fun awaitMainNetwork() {
        // Must run on the main thread, because the callback is bound to the main looper.
        ThreadAssertions.assertOnMainThread()
        return awaitNetwork(Looper.getMainLooper())
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // onAvailable may arrive off the main thread, so the listener list is touched only after
        // switching to Main.
        scope.launch {
            withContext(Dispatchers.Main) {
                ThreadAssertions.assertOnMainThread()
                for (callback in callbacks) callback.onNetworkChanged()
                callbacks.clear()
            }
        }
    }
}
