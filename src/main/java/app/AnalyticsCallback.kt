package app

// Receives the user's answer to the analytics dialog: true to send usage statistics.
fun interface AnalyticsCallback {
    fun onChoice(enabled: Boolean)
}
