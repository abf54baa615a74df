/*
 * Shows a radio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, drives AudioService through start-service intents and mirrors its broadcasts. onCreate
 * builds the playlist from resource arrays or, when it is expandable, asks
 * Radio44512_PlaylistManager to load it, with the results returning through the playlist receiver.
 * onStart binds the audio and cache services and registers three receivers; onStop saves, unbinds
 * and unregisters them. Whether this screen controls playback is decided by matching its playlist
 * against the service's playlist. Row menus, options and track-info dialogs shift list positions
 * by positionOffset.
 */
package com.mivorio.dev304875.app305142;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio44512 extends SherlockListActivity implements View.OnClickListener {
		
	private PlaybackMode playbackSource = PlaybackMode.STREAM;
	
	/**
	 * Package-private so the receivers can reset it. onStop nulls it, and several methods look it
	 * up again by id before using it.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Holds the last text passed to setTrackTitle even when no title view exists. It is saved
	 * under StatusText, and the receivers compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * This screen's playlist. It can be null until the playlist manager answers, so nearly every
	 * use checks it first.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	
	AudioService audioService;
	/**
	 * When this is null, the download and delete actions fall back to start-service intents
	 * addressed to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Runs a VisibilityToggler for this activity. It is started on pause and stopped whenever
	 * playback prepares, plays or stops.
	 */
	RepeatingTask periodicTimer = new RepeatingTask(new VisibilityToggler(this));
	private Parcelable listState;
	/**
	 * -1 means no theme loaded yet; onCreate fills it once from ActionBarHelper.loadThemeId.
	 */
	int themeId = -1;
	boolean pendingAutoplay;
	private Toast toast = null;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState only while the
	 * dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	AudioItem trackInfoItem;
	/**
	 * The running metadata, stream or remote lookup, kept so onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;
	boolean showTimeNext = false;
	/**
	 * Decides whether the options menu keeps the refresh item. It is true for expandable playlists
	 * and saved across recreation.
	 */
	private boolean needsRefresh;
	/**
	 * Records a progress request made before the menu, and therefore refreshMenuItem, existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean showProgressWhenReady;
	private boolean playlistExpandable;
	private CacheSyncTask playlistTask;
	/**
	 * Added to each adapter position before indexing the playlist. It is never assigned in this
	 * class, so it stays 0 and row 4 is playlist index 4.
	 */
	private int positionOffset;
	
	private boolean configChanging;
	
	private Radio44512$PlaylistManagerReceiver playlistReceiver;
	
	private Radio44512$AudioServiceReceiver audioReceiver;
	private Radio44512$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Posts error and toast runnables from onPrepareDialog, so they run after dialog preparation
	 * returns instead of inside it.
	 */
	private final Handler mainHandler = new Handler();
	
	/**
	 * onStop unbinds the audio connection only when serviceBound is true, and no method in this
	 * class sets it true. serviceStarting keeps onStart from binding again while a bind is
	 * pending.
	 */
	boolean serviceBound = false;
	private boolean serviceStarting = false;
	private ServiceConnection audioConnection = new RadioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * These three flags gate the ringtone, notification and alarm menu entries and their handlers.
	 * They are never changed in this class, so those entries stay hidden.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	/**
	 * refreshPlaybackState posts this with a one-second delay on the time view while the service
	 * is playing.
	 */
	Runnable timeUpdater = new ProgressUpdater(this);
	private boolean shareEnabled = true;
	private MenuItem refreshMenuItem;
	/**
	 * Never set true in this class, so onCreateOptionsMenu always removes the share action item;
	 * the share option and context entry use createShareIntent instead.
	 */
	private boolean shareActionEnabled = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the transport and mode controls. Play hands this playlist to the service and starts
	 * it at the playlist's current position. Pause and stop only send the matching action to the
	 * service. Previous and next go to the service when it plays this playlist; otherwise they
	 * move the local position and redraw the list, or show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is set and applied before the play intent, so the service
					// starts this screen's list rather than whatever it held.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();

					Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With a null playlist, index 0 is sent.
					int startPosition = playlist != null ? playlist.getCurrentPosition() : 0;
					audioIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", startPosition);
					audioIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
					
					this.startService(audioIntent);
					
					Analytics.trackEvent("Radio", "Play", "Radio44512");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(audioIntent);
					
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(audioIntent);
				}
			} else if (id == R.id.prev) {
				// Prev
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist already proves audioService is non-null on this branch.
					Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(audioIntent);
					
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}
			} else if (id == R.id.next) {
				// Next
				if (isPlayingPlaylist()) {
					Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(audioIntent);					
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders: SEQUENTIAL switches to SHUFFLE, and any other
				// mode switches back to SEQUENTIAL.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					// Shuffle On
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					// Shuffle Off
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode comes from the playlist first, then the service, else
				// OFF. It cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
				// OFF.
				RepeatMode currentRepeat = playlist != null ? playlist.getRepeatMode() : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (currentRepeat) {
					case OFF:
						// Repeat One
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						// Repeat All
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						// Repeat Off
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default: break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu adds each item with the row as its item id and the action as its group
	 * id, so the id gives the row and the group picks the case. An id equal to INVALID_POSITION
	 * goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		
		int position = menuItem.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			handled = true;
			// Turns the row into a playlist index; with positionOffset at 0, row 7 is track 7.
			position += positionOffset;
			int groupId = menuItem.getGroupId();
			switch (groupId) {
				case 1: // Ringtone
					if (ringtoneAllowed) {
						setTrackAs(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification Sound
					if (notificationAllowed) {
						setTrackAs(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm Sound
					if (alarmAllowed) {
						setTrackAs(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: { // Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(position);
							if (item != null) {
								String text = getTrackDescription(item);
								// A track with neither a title nor a URI gives an empty
								// description, so the share text falls back to listening to the
								// action bar title.
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
	
						if (shareIntent != null) {
							startActivity(shareIntent);
						}	
					}
					}
					break;
				case 6: // Track Info
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							item.getSource().isLiveStream();
							trackInfoItem = item;
							showDialog(3);
						}
					}
					
					break;
				case 11: // Download & Play
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);							
						// Live streams and items that cannot be downloaded are skipped. With the
						// cache service bound, the download starts directly; otherwise a DOWNLOAD
						// intent carries the same URI and autoplay flag to the service.
						if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", true);
								startService(intent);
							}
							
							Analytics.trackEvent("Radio", "Play", "Radio44512");
						}	
					}
					break;
				case 12: // Download
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);							
						if (item != null && item.isDownloadable() && !item.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", false);
								startService(intent);
							}
						}	
					}
					break;
				case 13: // Pin
					// Needs both a playlist and a bound cache service, and cancels any download of
					// the item's URI. Without the service, nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(position);							
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}	
					}
					break;
				case 14: // Play
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio44512");
					break;
				case 15: // Play
					playTrack(position);
					Analytics.trackEvent("Radio", "Play", "Radio44512");

					break;
				case 16: // Pause
					if (audioService != null && playlist != null) {
						// Acts only when this screen's playlist is the one playing and the row is
						// its current track. autoResume is switched off before the action is sent.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(position)) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							this.startService(audioIntent);
						
						}
						
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(position)) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);
							Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(audioIntent);
						}
					}
					break;
				case 18: // Remove
					if (audioService != null && playlist != null) {
						boolean refresh = false;
						// The playing track is first released by the service. In either case, the
						// cache entry under the item's key is set to 0 and the list is redrawn.
						// For a row that is not current, nothing changes without a cache service.
						if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(position))) {
							audioService.applyPlaylist();
							audioService.setAutoResume(false);						
							audioService.releaseTrack();
						
							if (audioCacheService != null) {							
								audioCacheService.putInt(playlist.getItemKey(position), 0);
							}
							
							refresh = true;
						} else {
							if (audioCacheService != null) {							
								audioCacheService.putInt(playlist.getItemKey(position), 0);
								refresh = true;
							}
						}
						
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Unpin
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);							
						if (item != null) {
							if (audioCacheService != null) {							
								// Deletes the cached copy directly when the service is bound, or
								// through a DELETE intent otherwise.
								audioCacheService.deleteCache(item.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Any unknown group is passed to the superclass, which decides the return value.
				default: handled = super.onContextItemSelected(menuItem); break;
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		
		return handled;
	}

	/**
	 * Inflates the controls and wires the buttons, applies the theme, and restores dialog and
	 * refresh state from a saved bundle. It then either requests the playlist from the manager or
	 * builds it at once from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Inflate the controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	// setInflatedId with NO_ID keeps the inflated layout's own ids. If inflation returns
        	// null, the stub is hidden.
        	stub.setLayoutResource(R.layout.radio_controls);
        	stub.setInflatedId(View.NO_ID); 
        	if (stub.inflate() == null) {
	        	stub.setVisibility(View.GONE);
        	}
        }

		// Get controls
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		Analytics.init(this);
		
		// Loads the theme only once; a value other than -1 is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.loadThemeId(this);
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Registering the list makes long presses call onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio44512_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}		
		
		boolean showingOrLoadingTrackInfo = false;
		// Restores the state written by onSaveInstanceState. The saved status text is written to
		// the title view at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when the dialog was showing or a lookup was still pending.
			showingOrLoadingTrackInfo = trackInfoItem != null || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);				
			}
			
			showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not already loading, the playlist is requested or built here. If it
		// is loading, its broadcast will deliver the list; only a fresh start recomputes the
		// expandable flags, and the spinner shows while an expansion runs.
		if (!Radio44512_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio44512_track_types, R.array.Radio44512_track_files);
			if (playlistExpandable) {
				// Load the saved playlist, which will then be expanded if needed
				needsRefresh = true;
				// A saved playlist up to one day old is reused. While track info is showing or
				// loading, a max age of 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !showingOrLoadingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId("Radio44512/radio_playlist_305142_304875_44512")
					.setTracks(this, R.array.Radio44512_track_files, 
						R.array.Radio44512_track_titles,
						R.array.Radio44512_track_descriptions,
						R.array.Radio44512_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(this.getClass().getName())
					.build();
				// A list that cannot be expanded is complete now, so the adapter is set at once.
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Radio44512_track_types, R.array.Radio44512_track_files);
			}
			if (Radio44512_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this);
		
		ActivityHelper.init(this);
    }
	
	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: typeName = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: typeName = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: typeName = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Builds the long-press menu, but only for a row inside the playlist. Items use the group ids
	 * handled in onContextItemSelected and the row without the offset as item id, so the handler
	 * adds positionOffset again. A null item keeps a generic header and gets no track-info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds because the menu is registered only on the list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidPosition(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}			
		}
	}

	/**
	 * Creates dialogs by id: 0 is the error dialog, 3 is an indeterminate progress dialog while
	 * track info loads, and 2 is the track-info view. onPrepareDialog fills them each time they
	 * are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        switch (id) {
        	case 0: { // Error
				dialog = DialogFactory.createErrorDialog(this);
				break;
        	}
        	case 3: { // Track info progress
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		dialog = progressDialog;
        		progressDialog.setMessage(getString(R.string.getting_track_info));
        		progressDialog.setIndeterminate(true);
        		progressDialog.setOnCancelListener(new LoadingCancelListener(this));
        		break;
        	}
        	case 2: { // Track info
        		LayoutInflater factory = LayoutInflater.from(this);
        		// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
        		// dialog's fields.
        		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        		
	            dialog = new AlertDialog.Builder(this)
	            	.setTitle(R.string.track_info_dialog_title)
	            	.setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new RadioClickListener(this))
	                .setOnCancelListener(new RadioCancelListener(this))
	                .create();
	            break;
        	}
        	default: dialog = super.onCreateDialog(id);
        }
		return dialog;
	}

	/**
	 * Inflates the options menu. It drops the share action unless it is enabled, adds the common
	 * items, and keeps or removes the refresh item depending on needsRefresh.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				provider.setShareIntent(shareIntent);
			}			
		} else {
			menu.removeItem(R.id.share);
		}
        ActionBarHelper.addCommonItems(menuInflater, menu);

        // Holding the refresh item lets showRefreshProgress swap in the spinner, including a
        // request made before the menu existed.
        if (needsRefresh) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (showProgressWhenReady) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
        }
       
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info lookup still running, drops the pending item and the service
	 * reference, and releases the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Plays the tapped row. With the offset at 0 every index is non-negative, so every tap plays.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + positionOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);

			Analytics.trackEvent("Radio", "Play", "Radio44512");

		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
	        case R.id.stop: {
	    		if (audioService != null) {
					Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(audioIntent);
	    		}
	    		
	    		handled = true;
	    		break;
	        } case R.id.refresh: {
    			// The scroll position is saved before expanding, because updateListAdapter
    			// restores it from listIndex and listTop when the new list arrives.
    			savePlaybackPosition();
        		expandPlaylist();
        		Analytics.trackEvent("Radio", "Refresh", "Radio44512");
        		Analytics.logEvent("Radio", "Refresh", null);
	        	handled = true;
	        	break;
	        } case R.id.share: {
	        	startActivity(createShareIntent());
	        	handled = true;
        		break;
	        } case R.id.shuffle_mode_on: {
	        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	break;
	        } case R.id.shuffle_mode_off: {
	        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	break;
	        } case R.id.repeat_mode_off: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        		handled = true;
	        	}
	        	break;
	        } case R.id.repeat_mode_single: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		handled = true;
	        	}
	        	break;
	        } case R.id.repeat_mode_all: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        		handled = true;
	        	}
	        	break;
	        } case R.id.goto_current_track: {
	        	if (playlist != null) {
	        		AudioService audioService = this.audioService;
	        		// Jumps to the service's current index only when this playlist is playing and
	        		// a track is loaded; otherwise a toast reports no current track.
	        		if (isPlayingPlaylist() && audioService.hasTrack()) {
	        			getListView().setSelection(audioService.getPlaylist().getCurrentPosition());
	        			handled = true;
	        			break;
	        		}
	        	}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	handled = true;
	        	break;
	        }
	    }

		// Items not handled here are offered to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Lets LifecycleHelper run before the superclass pause, then saves the scroll position, the
	 * playlist state and the current index.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.beforePause();
		
		LifecycleHelper.onPause(this);

		super.onPause();
		
		savePlaybackPosition();
		
		configChanging = false;
	}

	/**
	 * Fills dialogs just before display. For the track-info dialog, each optional field shows its
	 * heading, rule and text only when non-empty, and a missing title shows a placeholder. For the
	 * progress dialog it starts the lookup: a stream query for live streams, a metadata read for
	 * bundled assets, and a remote query otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

        switch (id) {
        	case 2: // Track info
        		// Fields are filled only while showingTrackInfo is true; otherwise the dialog
        		// keeps its previous contents.
        		if (showingTrackInfo) {
        			if (trackInfoView != null) {
	        			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
	        			if (titleText != null) {
	        				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        					titleText.setText(trackInfoTitle);
	        				} else {
	        					titleText.setText(getString(R.string.track_has_no_title));
	        				}
	        			}

	        			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        			View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	        			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        				if (artistHeading != null) {
	        					artistHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (artistLine != null) {
	        					artistLine.setVisibility(View.VISIBLE);
	        				}
	        				if (artistText != null) {
	        					artistText.setText(trackInfoArtist);
	        					artistText.setVisibility(View.VISIBLE);
	        				}
	        			} else {
	        				if (artistHeading != null) {
	        					artistHeading.setVisibility(View.GONE);
	        				}
	        				if (artistLine != null) {
	        					artistLine.setVisibility(View.GONE);
	        				}
	        				if (artistText != null) {
	        					artistText.setVisibility(View.GONE);
	        				}
	        			}

	        			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        			View albumLine = trackInfoView.findViewById(R.id.album_line);
	        			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
	        			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        				if (albumHeading != null) {
	        					albumHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (albumLine != null) {
	        					albumLine.setVisibility(View.VISIBLE);
	        				}
	        				if (albumText != null) {
	        					albumText.setText(trackInfoAlbum);
	        					albumText.setVisibility(View.VISIBLE);
	        				}
	        			} else {
	        				if (albumHeading != null) {
	        					albumHeading.setVisibility(View.GONE);
	        				}
	        				if (albumLine != null) {
	        					albumLine.setVisibility(View.GONE);
	        				}
	        				if (albumText != null) {
	        					albumText.setVisibility(View.GONE);
	        				}
	        			}

	        			// Year
	        			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        			View yearLine = trackInfoView.findViewById(R.id.year_line);
	        			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
	        			if (trackInfoYear != null && trackInfoYear.length() > 0) {
	        				if (yearHeading != null) {
	        					yearHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (yearLine != null) {
	        					yearLine.setVisibility(View.VISIBLE);
	        				}
	        				if (yearText != null) {
	        					yearText.setText(trackInfoYear);
	        					yearText.setVisibility(View.VISIBLE);
	        				}
	        			} else {
	        				if (yearHeading != null) {
	        					yearHeading.setVisibility(View.GONE);
	        				}
	        				if (yearLine != null) {
	        					yearLine.setVisibility(View.GONE);
	        				}
	        				if (yearText != null) {
	        					yearText.setVisibility(View.GONE);
	        				}
	        			}

	        			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	        			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        				if (shoutcastHeading != null) {
	        					shoutcastHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (shoutcastLine != null) {
	        					shoutcastLine.setVisibility(View.VISIBLE);
	        				}
	        				if (shoutcastText != null) {
	        					shoutcastText.setText(trackInfoShoutcast);
	        					shoutcastText.setVisibility(View.VISIBLE);
	        				}
	        			} else {
	        				if (shoutcastHeading != null) {
	        					shoutcastHeading.setVisibility(View.GONE);
	        				}
	        				if (shoutcastLine != null) {
	        					shoutcastLine.setVisibility(View.GONE);
	        				}
	        				if (shoutcastText != null) {
	        					shoutcastText.setVisibility(View.GONE);
	        				}
	        			}

	        			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
	        			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        				if (descriptionHeading != null) {
	        					descriptionHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (descriptionLine != null) {
	        					descriptionLine.setVisibility(View.VISIBLE);
	        				}
	        				if (descriptionText != null) {
	        					descriptionText.setText(trackInfoDescription);
	        					descriptionText.setVisibility(View.VISIBLE);
	        					
	        					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	        					if (scrollView != null) {
	        						// Need to wait a bit to scroll, as no layout pass has occurred yet
	        						scrollView.post(new ScrollRunnable(this, scrollView));
	        					}
	        				}
	        			} else {
	        				if (descriptionHeading != null) {
	        					descriptionHeading.setVisibility(View.GONE);
	        				}
	        				if (descriptionLine != null) {
	        					descriptionLine.setVisibility(View.GONE);
	        				}
	        				if (descriptionText != null) {
	        					descriptionText.setVisibility(View.GONE);
	        				}
	        			}
        			}
        			
        		}
        		break;
        	case 3: { // Track info progress
        		AudioItem item = trackInfoItem;
        		if (item != null) {
	        		// A lookup starts each time this dialog is prepared and is stored in
	        		// trackInfoTask so onDestroy can cancel it.
	        		if (item.getSource().isLiveStream()) {
	        			trackInfoItem = item;
	        			TrackInfoCallback callback = new TrackInfoCallback(this, item);
	        			StreamInfoTask streamTask = new StreamInfoTask(callback);
	        			trackInfoTask = streamTask;
	        			streamTask.execute(item.getUri());
	        		} else {
	        			trackInfoItem = item;
	                    MetadataCallback callback = new MetadataCallback(this, item);
	                    if (item.isAsset()) {
	                    	MetadataTask metadataTask = new MetadataTask(callback);
	                    	trackInfoTask = metadataTask;
	                    	try {
		                    	String filename = item.getUri();
		                    	// Asset names are relative to the audio folder: folder audio and
		                    	// URI a.mp3 open audio/a.mp3, while a null or empty folder uses
		                    	// the URI as it is.
		                    	String audioFolder = playlist != null ? playlist.getAudioFolder() : Playlist.DEFAULT_AUDIO_FOLDER;
		                    	if (audioFolder != null && !"".equals(audioFolder)) {
		                    		filename = audioFolder + "/" + filename;
		                    	}
		                    	metadataTask.execute(getAssets().openFd(filename));
	                    	} catch (IOException e) {
	                    		e.printStackTrace();
	                    		trackInfoTask = null;
	                    		trackInfoItem = null;
	                    		if (mainHandler != null) {
	                    			mainHandler.post(new TrackInfoErrorRunnable(this, item));
	                    		}
	                    	}
	                    } else {
	                    	RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
	                    	trackInfoTask = remoteTask;
	                    	remoteTask.execute(item.getUri());
	                    }
	        		}
        		} else {
        			// Show "Unable to display track info"
        			if (mainHandler != null) {
        				mainHandler.post(new UnableToastRunnable(this));
        			}
        			Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
        		}
	        	break;
        	}
        	case 0: { // Error
        		DialogFactory.prepareErrorDialog(dialog);
        	}
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable lists, re-reads the manager's saved status. An EXPANDED list is expanded
	 * again and a SAVED one is reloaded if under a day old; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			LifecycleHelper.restarted();
			PlaylistStatus status = Radio44512_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * Keeps the list scroll state until onResume, which applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, track-info fields, refresh flags and the status text, which onCreate and
	 * onRestoreInstanceState read back under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);		
		
		// The item is stored only while a lookup is pending, so onCreate can tell a lookup was in
		// progress.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is taken from the live dialog only while it shows; otherwise the key
		// is absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the services and registers the receivers, then brings the controls up to date with the
	 * service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
        LifecycleHelper.onStart(this); 
		
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
		
		playbackSource = PodcastPreferences.getPlaybackMode(this);
		// The audio service is bound only when it is neither bound nor binding. The cache service
		// is bound on every start and unbound on every stop.
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			
			Intent bindIntent = new Intent("com.mivorio.dev304875.app305142.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent("com.mivorio.dev304875.app305142.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is created and registered only while null, and onStop nulls it after
		// unregistering, so each start registers it exactly once.
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305142.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev304875.app305142.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio44512$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev304875.app305142.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio44512$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio44512$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Brings the controls up to date with whatever the service is doing now.
		refreshPlaybackState();

		Analytics.startSession(this, "Radio");
	}		

	/**
	 * Saves expandable playlists, cancels playlistTask, unbinds both services and unregisters the
	 * receivers. It then drops cached views and hides the refresh spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable lists are saved unless the manager is already saving.
		if (playlistExpandable && !Radio44512_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarting = false;
		}
		unbindService(cacheConnection);
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// refreshPlaybackState rewrites the title only when trackTitleView is null, so clearing it
		// makes the next start show the service's text.
		trackTitleView = null;
		seekBar = null;
		// Clears any refresh spinner; refreshMenuItem stays, so a later progress request can still
		// use it.
		hideRefreshProgress();
		
		LifecycleHelper.afterStop();
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	} 
	
	/**
	 * Builds the listening-to share text: the title, then any of album, artist and year in
	 * parentheses joined by commas, then the URI when the item allows sharing it. With no title,
	 * the URI alone is used, and with neither it returns the empty string.
	 */
	private String getTrackDescription(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			trackDescription = item.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				// Add album info, if any
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// Example: title T with artist A and year Y, but no album, gives T (A, Y).
				if (hasAlbum || hasArtist || hasYear) {
					trackDescription += " (";
					if (hasAlbum) {
						trackDescription += album;
						if (hasArtist) {
							trackDescription += ", " + artist;
						}
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasArtist) {
						trackDescription += artist;
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					} 
					trackDescription += ")";
				}
					
				// Add the track's URI, if it should be shared
				if (item.shouldShareUri()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}				
			} else {
				// No title available, so show the URI
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			}
		}
		
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";	
	}
	
	/**
	 * Asks SetRingtoneService to set a track as ringtone, notification or alarm sound. It needs
	 * mounted external storage, a playlist and a valid item that is not a live stream. Each
	 * refusal shows a toast, most of them naming the sound type.
	 */
	private void setTrackAs(int position, int type) {
		String extState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidPosition(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// Without a TelephonyManager, the device counts as a phone.
						boolean phone = true;
						if (telephonyManager != null) {
							phone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						// Only the ringtone type is refused on a device without a phone type;
						// notification and alarm sounds still proceed.
						if (!phone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							ringtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * @param mode
	 * @param message -- null or empty means no message 
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode is set on both this playlist and the service's playlist, which can be a
		// different object. It is then stored under PLAYLIST_MODE, which getPlaylistOrder reads
		// first.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist playerPlaylist = null;
		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		}
		if (playerPlaylist != null) {
			playerPlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305142.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();				
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}		
	}
	
	/**
	 * Sets repeat on the service and the local playlist and stores it under REPEAT_MODE; a null or
	 * empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
			audioService.setRepeatMode(mode);
        }		
        
		if (playlist != null) {			
			playlist.setRepeatMode(mode);
		}		

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305142.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();				
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}		
	}
	
	/**
	 * Reuses one Toast, so repeated presses update its text instead of creating new ones.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position saved by savePlaybackPosition, defaulting to the top. The
	 * playlist receiver also calls it when a new list arrives.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio44512));
			} else {
				// The cast holds because this method is the only place shown that sets the
				// adapter.
				AudioListAdapter adapter = (AudioListAdapter) getListAdapter(); 
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listPosition = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listPosition, listOffset);
			}
		}
	}

	/**
	 * Updates play/pause button display
	 * @param isPlaying
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playback is reported and this playlist is the one the service
		// plays; otherwise play shows. When both buttons exist, exactly one is visible.
		boolean playing = isPlaying && isPlayingPlaylist();
			
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the stored mode first, then falls back to the playlist, the service and finally
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistOrder() {
		String storedMode = getSharedPreferences("com.mivorio.dev304875.app305142.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Plays one playlist index. It makes the index current, hands the playlist to the service with
	 * autoResume off, and sends the play action carrying that index.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentPosition(position);
		}
		
		// The item is read through the adapter, so the position must be a valid adapter index. A
		// null item or a missing service does nothing beyond moving the position.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setAutoResume(false);
				
				Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				audioIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", position);
				this.startService(audioIntent);
				
				// Clearing the title view makes refreshPlaybackState take the title from the
				// service.
				trackTitleView = null;
				
				// When not yet bound, the same play intent is used to bind; otherwise the controls
				// are refreshed now.
				if (!serviceBound) {
					serviceStarting = true;
					bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackState();
				}
			}
		}
	}

	/**
	 * Looks the time view up again when it is missing and writes nothing if the layout has none.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is updated even when no title view exists, so it is saved and can be reapplied
	 * later.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {		
			trackTitleView.setText(text);
		}
	}

	static String getInstanceTag() {
		return "Radio44512";
	}

	static String getLogTag() {
		return "Radio44512";
	}

	void showPausedState() {
		updatePlayPauseButtons(false);
		periodicTimer.start();
	}

	void onCacheServiceLost() {
	}

	void clearTrackInfoTask() {
		trackInfoTask = null;
	}

	void onTrackInfoLoadEnded() {
		trackInfoItem = null;
	}

	void prepareTrackInfoDialog() {
	}

	/**
	 * Checks whether the given track has been downloaded to the audio cache.
	 */
	boolean isTrackCached(String uri) {
		// The cache service maps the URI to a stored file path whose existence decides the result.
		// A null or empty URI or an unbound service gives false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getStringValue(uri)).exists();
	}

	/**
	 * Lets a newly loaded playlist take over from the service's one while keeping the same track.
	 * When the player's list matches the new one, the current position is carried over; a player
	 * list that does not match returns without handing anything over. Otherwise the service's
	 * playback state is copied, and the new list is set and applied.
	 */
	void syncPlaylistWithPlayer(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				// The position search is skipped when the service already holds the same list as
				// the activity's playlist field, which the receiver has already set to the new
				// list.
				if (!playerPlaylist.sameAs(playlist)) {
					if (!playerPlaylist.matches(newPlaylist)) {
						return;
					}
					// Try to get the same track playing as the service
					int oldPosition = playerPlaylist.getCurrentPosition();
					int newPosition = -1;
					
					// First, check to see if the newPlaylist matches the oldPosition by index
					if (oldPosition != -1 && AudioItem.isSame(playerPlaylist.getItem(oldPosition), audioService.getCurrentItem())) {
						newPosition = oldPosition;
					} else {
						// If not, look the current track up in newPlaylist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {								
							newPosition = newPlaylist.indexOf(currentItem);
							if (newPosition == -1) {
								// Track not found, so look for its URI
								newPosition = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
					}
					
					// Set next track, if a valid index was found
					if (newPlaylist.isValidPosition(newPosition)) {
						newPlaylist.setCurrentPosition(newPosition);
					}
				}
				
				// Copied so the adapter and savePlaybackPosition see the service's real state.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Loads or downloads/expands the playlist
	 * @param maxAge -- age of cached data that is considered to be young enough to reuse
	 */
	private void loadPlaylist(long maxAge) {
		// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes the
		// receiver call expandPlaylist.
		Intent loadIntent = new Intent("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.LOAD", null, Radio44512.this, Radio44512_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", "Radio44512_playlist.json");
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
     * Asks the playlist manager to expand the playlist
     */
    final void expandPlaylist() {
		// Sends a playlist built without tracks plus the resource array ids, so the manager builds
		// the list and saves it after expanding. The spinner shows until PLAYLIST_EXPANDED or an
		// ERROR_EXPANDING status hides it.
		Intent expandIntent = new Intent("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.EXPAND", null, Radio44512.this, Radio44512_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Radio44512/radio_playlist_305142_304875_44512")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(this.getClass().getName())
			.build();
		if (newPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", newPlaylist);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44512_track_files);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44512_track_titles);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44512_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44512_track_types);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", "Radio44512_playlist.json");
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			
			showRefreshProgress();
			// A successful request returns before the adapter refresh, which only runs when the
			// builder gave null.
			return;
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		}
		updateListAdapter(getListView());
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, plus this
	 * playlist's state and current index. Example: row 12 scrolled 30 pixels up saves listIndex 12
	 * and listTop -30.
	 */
	private void savePlaybackPosition() {
		int listPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int listOffset = (v == null) ? 0 : (v.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putInt("listIndex", listPosition);
				prefsEdit.putInt("listTop", listOffset);
				if (playlist != null) {
					prefsEdit.putString("playerState", playlist.getPlaybackState().name());
					prefsEdit.putInt("currentTrack", playlist.getCurrentPosition());
				}
				
				prefsEdit.commit();
			}
		}
	}

	/**
	 * The test behind nearly every action: this screen controls playback only when the service's
	 * playlist matches this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Uses the service's now-playing text plus the current item's URI when the item allows it.
	 * Without a loaded track, it describes the playlist's current item. If everything is empty, it
	 * shares listening to the action bar title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentPosition() != -1) {
				text = getTrackDescription(playlist.getCurrentItem());
			}
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return shareIntent;
	}
	
	/**
	 * Swaps the refresh item for an indeterminate spinner, or sets showProgressWhenReady so
	 * onCreateOptionsMenu shows it once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {		
			// Show the progress once the menu item exists
			showProgressWhenReady = true;
		}
	}
	
	/**
	 * Also cancels a deferred request, so a spinner asked for before the menu existed never
	 * appears.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgressWhenReady = false;
	}
	
	/**
	 * Updates the controls only when the service plays this playlist. With a track loaded, it sets
	 * the seek bar maximum to the duration, shows the position and posts timeUpdater after one
	 * second while playing.
	 */
	final void refreshPlaybackState() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// The title is taken from the service only when trackTitleView was cleared, as
				// onStop and playTrack do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				if (seekBar == null) {
					seekBar = (SeekBar) findViewById(R.id.seekbar);
				}
				if (seekBar != null) {
					seekBar.setMax(audioService.getDuration());
				}

				// A reported position of -1 shows 0:00.
				int currentTime = audioService.getCurrentPosition();
				if (currentTime != -1) {
					setCurrentTimeText(TimeFormatter.format(currentTime));
				} else {
					setCurrentTimeText("0:00");
				}
				// Post a task to update the progress display
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000);
				}	
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Sends the current playlist, which may be null, to the manager for writing to the same JSON
	 * file loadPlaylist reads; completion returns as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.SAVE", null, Radio44512.this, Radio44512_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", "Radio44512_playlist.json");
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}
	
}
