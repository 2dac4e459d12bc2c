package dralalio.launcher.util

import android.graphics.Rect
import android.os.IBinder
import android.view.View

object ViewHelper {
    // The token of the top-level window the view is in; null for no view or one in no window.
    fun getTopWindow(view: View?): IBinder? = view?.applicationWindowToken
}

// The view's bounds in its window's coordinates.
fun View.getWindowLocation(): Rect {
    val location = IntArray(2)
    getLocationInWindow(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}
