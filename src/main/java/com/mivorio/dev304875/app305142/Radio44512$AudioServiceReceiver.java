/*
 * Turns playback broadcasts from the audio service into screen updates on the Radio44512 activity
 * it was built with. Every broadcast is ignored unless the activity's playlist matches the one the
 * service plays, so playing another list never touches this screen. State changes toggle the play
 * and pause buttons, reset or refresh the seek bar and time text, and stop or start the activity's
 * periodic timer. Position changes move the seek bar and time text, while now-playing text and
 * error messages replace the track title. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio44512$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose package-private fields, such as seekBar, currentTimeView and
	 * periodicTimer, this receiver reads and writes directly.
	 */
	final Radio44512 activity;
	
	public Radio44512$AudioServiceReceiver(Radio44512 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// True only when the service exists and its playlist matches the activity's playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED".equals(action)) {
				// Update play/pause
				String state = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.STATE");
				intent.getIntExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the name of a PlaybackState constant, because valueOf
				// throws on a null or unknown name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				switch (playbackState) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						// The timer runs a VisibilityToggler. Stopping it and forcing the time
						// view visible ends any paused-state toggling before the new track starts.
						if (activity.periodicTimer != null && activity.currentTimeView != null) {
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
					}
					break;
					case Stopped: {
						// onStop clears seekBar, so it is looked up again by id before it is
						// reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");

						activity.updatePlayPauseButtons(false);

						if (activity.periodicTimer != null && activity.currentTimeView != null) {
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when it shows real text; the no-track
						// placeholder stays as it is.
						if (activity.statusText != null && !activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
					case Playing: {
						// Reloads the duration and position from the service and posts the
						// one-second time updater.
						activity.refreshPlaybackState();
						activity.updatePlayPauseButtons(true);
						if (activity.periodicTimer != null && activity.currentTimeView != null) {
							activity.periodicTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
					case Paused: {
						activity.updatePlayPauseButtons(false);
						// A pause starts the timer, which keeps toggling the time view until a
						// later Preparing, Playing or Stopped broadcast stops it.
						if (activity.periodicTimer != null) {
							activity.periodicTimer.start();
						}
					}
					break;
					default: break;
				}
				
				// Every state change redraws the rows so the list reflects the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED".equals(action)) {
				// The SEEK_POSITION extra defaults to 0. It sets both the bar and the formatted
				// time text; without a seek bar, only the text changes.
				if (activity.seekBar != null) {
					int currentTime = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentTime);
	
					activity.setCurrentTimeText(TimeFormatter.format(currentTime));
				} else {
					int currentTime = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(currentTime));
				}
			} else if ("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text is
				// blanked when the service is stopped and a title other than the placeholder is
				// already shown.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					boolean stopped = activity.audioService.getPlaybackState() == PlaybackState.Stopped; 
					boolean titleShown = activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)); 
					if (stopped && titleShown) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev304875.app305142.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev304875.app305142.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
