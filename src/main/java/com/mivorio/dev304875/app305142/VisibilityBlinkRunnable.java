package com.mivorio.dev304875.app305142;

import android.view.View;

/**
 * One blink step. Each run flips refreshSuppressed, so repeated runs alternate the time view
 * between visible and invisible. With no view, the flag is left unchanged.
 */
final class VisibilityBlinkRunnable implements Runnable {
    public void run() {
        if (this.radio.timeView != null) {
            if (this.radio.refreshSuppressed) {
                this.radio.timeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeView.setVisibility(View.INVISIBLE);
            }
            this.radio.refreshSuppressed = !this.radio.refreshSuppressed;
        }
    }

    VisibilityBlinkRunnable(Radio44523 view) {
        this.radio = view;
    }

    final Radio44523 radio;
}
