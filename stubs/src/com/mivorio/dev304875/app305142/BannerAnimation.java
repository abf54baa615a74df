package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Stand-in for the ad service's animation switch: banners never slide out.
 */
final class BannerAnimation {

    private BannerAnimation() {
    }

    static boolean isEnabled(Activity activity) {
        return false;
    }
}
