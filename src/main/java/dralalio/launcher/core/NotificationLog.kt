/*
 * Keeps posted notification texts in arrival order; latestSnapshot returns the last one added, or
 * null while the log is empty.
 */
package dralalio.launcher.core

class NotificationLog {
    class Snapshot(private val text: String) {
        fun text() = text
    }

    private val snapshots = ArrayList<Snapshot>()

    fun add(text: String) {
        snapshots.add(Snapshot(text))
    }

    fun latestSnapshot(): Snapshot? = snapshots.lastOrNull()
}
