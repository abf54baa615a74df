/*
 * When the track-info dialog is cancelled, clears the flag that records it as showing.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {

	RadioCancelListener(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio44512 radio;

}
