/*
 * Animation listener for a banner's slide-out. Only the end callback acts, setting the view GONE
 * so that it no longer takes layout space once it has slid away.
 */
package com.mivorio.dev304875.app305142;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once its slide-out animation has ended.
 */
final class SlideOutListener implements Animation.AnimationListener {

    private final View view;

    SlideOutListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
