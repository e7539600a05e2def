package de.cyrinix.cdjandroid2;

import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was set before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CDJ", "Uncaught exception in " + thread.getName(), ex);
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }
}
