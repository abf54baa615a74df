/*
 * One tick of the playback position display. It reads the audio service's position, updates the
 * seek bar when there is one and always updates the time text. While the service is playing it
 * posts radio.timeUpdater again after 1000 ms, so ticks stop once playback stops. It does nothing
 * without an audio service.
 */
package com.mivorio.dev304875.app305142;

final class ProgressUpdateRunnable implements Runnable {
    @Override
    public void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getCurrentPosition();
                // -1 means no position: the bar gets -1 as is, and the text shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
            } else {
                int position = this.radio.audioService.getCurrentPosition();
                if (position != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
                }
            }
        }
    }
    ProgressUpdateRunnable(Radio44519 radio) {
        this.radio = radio;
    }
    final Radio44519 radio;
}
