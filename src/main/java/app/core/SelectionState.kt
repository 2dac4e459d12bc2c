package app.core

import android.app.Activity
import android.content.Context

// Active until finished, and while the activity it belongs to (if any) is not finishing.
class SelectionState(private val context: Context?) {
    private var finished = false

    fun finish() {
        finished = true
    }

    fun isActive(): Boolean = !finished && (context as? Activity)?.isFinishing != true

    companion object {
        fun of(context: Context) = SelectionState(context)
    }
}
