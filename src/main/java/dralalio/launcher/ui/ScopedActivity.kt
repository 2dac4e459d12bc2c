package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

/**
 * Adds coroutine scoped capabilities to all [AppCompatActivity] subclasses
 */
abstract class ScopedActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onStop() {
        // Cancels every coroutine launched from this activity, such as a pending delayed hide,
        // before it stops; the scope itself stays open for the next start.
        coroutineContext.cancelChildren()
        super.onStop()
    }
}
