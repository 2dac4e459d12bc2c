package app.core

import com.topjohnwu.superuser.NoShellException
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// Android's shell; where there is none (a desktop JVM) the sh on PATH.
internal val SH = if (File("/system/bin/sh").exists()) "/system/bin/sh" else "sh"

/** A started shell process; its status turns negative once the process has ended. */
class Shell internal constructor(private val process: Process) {
    val status: Int get() = if (process.isAlive) 0 else -1

    /** Commands submitted together; the callback gets their result on the main thread. */
    abstract class Job {
        abstract fun submit(callback: ResultCallback)
    }

    fun interface ResultCallback {
        fun onResult(result: Result)
    }

    fun interface GetShellCallback {
        fun onShell(shell: Shell)
    }

    /** A job's exit code and output lines; exit code 0 is success. */
    class Result(val code: Int, val out: List<String>) {
        val isSuccess get() = code == 0
    }

    companion object {
        @JvmField
        val EXECUTOR: Executor = Executors.newCachedThreadPool { Thread(it, "shell").apply { isDaemon = true } }
    }
}

class ShellBuilder {
    @Throws(NoShellException::class)
    fun build(): Shell {
        val process = try {
            ProcessBuilder(SH).start()
        } catch (e: IOException) {
            throw NoShellException("Unable to start $SH", e)
        }
        return Shell(process).also { ShellCache.cacheShell(it) }
    }
}
