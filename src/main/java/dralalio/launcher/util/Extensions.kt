package dralalio.launcher.util

import android.content.Intent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

fun Intent.addNewTaskFlag(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

// The dispatcher for blocking lookups, off the caller's (main) thread.
fun Dispatchers.eARaL7b3z5z8ZLnxbVk(): CoroutineDispatcher = IO

fun Collection<String>.containsAny(other: Collection<String>) = other.any { it in this }
