package app.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import com.topjohnwu.superuser.Shell.Config as ShellConfig

/** A job that collects its commands until it is submitted. */
abstract class ShellTask : Shell.Job() {
    protected val commands = ArrayList<String>()

    fun add(vararg commands: String) {
        this.commands.addAll(commands)
    }
}

/** Runs its commands in one process, through `su -c` with root, else through the shell's `-c`. */
class RootShellTask(private val root: Boolean) : ShellTask() {
    override fun submit(callback: Shell.ResultCallback) {
        Shell.EXECUTOR.execute {
            val result = run()
            Handler(Looper.getMainLooper()).post { callback.onResult(result) }
        }
    }

    private fun run(): Shell.Result {
        val script = commands.joinToString("\n")
        if (ShellConfig.verbose) Log.d("Shell", script)
        val builder = ProcessBuilder(if (root) "su" else SH, "-c", script)
        if (ShellConfig.redirectStderr) builder.redirectErrorStream(true) else builder.redirectError(ProcessBuilder.Redirect.DISCARD)
        return try {
            val process = builder.start()
            process.outputStream.close()
            val out = process.inputStream.bufferedReader().readLines()
            Shell.Result(process.waitFor(), out)
        } catch (e: IOException) {
            // The shell itself (su where there is none) did not start, so the job failed.
            Shell.Result(-1, emptyList())
        }
    }
}
