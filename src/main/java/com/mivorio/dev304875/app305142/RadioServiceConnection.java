/*
 * Binds the activity to the audio playback service and brings their playlists into line. On
 * connect it stores the service, marks it bound and refreshes the playback display. If the
 * service's playlist is non-empty and matches the activity's, the activity and its list adapter
 * adopt the service's instance. If the service has no playlist or an empty one, the activity's
 * playlist is pushed to it. A non-empty playlist that does not match is left alone on both sides.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {

	RadioServiceConnection(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((CacheBinder)service).getService();
		radio.serviceBound = true;
		radio.refreshPlaybackState();
		// Shows the paused state right away, so a playlist paused earlier is not shown as playing.
		if (radio.audioService != null && radio.isPlayingPlaylist()) {
			if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
				radio.showPausedState();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.isSameAs(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.applyPlaylist();
					// The service is given this activity's instance tag whenever it is handed a
					// playlist to apply.
					radio.audioService.setInstanceTag(Radio44512.getInstanceTag());
					AudioListAdapter adapter = (AudioListAdapter)radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.applyPlaylist();
				radio.audioService.setInstanceTag(Radio44512.getInstanceTag());
			}
		}

	}

	final Radio44512 radio;

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; audioService still refers to the old service.
		radio.serviceBound = false;
	}

}
