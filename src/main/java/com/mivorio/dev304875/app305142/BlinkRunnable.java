/*
 * One blink step for Radio44519's current-time view: each run shows the view if blinkHidden is
 * set, otherwise hides it, then flips the flag. Repeated posting makes the view blink. With no
 * view, the flag stays as it is.
 */
package com.mivorio.dev304875.app305142;

import android.view.View;

final class BlinkRunnable implements Runnable {
    public void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkHidden = !this.radio.blinkHidden;
        }
    }
    BlinkRunnable(Radio44519 radio) {
        this.radio = radio;
    }
    final Radio44519 radio;
}
