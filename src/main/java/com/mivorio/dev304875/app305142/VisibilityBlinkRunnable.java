package com.mivorio.dev304875.app305142;

import android.view.View;

/**
 * One blink step. Each run flips timeViewHidden, so repeated runs alternate the time view
 * between visible and invisible. With no view, the flag is left unchanged.
 */
final class VisibilityBlinkRunnable implements Runnable {
    public void run() {
        if (this.radio.timeView != null) {
            if (this.radio.timeViewHidden) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            this.radio.timeViewHidden = !this.radio.timeViewHidden;
        }
    }

    VisibilityBlinkRunnable(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
