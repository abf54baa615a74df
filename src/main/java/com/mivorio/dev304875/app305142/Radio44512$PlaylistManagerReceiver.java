/*
 * Applies results from Radio44512_PlaylistManager to the Radio44512 activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat off and the stored shuffle order, is
 * synced with the player and shown in the list. It is handed to the audio service for playback
 * only when the service had no playlist or was playing a matching one. A load that found nothing
 * triggers an expansion, and a finished or failed expansion hides the refresh progress.
 */
package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44512$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio44512 activity;
	
	public Radio44512$PlaylistManagerReceiver(Radio44512 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// autoplay is decided before the activity's playlist is replaced, because the match test
		// compares the service's playlist with the old one.
		boolean autoplay = false;
		String action = intent.getAction();
		if ("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { 
			// Hand the new playlist to the player if it has none or plays the current one
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(activity.playlist)) {
					autoplay = true;
				}
			}
			
			// Repeat is reset to OFF on every new playlist, while the shuffle order comes from the
			// stored preference through getPlaylistOrder.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistOrder();

			Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
			// A broadcast without the PLAYLIST extra changes nothing and leaves the current list
			// on screen.
			if (loadedPlaylist != null) {
				// Associate new playlist
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Copies the service's current track position and playback state onto the new list
				// before the adapter shows it.
				activity.syncPlaylistWithPlayer(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				// Save latest playlist 
				activity.savePlaylist();
				
				if (autoplay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				
				// Updates the buttons, seek bar and time for the new list. A paused service then
				// restarts the periodic timer, as a Paused state broadcast would.
				activity.refreshPlaybackState();
				
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
							if (activity.periodicTimer != null) {
								activity.periodicTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There was nothing saved to load, so the playlist is built afresh by expansion; the
			// result returns as PLAYLIST_EXPANDED or as ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist to the player if it has none or plays the current one
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(activity.playlist)) {
					autoplay = true;
				}
			}
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistOrder();

			// Get expanded playlist
			Playlist expandedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null) {
				// Associate new playlist
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithPlayer(activity.playlist);
				activity.updateListAdapter(activity.getListView());

				// Unlike the load branch, this branch does not save, because expandPlaylist asks
				// the manager to save after expanding.
				if (autoplay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The progress is hidden even when the expanded playlist extra is missing.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING has
				// an effect here, and it ends the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING: {
						activity.hideRefreshProgress();
						break;
					}
					default: break;
				}
			}
		}
	}
}
