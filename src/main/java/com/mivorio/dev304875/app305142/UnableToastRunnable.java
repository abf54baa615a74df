/*
 * Removes loading dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev304875.app305142;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {

	UnableToastRunnable(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Radio44512 radio;

}
