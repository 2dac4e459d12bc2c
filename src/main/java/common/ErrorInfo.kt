package common

/** What went wrong, carried by a PVException next to its code. */
data class ErrorInfo(val reason: String)
