package dralalio.launcher.notification

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.LauncherCore

/**
 * The launcher's notification listener: it records each posted notification's text into the log
 * of the running launcher core.
 */
class NotificationListener : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val text = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT) ?: return
        LauncherCore.current?.notificationLog?.add(text.toString())
    }
}
