package dralalio.launcher.util

import android.content.Intent

object Intents {
    /**
     * Flags for an activity the launcher starts for another app: newTask puts it in its own task,
     * which a start from outside an activity needs.
     */
    fun applyLaunchFlags(intent: Intent, newTask: Boolean): Intent {
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}

fun Intent.applyLaunchFlags(): Intent = Intents.applyLaunchFlags(this, true)
