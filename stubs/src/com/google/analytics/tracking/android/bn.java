package com.google.analytics.tracking.android;

/**
 * Stand-in for the shrunk analytics SDK's tracker: every call is accepted and nothing is sent.
 */
public class bn {

    /** Anonymize IP. */
    public void a(boolean anonymize) {
    }

    /** App version. */
    public void b(String version) {
    }

    /** Event: category, action, label, value. */
    public void a(String category, String action, String label, Long value) {
    }

    /** Screen view. */
    public void c(String screenName) {
    }
}
