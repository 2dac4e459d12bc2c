package common

import android.os.UserHandle

/** Turns a user into the serial number that stays stable across reboots. */
interface UserSerialResolver {
    fun serialOf(user: UserHandle): Long
}
