/*
 * Holds an init hook for each screen's onCreate that does nothing, so calling it has no effect.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Per-screen setup called from onCreate; the screens need none.
 */
final class ActivityHelper {

    private ActivityHelper() {
    }

    static void init(Activity activity) {
    }
}
