/*
 * Scrolls the given scroll view to vertical offset trackInfoScrollY, horizontal 0. The offset is
 * read from Radio44519 when the runnable runs, not when it is built.
 */
package com.mivorio.dev304875.app305142;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    public void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    ScrollToRunnable(Radio44519 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    final Radio44519 radio;
    final ScrollView scrollView;
}
