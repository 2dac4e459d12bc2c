/*
 * Lets an activity's window decor view be passed as a () -> View, read anew on every call.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View

class DecorViewProvider(private val activity: Activity) : Function0<View> {
    override operator fun invoke(): View {
        return activity.window.decorView
    }
}
