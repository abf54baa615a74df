package com.google.analytics.tracking.android;

/**
 * Stand-in for the shrunk analytics SDK's dispatcher: holds nothing to dispatch.
 */
public class v {

    private static final v instance = new v();

    public static v a() {
        return instance;
    }

    /** Dispatch period in seconds. */
    public void a(int seconds) {
    }

    /** Dispatch now. */
    public void c() {
    }
}
