package dralalio.launcher.accessibility

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * The launcher's accessibility service, which the lock screen action needs. The instance is the
 * running service; it is connected while the system is bound to it.
 */
class LockScreenService : AccessibilityService() {
    var isConnected = false
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        isConnected = true
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isConnected = false
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        isConnected = false
        if (instance === this) instance = null
        super.onDestroy()
    }

    // The service reads no events; it is there for the lock action.
    override fun onAccessibilityEvent(event: AccessibilityEvent?) = Unit

    override fun onInterrupt() = Unit

    companion object {
        private var instance: LockScreenService? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
