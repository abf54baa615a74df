package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the shrunk analytics SDK's crash reporter: reports nothing and hands every uncaught
 * exception to the handler it wraps.
 */
public class s implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler wrapped;

    /**
     * The tracker, dispatcher and context are ignored, so nothing is reported here; the analytics
     * SDK's crash reporter sends the exception through its tracker and dispatches before passing
     * it on to the wrapped handler.
     */
    public s(bn tracker, v dispatcher, Thread.UncaughtExceptionHandler wrapped, Context context) {
        this.wrapped = wrapped;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (wrapped != null) {
            wrapped.uncaughtException(thread, throwable);
        }
    }
}
