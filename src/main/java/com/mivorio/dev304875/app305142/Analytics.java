package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.content.Context;

/**
 * Static facade over Analytics2. Analytics2's own switch is private, so the enabled value set here
 * is kept here and only gates the calls made through this class.
 */
final class Analytics {

    private static boolean enabled = true;

    private Analytics() {
    }

    static void init(Context context) {
        Analytics2.getInstance().initialize(context);
    }

    static void setEnabled(Context context, boolean enabled) {
        Analytics.enabled = enabled;
    }

    static void trackEvent(String category, String action, String label) {
        if (enabled) {
            Analytics2.getInstance().trackEvent(category, action, label, null);
        }
    }

    static void logEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    static void logEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    static void startSession(Activity activity, String screenName) {
        if (enabled) {
            Analytics2.getInstance().trackScreen(screenName);
        }
    }

    static void endSession(Activity activity) {
    }
}
