package com.mivorio.dev304875.app305142;

final class ProgressUpdater implements Runnable {

	ProgressUpdater(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentSeconds = radio.audioService.getCurrentPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if (currentSeconds != -1) {
					radio.seekBar.setProgress(currentSeconds);
					radio.setCurrentTimeText(TimeFormatter.format(currentSeconds));
				}
				else {
					radio.seekBar.setProgress(currentSeconds);
					radio.setCurrentTimeText("0:00");
				}
				// Reposts itself every 1000 ms only while playing, so it stops when playback stops
				// and must be posted again to resume.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			}
			else {
				Radio44512.getLogTag();
				int currentSeconds = radio.audioService.getCurrentPosition();
				if (currentSeconds != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(currentSeconds));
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
