/*
 * When the track-info loading dialog is cancelled, stops the running fetch task, ends the loading
 * state, drops the task and removes dialog 3. It does nothing when no task is held.
 */
package com.mivorio.dev304875.app305142;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {

	LoadingCancelListener(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// The true argument allows the fetch thread to be interrupted.
			radio.trackInfoTask.cancel(true);
			radio.onTrackInfoLoadEnded();
			radio.clearTrackInfoTask();
			radio.removeDialog(3);
		}
	}

	final Radio44512 radio;

}
