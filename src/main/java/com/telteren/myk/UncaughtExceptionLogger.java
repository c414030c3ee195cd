/*
 * Default uncaught exception handler that logs the throwable through Timber and then passes the
 * thread and throwable to the handler it wrapped, if there is one, so the earlier behaviour still
 * runs after logging.
 */
package com.telteren.myk;

import timber.log.Timber;

public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler originalHandler;

    public UncaughtExceptionLogger(Thread.UncaughtExceptionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Timber.i(e);

        if (originalHandler != null) {
            originalHandler.uncaughtException(t, e);
        }
    }
}
