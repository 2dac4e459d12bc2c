/*
 * Keeps one process-wide shell and one lazily made builder, both guarded by the class lock.
 * getShell returns the cached shell if it is still usable. Otherwise it builds one on
 * Shell.EXECUTOR with the loading flag raised, so cacheShell stores a shell passed in during that
 * build. The callback then runs on the given executor, or directly.
 */
package app.core;

import com.topjohnwu.superuser.NoShellException;

import java.util.concurrent.Executor;

public final class ShellCache {
    // set while the main shell is being built, so that cacheShell keeps it
    static boolean loading = false;
    private static Shell cachedShell = null;
    private static ShellBuilder builder = null;

    public static Shell.Job makeBuilder(boolean root, String... commands) {
        ShellTask task = new RootShellTask(root);
        task.add(commands);
        return task;
    }

    static void cacheShell(Shell shell) {
        synchronized (ShellCache.class) {
            if (loading) {
                cachedShell = shell;
            }
        }
    }

    public static void getShell(Executor executor, Shell.GetShellCallback cb) {
        Shell shell = getCachedShell();
        if (shell != null)
            cb.onShell(shell);
        else
            Shell.EXECUTOR.execute(() -> {
                Shell newShell;
                try {
                    // Holding the class lock across the build makes concurrent requests build one
                    // at a time, and cacheShell cannot see loading change midway.
                    synchronized (ShellCache.class) {
                        loading = true;
                        try {
                            newShell = getBuilder().build();
                        } finally {
                            // Reset in finally so cacheShell stops storing shells even after a
                            // failed build.
                            loading = false;
                        }
                    }
                } catch (NoShellException e) {
                    return;
                }
                // With no executor, the callback runs on the Shell.EXECUTOR thread that built the
                // shell.
                if (executor == null)
                    cb.onShell(newShell);
                else
                    executor.execute(() -> cb.onShell(newShell));
            });
    }

    public static Shell getCachedShell() {
        synchronized (ShellCache.class) {
            // a negative status means the shell is no longer usable
            if (cachedShell != null && cachedShell.getStatus() < 0) {
                cachedShell = null;
            }
            return cachedShell;
        }
    }

    public static ShellBuilder getBuilder() {
        synchronized (ShellCache.class) {
            if (builder == null) {
                builder = new ShellBuilder();
            }
            return builder;
        }
    }
}
