/*
 * Service connection that attaches Radio44523 to the audio service and reconciles playlists. On
 * connect it takes the service from the binder, marks it bound, refreshes progress and shows the
 * paused state if needed. It then either pushes the activity's playlist to an empty service or
 * adopts the service's playlist when both are the same. On disconnect only the bound flag is
 * cleared, and the audioService reference is kept.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceRebindConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // The binder must be a CacheBinder; any other binder type throws ClassCastException here.
        this.radio.audioService = (AudioService) ((CacheBinder) service).getService();

        this.radio.serviceBound = true;
        this.radio.updateProgress();
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist()) {
            if (this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                this.radio.showPausedState();
            }
        }

        // If the playlists differ (not isSameAs), nothing is changed: the service keeps its own
        // playlist and the activity keeps its own.
        if (this.radio.playlist != null && this.radio.audioService != null) {
            // Check for the playlist in the Audio Service
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // No playlist on the service, reset everything
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setInstanceTag(Radio44523.getInstanceTag());
            } else {
                // Playlist on the service, check to see if it should be yanked
                if (this.radio.playlist.isSameAs(servicePlaylist)) {
                    // Yank the playlist off the service and display it
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.applyPlaylist();
                    this.radio.audioService.setInstanceTag(Radio44523.getInstanceTag());
                    // Refresh the list
                    AudioListAdapter adapter = (AudioListAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(this.radio.playlist);
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // audioService is left set, so code must check serviceBound rather than null to know if
        // the service is live.
        this.radio.serviceBound = false;
    }

    AudioServiceRebindConnection(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
