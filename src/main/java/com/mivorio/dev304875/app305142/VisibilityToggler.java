package com.mivorio.dev304875.app305142;

import android.view.View;

final class VisibilityToggler implements Runnable {

	VisibilityToggler(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.startupDone) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Each run inverts startupDone, so repeated runs alternate the view between visible
			// and invisible.
			radio.startupDone = !radio.startupDone;
		}
	}

	final Radio44512 radio;

}
