/*
 * Refreshes the playback position display and reschedules itself once a second while the service
 * reports playing. It posts on the seek bar when one exists, and otherwise on the current-time
 * view. It stops rescheduling once playback stops, so another post is needed to restart it.
 */
package com.mivorio.dev304875.app305142;

final class ProgressUpdater implements Runnable {

	ProgressUpdater(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPosition = radio.audioService.getCurrentPosition();
				// A position of -1 shows "0:00"; the seek bar still receives -1 as its progress.
				if (currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					radio.seekBar.setProgress(currentPosition);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					// Posting radio.timeUpdater, not this instance, means the loop continues only
					// if that field refers to this runnable.
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			}
			else {
				int currentPosition = radio.audioService.getCurrentPosition();
				if (currentPosition != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}

	final Radio44512 radio;

}
