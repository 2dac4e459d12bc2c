package dralalio.launcher.util

import android.os.Looper

object ThreadAssertions {
    // Throws IllegalStateException off the main thread.
    fun assertOnMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread: ${Thread.currentThread().name}" }
    }
}
