/*
 * Static forwarders, never instantiated, that the screens call from their lifecycle callbacks; the
 * class holds no state of its own. Stop is the one step that reaches AdFallbackManager without an
 * activity, so the code there receives null.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Screen lifecycle steps handed on to the ad slots. Only start, stop and destroy reach
 * AdFallbackManager; the other steps have nothing to do.
 */
final class LifecycleHelper {

    private LifecycleHelper() {
    }

    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
        AdFallbackManager.onActivityStart(activity);
    }

    static void restarted() {
    }

    static void onResume(Activity activity) {
    }

    static void beforePause() {
    }

    static void onPause(Activity activity) {
    }

    /**
     * No activity is at hand at either call site, so the slots get null.
     */
    static void afterStop() {
        AdFallbackManager.onActivityStop(null);
    }

    static void onDestroy(Activity activity) {
        AdFallbackManager.onActivityDestroy(activity);
    }

    static void onBackPressed(Activity activity) {
    }
}
