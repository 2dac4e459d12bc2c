package common

/** An activity as stored: its component and the serial number of its user. */
data class ResolvedActivity(val packageName: String, val className: String, val userSerial: Long)
