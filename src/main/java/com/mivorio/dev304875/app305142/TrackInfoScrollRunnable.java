/*
 * The offset is read from Radio44523 when the runnable runs, not when it is built, so whatever
 * trackInfoScrollY holds at that moment is applied to the captured scroll view.
 */
package com.mivorio.dev304875.app305142;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of the track info dialog. The horizontal offset is always 0.
 */
final class TrackInfoScrollRunnable implements Runnable {
    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    TrackInfoScrollRunnable(Radio44523 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    final Radio44523 radio;
    final ScrollView scrollView;
}
