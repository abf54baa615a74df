package com.mivorio.dev304875.app305142;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info dialog. The horizontal offset is always 0.
 */
final class ScrollToEndRunnable implements Runnable {
    @Override
    public void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }

    ScrollToEndRunnable(Radio44523 view, ScrollView scrollView) {
        this.radio = view;
        this.view = scrollView;
    }

    final Radio44523 radio;
    final ScrollView view;
}
