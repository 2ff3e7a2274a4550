/*
 * Logs any uncaught exception to ErrorLogger, then passes it on to the handler that was the
 * default when this one was built.
 */
package unnamed;

import android.content.Context;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // The handler is captured here, so this object must be built before it is installed as the
        // default. Built afterwards, previous would be itself and the call would recurse.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        ErrorLogger.logError("Crash in " + thread.getName(), e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
