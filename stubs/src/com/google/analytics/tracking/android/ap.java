package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the shrunk analytics SDK's entry point (the tracker factory). Hands out trackers that
 * send nothing; the opt-out flag is kept and passed to the listener.
 */
public class ap {

    private static ap instance;
    private as listener;

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** Tracker for the given property id. */
    public bn a(String trackingId) {
        return new bn();
    }

    /** Opt-out listener. */
    public void a(as listener) {
        this.listener = listener;
    }

    /** Sets opt-out. */
    public void b(boolean optOut) {
        if (listener != null) {
            listener.a(optOut);
        }
    }
}
