/*
 * When a track-info dialog button is clicked, clears the flag that records the dialog as showing.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class RadioClickListener implements DialogInterface.OnClickListener {

	RadioClickListener(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	final Radio44512 radio;

}
