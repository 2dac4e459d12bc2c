/*
 * Wraps UserManager: serialOf and userFromSerial convert between a user handle and its serial
 * number. userFromSerial returns null for a serial that belongs to no user.
 */
package dralalio.launcher.core

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import common.UserSerialResolver

class LauncherUser(val handle: UserHandle, val id: Long)

// Turns user handles into the serials the database stores, and back.
class UserRegistry(context: Context) : UserSerialResolver {
    private val userManager = context.getSystemService(UserManager::class.java)

    override fun serialOf(user: UserHandle): Long = userManager.getSerialNumberForUser(user)

    fun userFromSerial(serial: Long): UserHandle? = userManager.getUserForSerialNumber(serial)

    /**
     * Computed once at construction, after userManager, which serialOf needs, so this property
     * must stay below it.
     */
    val current = LauncherUser(Process.myUserHandle(), serialOf(Process.myUserHandle()))
}
