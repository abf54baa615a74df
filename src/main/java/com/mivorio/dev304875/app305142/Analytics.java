/*
 * Screens call these static methods for events and screen views. Each forwards to the
 * AnalyticsTracker singleton unless this class's own flag is off, and init must run first for
 * anything to be sent.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.content.Context;

/**
 * Static facade over AnalyticsTracker. AnalyticsTracker's own switch is private, so the enabled value set here
 * is kept here and only gates the calls made through this class.
 */
final class Analytics {

    /**
     * Starts true, so calls pass through until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    private Analytics() {
    }

    static void init(Context context) {
        AnalyticsTracker.getInstance().initialize(context);
    }

    static void setEnabled(Context context, boolean enabled) {
        Analytics.enabled = enabled;
    }

    static void trackEvent(String category, String action, String label) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
        }
    }

    static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    static void logEvent(String category, String action) {
        // A null label is replaced with the package name later, in AnalyticsTracker.trackEvent.
        trackEvent(category, action, null);
    }

    static void startSession(Activity activity, String screenName) {
        if (enabled) {
            AnalyticsTracker.getInstance().trackScreen(screenName);
        }
    }

    static void endSession(Activity activity) {
    }
}
