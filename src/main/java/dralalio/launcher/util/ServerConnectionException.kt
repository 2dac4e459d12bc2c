/*
 * Open exception that records whether the failed server call may be retried. When no message is
 * given, one is built from the cause's message or from "no cause message".
 */
package dralalio.launcher.util

open class ServerConnectionException(
    private val retryable: Boolean,
    cause: Throwable? = null,
    message: String = "Server connection exception: ${cause?.message ?: "no cause message"}"
) : Exception(message, cause) {
    val isRetryable
        get() = retryable
}
