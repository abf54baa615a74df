/*
 * Keeps the playback clock of a Radio44523 screen moving. Each run reads the position from the
 * screen's audioService, writes it to the seek bar if there is one and always to the time text. It
 * then schedules the screen's progressUpdater again, on the seek bar or else on timeView. The loop
 * ends once the service reports it is not playing, or once audioService is null.
 */
package com.mivorio.dev304875.app305142;

/**
 * Redraws the seek bar and the time text from the service's position, then reposts itself every
 * 1000 ms while playing. A position of -1 shows "0:00".
 */
final class ProgressRunnable implements Runnable {
    @Override
    public void run() {
        // With no service nothing is drawn and nothing is reposted, so the loop stops here.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int currentPosition = this.radio.audioService.getCurrentPosition();
                this.radio.seekBar.setProgress(currentPosition);
                if (currentPosition != -1) {
                    this.radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Reposts the runnable held in radio.progressUpdater, not this instance, so
                    // replacing that field changes what runs next.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text is refreshed, and timeView carries the
                // repost instead.
                int currentPosition = this.radio.audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    this.radio.setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }

    ProgressRunnable(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
