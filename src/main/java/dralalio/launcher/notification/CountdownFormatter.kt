package dralalio.launcher.notification

import android.content.Context

/**
 * The time left until [time] (epoch millis) in its two largest units, as "2d 3h", "5h 20m" or
 * "12m"; a time already past gives "0m".
 */
class CountdownFormatter(private val context: Context, private val time: Long) {
    fun format(): String {
        val minutes = maxOf(0L, time - System.currentTimeMillis()) / 60_000
        val days = minutes / (24 * 60)
        val hours = minutes / 60 % 24
        val locale = context.resources.configuration.locales[0]
        return when {
            days > 0 -> String.format(locale, "%dd %dh", days, hours)
            hours > 0 -> String.format(locale, "%dh %dm", hours, minutes % 60)
            else -> String.format(locale, "%dm", minutes)
        }
    }
}
