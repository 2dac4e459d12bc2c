/*
 * Exception carrying a numeric code and an ErrorInfo, with a message built from the code and the
 * cause's message.
 */
package dralalio.launcher.util

import common.ErrorInfo

class PVException(
    private val code: Int,
    private val errorInfo: ErrorInfo,
    cause: Throwable?
) : Exception("Error code $code" + if (cause?.message == null) ": No message attached." else ": ${cause?.message}", cause) {
    val info
        get() = errorInfo

    val errorCode: Int
        get() = code

    /**
     * Only the six listed codes count as transient, and 0 is not among them.
     */
    val isTransientError
        get() = code in arrayOf(7, 4, 2, 3, 9, 10)

    val isSuccessCode
        get() = code == 0
}
