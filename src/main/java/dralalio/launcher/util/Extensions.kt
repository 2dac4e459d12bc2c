/*
 * Extensions that add the new-task flag to an intent and test whether two string collections
 * overlap.
 */
package dralalio.launcher.util

import android.content.Intent

fun Intent.addNewTaskFlag(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * Returns false whenever other is empty.
 */
fun Collection<String>.containsAny(other: Collection<String>) = other.any { it in this }
