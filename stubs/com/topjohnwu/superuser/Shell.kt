// Stands in for libsu (com.topjohnwu.superuser), a library no registry here serves: its Shell
// entry points and NoShellException. It is the launcher's own shell (app.core.Shell): a command
// runs through a process and reports success by its exit status.
package com.topjohnwu.superuser

import app.core.ShellCache

// Thrown when no shell process can be started.
class NoShellException(message: String, cause: Throwable?) : RuntimeException(message, cause)

object Shell {
    const val FLAG_REDIRECT_STDERR = 8

    object Config {
        // Read by the jobs as they start their processes.
        internal var redirectStderr = false
        internal var verbose = false

        fun setFlags(flags: Int) {
            redirectStderr = flags and FLAG_REDIRECT_STDERR != 0
        }

        fun verboseLogging(verbose: Boolean) {
            this.verbose = verbose
        }
    }

    // A job of the given commands, run without root.
    fun cmd(vararg commands: String): app.core.Shell.Job = ShellCache.makeBuilder(false, *commands)
}
