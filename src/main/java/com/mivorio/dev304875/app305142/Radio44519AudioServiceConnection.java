/*
 * Android calls onServiceConnected once a bind succeeds, and the callback writes the service and
 * the bound flag straight into the Radio44519 held in radio, where the screen reads them later.
 * The playlist step runs after the UI refresh and only when both sides exist.
 * onServiceDisconnected touches nothing but the flag.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio service binding callback. It stores the service, refreshes the playback UI, then settles
 * which playlist the service and this screen share.
 */
final class Radio44519AudioServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a CacheBinder. Any other type throws ClassCastException here.
        this.radio.audioService = (AudioService) ((CacheBinder) service).getService();
        // Both fields are set before updatePlaybackUi runs, so the refresh works against the newly
        // bound service.
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // The null check covers getService returning null; the paused view appears only when a
        // playlist is playing and the service reports Paused.
        if ((this.radio.audioService != null) && this.radio.isPlayingPlaylist() && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
            this.radio.showPausedState();
        }
        // With no playlist on the screen, the service's playlist is left as it is.
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist currentPlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty playlist on the service is replaced by this screen's playlist.
            if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
                // No playlist on the service, reset everything
                this.radio.audioService.setPlaylist(this.radio.playlist);
                // applyPlaylist runs only after setPlaylist has handed over the screen's playlist.
                this.radio.audioService.applyPlaylist();
                this.radio.audioService.setInstanceTag(Radio44519.getInstanceTag());
            } else {
                // Playlist on the service, check to see if it should be yanked
                if (this.radio.playlist.isSameAs(currentPlaylist)) {
                    // Yank the playlist off the service and display it
                    this.radio.playlist = currentPlaylist;
                    // The screen now holds the service's own playlist object, so both share one
                    // instance; when isSameAs is false neither side changes.
                    this.radio.audioService.applyPlaylist();
                    this.radio.audioService.setInstanceTag(Radio44519.getInstanceTag());
                    // Refresh the list
                    AudioListAdapter adapter = (AudioListAdapter) this.radio.getListAdapter();
                    // With no adapter, only the playlist field is updated.
                    if (adapter != null) {
                        adapter.setPlaylist(this.radio.playlist);
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        // Only the bound flag is cleared. audioService still refers to the old service.
        this.radio.serviceBound = false;
    }

    Radio44519AudioServiceConnection(Radio44519 radio) {
        this.radio = radio;
    }

    /**
     * The screen whose fields this callback writes.
     */
    final Radio44519 radio;
}
