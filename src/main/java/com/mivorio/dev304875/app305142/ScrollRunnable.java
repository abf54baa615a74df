/*
 * Scrolls the given view back to the vertical position stored in trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.mivorio.dev304875.app305142;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	ScrollRunnable(Radio44512 parent, ScrollView view) {
		this.radio = parent;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio44512 radio;
	final ScrollView view;

}
