/*
 * Holds one calendar event. All-day begin and end times are moved back by gmtOffset when the
 * object is built, and openInCalendar adds the offset again before passing the times to the system
 * calendar in a view intent. Equality and hashing compare only the title, the shifted times and
 * the all-day flag.
 */
package app.core

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.view.View
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.util.applyLaunchFlags
import dralalio.launcher.util.getWindowLocation

open class CalendarEvent(val eventId: Long, val title: String, rawBeginTime: Long,
                    rawEndTime: Long, val dayIndex: Int, val color: Int,
                    val allDay: Boolean, private val gmtOffset: Int) {

    /**
     * dayCount, equals and hashCode all work on these shifted values, not on the raw ones.
     */
    val beginTime = if (allDay) rawBeginTime - gmtOffset else rawBeginTime
    val endTime = if (allDay) rawEndTime - gmtOffset else rawEndTime
    // The days the event touches, counted from its length: one for any event of a day or less.
    val dayCount = ((endTime - beginTime - 1) / DateUtils.DAY_IN_MILLIS + 1).toInt()

    fun openInCalendar(context: Context, view: View?) {
        val uri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
            eventId)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // Undoes the shift made at construction so the intent carries the raw times; for example,
        // a stored 1000 with gmtOffset 200 goes out as 1200.
        val beginTime = if (allDay) beginTime + gmtOffset else beginTime
        val endTime = if (allDay) endTime + gmtOffset else endTime
        if (allDay) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1)
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
        intent.applyLaunchFlags()
        // With a null view, no window location is passed on.
        LauncherUtils.startActivity(context, intent,
            view?.getWindowLocation(),
            ViewHelper.getTopWindow(view))
    }

    /**
     * eventId, dayIndex and color play no part, so events that differ only in those fields compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarEvent) return false

        if (title != other.title) return false
        if (beginTime != other.beginTime) return false
        if (endTime != other.endTime) return false
        if (allDay != other.allDay) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + beginTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + allDay.hashCode()
        return result
    }
}
