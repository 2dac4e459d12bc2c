package app.core;

import android.util.Log;

/** Writes the launcher's messages to the Android log under one tag. */
public final class Logger {
    private static final Logger LOGGER = new Logger("Launcher");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
