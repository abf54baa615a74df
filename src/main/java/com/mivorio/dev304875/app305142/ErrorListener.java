/*
 * Reacts to a stream status lookup by reporting an error, or by restarting the stream when no
 * recovery was attempted yet.
 */
package com.mivorio.dev304875.app305142;

final class ErrorListener implements StreamEventListener {
    final AudioService service;

    ErrorListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStatusLoaded(ShoutcastStatus stream) {
        if (stream == null || stream == ShoutcastStatus.empty()) {
            this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
        } else if (!stream.isOnline()) {
            this.service.reportError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if (this.service.recoveryAttempted) {
            this.service.reportError(this.service.getString(R.string.error_accessing_audio_file));
        } else {
            // Reached only for an online status with no prior recovery: a tick is posted in 100
            // ms, focus is given up and the state set to Stopped before restartStream runs.
            this.service.handler.postDelayed(this.service.tickRunnable, 100);
            this.service.audioFocus.abandonFocus();
            this.service.state = PlaybackState.Stopped;
            this.service.restartStream();
        }
    }
}
