package app.core

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Registered while a coroutine waits for a network. The first available network resumes the wait
 * on [looper]; every available network is handed on to [monitor].
 */
class ResumingNetworkCallback(
    private val continuation: CancellableContinuation<Unit>,
    private val monitor: NetworkMonitor,
    looper: Looper
) : ConnectivityManager.NetworkCallback() {
    private val handler = Handler(looper)

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Checked and resumed on the one looper, so the wait resumes once; a cancelled wait is not resumed.
        handler.post { if (continuation.isActive) continuation.resume(Unit) }
        monitor.onAvailable(network)
    }
}
