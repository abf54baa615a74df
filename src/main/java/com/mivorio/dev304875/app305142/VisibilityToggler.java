package com.mivorio.dev304875.app305142;

import android.view.View;

final class VisibilityToggler implements Runnable {

	VisibilityToggler(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.showTimeNext) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Each run inverts showTimeNext, so repeated runs alternate the view between visible
			// and invisible.
			radio.showTimeNext = !radio.showTimeNext;
		}
	}

	final Radio44512 radio;

}
