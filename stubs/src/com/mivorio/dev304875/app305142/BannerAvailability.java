package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Stand-in for the ad service's banner check: no banner is ever available.
 */
final class BannerAvailability {

    private BannerAvailability() {
    }

    static boolean isAvailable(Activity activity) {
        return false;
    }
}
