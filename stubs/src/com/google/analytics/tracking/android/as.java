package com.google.analytics.tracking.android;

/**
 * Stand-in for the shrunk analytics SDK's opt-out listener interface.
 */
public interface as {

    /** Called with the new opt-out value. */
    void a(boolean optOut);
}
