/*
 * Runs a radio playlist screen. It binds the audio and cache services in onStart, listens for
 * broadcasts from the audio service and the playlist manager until onStop, and shows the playlist
 * with play, pause, stop, skip, shuffle and repeat controls. A playlist that is not expandable is
 * built straight from resource arrays. An expandable one goes through Radio44519_PlaylistManager:
 * load from a cache file, expand when not loaded or on refresh, and save on stop. Loaded or
 * expanded playlists arrive by broadcast, are adopted, handed to the audio service and shown.
 * Track info flows from dialog 3, which starts a metadata task, to dialog 2, and its state is kept
 * in the bundle over recreation.
 */
package com.mivorio.dev304875.app305142;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

// AUDIO LIST ACTIVITY

public class Radio44519 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned by both getLogTag and getInstanceTag.
	 */
	private final static String TAG = "Radio44519";
	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from getPreferences,
	 * which keeps the list position.
	 */
	private final static String AUDIO_LIST_PREFERENCES = "com.mivorio.dev304875.app305142.AudioActivity";
	/**
	 * The same id is given to the resource-built playlist and to the one sent for expansion.
	 */
	private final static String PLAYLIST_ID = "Radio44519/radio_playlist_305142_304875_44519";
	/**
	 * Cache file name sent with every load, expand and save intent.
	 */
	private final static String mFilename = "Radio44519_playlist.json";
	/**
	 * -1 means no theme loaded yet; onCreate loads it once.
	 */
	int themeId = -1;
	private Toast toast_feedback = null;
	private MenuItem refreshItem;
	boolean serviceBound = false;
	/**
	 * Marks a bind request in flight, so onStart and playTrack do not bind again before
	 * serviceBound turns true. onStop clears both flags.
	 */
	private boolean serviceBindPending = false;
	private boolean cacheBound = false;
	/**
	 * Nothing here assigns it, so it stays 0 and list positions equal track indexes wherever it is
	 * added.
	 */
	private int listOffset;
	private boolean shareEnabled = true;
	/**
	 * While this is false, onCreateOptionsMenu removes the share action, and sharing is reached
	 * through the share menu id or the context menu.
	 */
	private boolean shareProviderEnabled = false;
	boolean blinkHidden = false;
	/**
	 * Held from onRestoreInstanceState until onResume applies it once and clears it.
	 */
	private Parcelable listState;
	Playlist playlist;
	private boolean playlistExpandable;
	private CacheRefreshTask playlistTask;
	/**
	 * The running track info task. onDestroy cancels it, and the IOException path clears it.
	 */
	AsyncTask<?, ?, ?> trackInfoTask;
	/**
	 * Records a showProgress call that came before the refresh menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressActive;
	/**
	 * Decides whether the options menu keeps the refresh item. onCreate sets it only for
	 * expandable playlists.
	 */
	private boolean refreshNeeded;
	/**
	 * Posts toasts and error runnables so they run after onPrepareDialog has returned.
	 */
	private final Handler mainHandler = new Handler();
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. It is saved as StatusText and compared with the no_track
	 * string when playback stops.
	 */
	String statusText;
	boolean cacheServiceConnected;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Track info state. trackInfoItem is non-null while info is being fetched, and
	 * showingTrackInfo plus the info strings describe dialog 2; all are saved over recreation.
	 */
	boolean showingTrackInfo;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	AudioItem trackInfoItem;
	
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	private ServiceConnection audioConnection = new Radio44519AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio44519CacheServiceConnection(this);
	
	// Paused indicator and progress display
	RepeatingTask periodicTimer = new RepeatingTask(new BlinkRunnable(this));
	/**
	 * Posted on timeCurrentView with a 1000 ms delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable(this);
    
    // LIFECYCLE METHODS
    /*------------------------------------------------------------------------------*/
	// Creation and destruction
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		// Show the player controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if(stub.inflate() == null) stub.setVisibility(View.GONE);
		}
		// Buttons are looked up after the stub is inflated, so the controls it brings in are
		// found.
		if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) playButton.setOnClickListener(this);
		if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) pauseButton.setOnClickListener(this);
		if(stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null) stopButton.setOnClickListener(this);
        // Analytics
		Analytics.init(this);
		if(themeId == -1) themeId = ActionBarHelper.loadThemeId(this);
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.applyTheme(ab, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Set the background image
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if(backgroundView != null) ImageLoader.loadImage(backgroundView, getResources(), R.drawable.radio44519_background_image);
		View frostingView = findViewById(R.id.background_frosting);
		// ARGB colour: alpha 0x7F (about half opaque) over dark grey 0x333333, laid over the
		// background image.
		if(frostingView != null) frostingView.setBackgroundColor(0x7F333333);
		boolean restoringTrackInfo = false;
        if(savedInstanceState != null) {
			// Restore component states
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track info dialog was loading or shown before recreation.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// When the manager is idle, this screen chooses the source. If it is loading or expanding,
		// the result will arrive by broadcast, so nothing is started here.
		if(!Radio44519_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio44519_track_types, R.array.Radio44519_track_files);
			if(playlistExpandable) {
				refreshNeeded = true;
				// Max age sent is 0 ms when track info is being restored and
				// DateUtils.DAY_IN_MILLIS (86,400,000 ms) otherwise.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// A non-expandable playlist is built at once from the four resource arrays, with
				// the stored playlist mode and repeat off.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTracks(this, R.array.Radio44519_track_files,
								R.array.Radio44519_track_titles,
								R.array.Radio44519_track_descriptions,
								R.array.Radio44519_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName())
						.build();
				refreshListView(listView);
			}
		} else {
			// Work out whether the playlist is expandable when not being recreated
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio44519_track_types, R.array.Radio44519_track_files);
				refreshNeeded = playlistExpandable;
			}
			// Shows the progress indicator for an expansion already running; showProgress defers
			// it if the refresh item is not created yet.
			if(Radio44519_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
    }
	/*------------------------------------------------------------------------------*/
	@Override protected void onResume() {
		super.onResume();
        // Applied once, so later resumes keep whatever scroll the user has since made.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		LifecycleHelper.onResume(this);
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onPause() {
		LifecycleHelper.beforePause();
		LifecycleHelper.onPause(this);
		super.onPause();
		// Stores the scroll position on every pause, so refreshListView can restore it after a new
		// playlist arrives.
		saveListPosition();
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// cancel(true) also allows the task's thread to be interrupted; clearing the field and
		// trackInfoItem drops the references to the finished screen.
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		// Releases the background image with the activity.
		if(backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	/*------------------------------------------------------------------------------*/
	// Starting and stopping
	@Override protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		// ACTION BAR
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// The START intent carries PLAYER_TYPE 3, the same value the play button sends.
		if(!serviceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent serviceIntent = new Intent("com.mivorio.dev304875.app305142.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bind the audio cache, which then loads this screen's cache file
		if(!cacheBound) {
			// Holds bindService's result, so a failed bind is tried again on the next onStart.
			cacheBound = bindService(new Intent("com.mivorio.dev304875.app305142.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Register to receive audio status notifications
		if(audioServiceReceiver == null) {
			IntentFilter myfilter = new IntentFilter("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.TRACK_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.ERROR");
			myfilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, myfilter);	
		}
		if(playlistReceiver == null) {
			IntentFilter myfilter = new IntentFilter("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_LOADED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_SAVED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.ERROR");
			myfilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, myfilter);	
		}
		// Does nothing until audioService is set and is playing this playlist.
		updatePlaybackUi();
        // Analytics
		Analytics.startSession(this, "Radio");
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onRestart() {
		super.onRestart();
		// Broadcasts sent while the screen was stopped were missed, so the stored manager status
		// is read instead. EXPANDED starts another expansion, SAVED reloads with a one-day max
		// age, and other statuses do nothing here.
		if(playlistExpandable) {
			LifecycleHelper.restarted();
			final PlaylistStatus status = Radio44519_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) expandPlaylist();
			else if(status == PlaylistStatus.SAVED) loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onStop() {
		super.onStop();
		// Skipped while the manager is saving or expanding.
		if(playlistExpandable && !Radio44519_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		if(playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
		}
		if(cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}		
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped, so the next title or time update finds them again with
		// findViewById.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears progressActive, so a stale deferred indicator is not replayed after a
		// restart.
		hideProgress();
		LifecycleHelper.afterStop();
        // Analytics
		Analytics.endSession(this);
	}
	/*------------------------------------------------------------------------------*/
	// Saving and restoring
	@Override public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Kept in the field as well as in the bundle.
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Only written while a track info fetch is pending; onCreate treats a missing value as
		// null.
		if(trackInfoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
			if(trackInfoScroll != null) {
				// Save the current scroll position
				trackInfoScrollY = trackInfoScroll.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
	}
	/*------------------------------------------------------------------------------*/
	// Back pressed
	@Override public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	/*------------------------------------------------------------------------------*/
    // CLICKS AND MENUS
	/*------------------------------------------------------------------------------*/
	@Override public void onClick(final View clickedView) {
		if(clickedView != null) {
			final int clickedId = clickedView.getId();
			if(clickedId == R.id.play) {
				if(audioService != null) {
					// Let the audio service know the current playlist
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current position, or index 0 when there is no playlist.
					final int trackIndex = playlist != null ? playlist.getCurrentPosition() : 0;
					serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
		            Analytics.trackEvent("Radio", "Play", "Radio44519");
				}
			} else if(clickedId == R.id.pause) {
				if(audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if(clickedId == R.id.stop) {
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if(clickedId == R.id.prev) {
				// When the service plays this playlist it skips the track itself. Otherwise only
				// the list's current position moves and the rows are redrawn.
				if(isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if(playlist != null) {
		    		playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) adapter.notifyDataSetChanged();
		    	} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if(clickedId == R.id.next) {
				if(isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if(playlist != null) {
		    		playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null) adapter.notifyDataSetChanged();
		    	} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if(clickedId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap turns shuffle off.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if(clickedId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. The current mode comes from
				// the playlist, else the service, else OFF.
				switch (playlist != null ? playlist.getRepeatMode() : audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF) {
	   			case OFF:
	   				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	   				break;
	   			case ONE_TRACK:
	   				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	   				break;
	   			case ALL_TRACKS:
	   				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	   				break;
	   			default:
	   				break;
	   			}
			}
        }
	}
	/*------------------------------------------------------------------------------*/
	@Override protected Dialog onCreateDialog(final int whichDialog) {
		Dialog dialog;
		switch(whichDialog) {
		// Dialog ids: 0 error, 2 track info result, 3 track info loading.
		case 0:
			dialog = DialogFactory.createErrorDialog(this);
			break;
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3: {
			// Track info loading
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the loading dialog goes through CancelTaskDialogListener.
			progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(whichDialog);
			break;
		}
		return dialog;
	}
	/*------------------------------------------------------------------------------*/
	@Override public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo); 
	  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // Menu item ids carry the list position and group ids the action (6 info, 4 share);
	  // onContextItemSelected adds listOffset back to get the track.
	  final int trackIndex = info.position + listOffset;
	  if(playlist != null && playlist.isValidPosition(trackIndex)) {
		  final AudioItem clickedTrack = playlist.getItem(trackIndex);
		  if(clickedTrack != null) {
			  menu.setHeaderTitle(clickedTrack.getTitle());
			  // Track info is offered only for a track that exists; share is offered for any valid
			  // position while shareEnabled.
			  menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		  } else {
			  menu.setHeaderTitle(R.string.audio_context_menu_title);
		  }
		  if(shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	  }
	}
	/*------------------------------------------------------------------------------*/
	@Override public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean itemHandled = false;
		// An id of -1 goes straight to the superclass.
		if(item.getItemId() != -1) {
			itemHandled = true;
			final int trackIndex = item.getItemId() + listOffset; 
			switch(item.getGroupId()) {
			case 4:
				if(shareEnabled) {
					Intent shareIntent = null;
					if(playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if(track != null) {
							String nowPlayingText = buildNowPlayingText(track);
							// An empty text, e.g. a track with no title and no URI, falls back to
							// "listening to" plus the screen's action bar title.
							if(nowPlayingText.length() == 0) {
								final String title = ActionBarHelper.getTitle(this, themeId);
								nowPlayingText = getString(R.string.listening_to, title);
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
						} else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if(shareIntent != null) startActivity(shareIntent);
				}
				break;
			case 6:
				if(playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if(track != null) {
						// Show the track info loading dialog, which starts the loading task
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			default:
				itemHandled = false;
				break;
			}
		}
		if (!itemHandled) {
			// If the item was not handled, we expect the superclass to handle it.
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}
	/*------------------------------------------------------------------------------*/
	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu.
        final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);		
		if(shareProviderEnabled) {
            final MenuItem menuItem = menu.findItem(R.id.share);
			if(menuItem != null) {
				// Gives the share action a history file and the current now-playing text when it
				// is enabled.
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else menu.removeItem(R.id.share);
		ActionBarHelper.addCommonItems(menuInflater, menu);
		// The refresh item exists only for expandable playlists, and a deferred progress request
		// is shown on it now.
		if(refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressActive) showProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/*------------------------------------------------------------------------------*/
	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		boolean itemHandled = false;
		switch (item.getItemId()) {
			case R.id.share:
				startActivity(createShareIntent());
				itemHandled = true;
				break;
			case R.id.refresh:
				// Saves the scroll position first, so refreshListView restores it when the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
	            Analytics.trackEvent("Radio", "Refresh", "Radio44519");
				itemHandled = true;
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				itemHandled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					itemHandled = true;
				} 
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					itemHandled = true;
				} 
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					itemHandled = true;
				} 
				break;
			case R.id.goto_current_track:
				// Selects the service's current position directly as the list row, which holds
				// because listOffset stays 0.
				if(isPlayingPlaylist() && audioService.hasTrack()) {
					getListView().setSelection(audioService.getPlaylist().getCurrentPosition());
					itemHandled = true;
					break;
				}
            	// With no current track the toast is shown and the item still counts as handled.
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				itemHandled = true;
				break;
		}
		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if(!itemHandled && !ActionBarHelper.handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
		return true;
	}
	/*------------------------------------------------------------------------------*/
	// Preparing dialog
	@Override protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled from the info fields each time it is shown, so a recreated dialog
		// shows the restored values.
		if(id == 2) {
			// Track info
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(infoTitle != null && infoTitle.length() > 0)
						titleView.setText(infoTitle);
					else titleView.setText(getString(R.string.track_has_no_title));
				}
				showTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
				showTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
				showTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, infoYear);
				showTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoShoutcast);
				// Scroll is restored only when the description row, which holds the long text, is
				// visible.
				if(showTrackInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription)) {
					// Restore the scroll position once the dialog has been laid out
					ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if(scrollview != null) scrollview.post(new ScrollToRunnable(this, scrollview));
				}
			}
		} else if(id == 3) {
			// Track info loading
			if(trackInfoItem != null) {
				// Live streams use StreamInfoTask on the URI. Packaged assets use MetadataTask on
				// a file descriptor, and anything else uses RemoteInfoTask on the URI.
				if(trackInfoItem.getSource().isLiveStream()) {
					StreamInfoTask streamInfoTask = new StreamInfoTask(new TrackInfoMetadataListener(this, trackInfoItem));
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(trackInfoItem.getUri());
				} else {
					MediaMetadataListener listener = new MediaMetadataListener(this, trackInfoItem);
					if(trackInfoItem.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String filename = trackInfoItem.getUri();
							// A dialog restored on recreation may run before the playlist is back
							String folder = playlist != null ? playlist.getAudioFolder() : Playlist.DEFAULT_AUDIO_FOLDER;
							// A non-empty folder is prefixed, e.g. folder "audio" and URI "a.mp3"
							// open "audio/a.mp3".
							if(folder != null && !"".equals(folder)) filename = folder + '/' + filename;
							AssetFileDescriptor assetfd = getAssets().openFd(filename);
							task.execute(assetfd);
						} catch (IOException e) {
							final AudioItem failedItem = trackInfoItem;
							trackInfoTask = null;
							trackInfoItem = null;
							mainHandler.post(new Radio44519TrackInfoErrorRunnable(this, failedItem));
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(trackInfoItem.getUri());
					}
				}
			} else {
				// Dialog 3 shown with no track to fetch posts a toast instead of starting a task.
				mainHandler.post(new UnableToGetTrackInfoToast(this));
			}
		} else if(id == 0) {
			DialogFactory.prepareErrorDialog(dialog);
		}
	}
	/*------------------------------------------------------------------------------*/
	// Show one row of the track info dialog with the given text, or hide it when there is none
	private boolean showTrackInfoRow(final int headingId, final int lineId, final int textId, final String text) {
		// Returns true only when the text was placed in an existing text view, which tells the
		// caller to restore the scroll position.
		final boolean hasText = text != null && text.length() > 0;
		final int visibility = hasText ? View.VISIBLE : View.GONE;
		View heading = trackInfoView.findViewById(headingId);
		if(heading != null) heading.setVisibility(visibility);
		View line = trackInfoView.findViewById(lineId);
		if(line != null) line.setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		if(textView != null) {
			if(hasText) textView.setText(text);
			textView.setVisibility(visibility);
		}
		return hasText && textView != null;
	}
	/*------------------------------------------------------------------------------*/
	// List item clicks
	@Override protected void onListItemClick(final ListView listView, final View clickedView, final int position, final long id) {
		int clickedIndex = listOffset + position;
		// Negative indexes are ignored; the superclass is still called either way.
		if(clickedIndex >= 0) {
			playTrack(clickedIndex);
            Analytics.trackEvent("Radio", "Play", "Radio44519");
		}
		super.onListItemClick(listView, clickedView, position, id);
	}
	/*------------------------------------------------------------------------------*/
    // HELPER METHODS
	/*------------------------------------------------------------------------------*/
	static String getLogTag() {
		return TAG;
	}
	/*------------------------------------------------------------------------------*/
	// Tag under which the audio service knows this screen
	static String getInstanceTag() {
		return TAG;
	}
	/*------------------------------------------------------------------------------*/
	// Nothing to do: the cache service field keeps its old reference
	final void onCacheServiceLost() {
	}
	/*------------------------------------------------------------------------------*/
	final void clearTrackInfoTask() {
		trackInfoTask = null;
	}
	/*------------------------------------------------------------------------------*/
	final void onTrackInfoLoadEnded() {
		trackInfoItem = null;
	}
	/*------------------------------------------------------------------------------*/
	// Called right before dialog 2 is shown; onPrepareDialog fills in its view
	final void prepareTrackInfoDialog() {
	}
	/*------------------------------------------------------------------------------*/
	private void loadPlaylist(final long expiryTimeMilliSecs) {
		// The answer arrives as a broadcast. PLAYLIST_LOADED is adopted and PLAYLIST_NOT_LOADED
		// triggers expandPlaylist.
		Intent loadIntent = new Intent("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.LOAD", null, this, Radio44519_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44519.mFilename);
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTimeMilliSecs);
		startService(loadIntent);
	}
	/*------------------------------------------------------------------------------*/
	private void saveListPosition() {
		// Example: row 5 at the top, scrolled up 20 px, stores listIndex 5 and listTop -20, which
		// refreshListView hands to setSelectionFromTop. An empty list stores 0.
		final int top = getListView().getFirstVisiblePosition();
		final View firstVisible = getListView().getChildAt(0);
		final int y = firstVisible == null ? 0 : firstVisible.getTop();
		final SharedPreferences appListSettings = getPreferences(MODE_PRIVATE);
		if(appListSettings != null) {
			SharedPreferences.Editor appListEditor = appListSettings.edit();
			if(appListEditor != null) {
				appListEditor.putInt("listIndex", top);
				appListEditor.putInt("listTop", y);
				if(playlist != null) {
					appListEditor.putString("playerState", playlist.getPlaybackState().name());
					appListEditor.putInt("currentTrack", playlist.getCurrentPosition());
				}
				appListEditor.commit();
			}
		}
	}
	/*------------------------------------------------------------------------------*/
	final PlaylistMode getPlaylistMode() {
		// A stored mode wins. valueOf throws if the stored name is not a PlaylistMode.
		final String storedMode = getSharedPreferences(AUDIO_LIST_PREFERENCES, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playerMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		// Without a stored mode, it falls back to the screen's playlist, then the service, then
		// SEQUENTIAL.
		if(playerMode == null) {
			// Get the playlist mode from the current list or from the service
			if(playlist != null) playerMode = playlist.getPlaylistMode();
			else if(audioService != null) playerMode = audioService.getPlaylistMode();
			else playerMode = PlaylistMode.SEQUENTIAL;
		}
		return playerMode;
	}
	/*------------------------------------------------------------------------------*/
	// Whether the given URI has a file in the audio cache
	final boolean isTrackCached(final String uri) {
		// The cache service maps the URI to a file path, and the track counts as cached only if
		// that file exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getStringValue(uri)).exists();
	}
	/*------------------------------------------------------------------------------*/
	// PLAYLIST METHODS
	/*------------------------------------------------------------------------------*/
	private void refreshListView(final ListView listView) {
		if(listView != null) {
			// The first call creates the adapter; later calls swap the new playlist into the same
			// adapter.
			if(getListAdapter() == null) {
				// Create the list adapter
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio44519));
			} else {
				final AudioListAdapter audioAdapter = (AudioListAdapter) getListAdapter();
				if(audioAdapter != null) audioAdapter.setPlaylist(playlist);
			}
			final SharedPreferences appListSettings = getPreferences(MODE_PRIVATE);
			if(appListSettings != null) {
				int listIndex = appListSettings.getInt("listIndex", 0);
				int listTop = appListSettings.getInt("listTop", 0);
				// Restores the position saved by saveListPosition each time the playlist is shown.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	/*------------------------------------------------------------------------------*/
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.EXPAND", null, this, Radio44519_PlaylistManager.class);		
		// The playlist sent has the screen's id and settings but no tracks. The resource array
		// ids, file name and a save-after-expanding flag travel as extras.
		Playlist expandPlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(this.getClass().getName())
				.build();
		// If build returns null, a toast is shown and the list is redrawn with the current
		// playlist.
		if(expandPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", expandPlaylist);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44519_track_files);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44519_track_titles);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44519_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44519_track_types);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44519.mFilename);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// Hidden again on PLAYLIST_EXPANDED, on an ERROR broadcast with status
			// ERROR_EXPANDING, or in onStop.
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListView(getListView());
		}
	}
    /*------------------------------------------------------------------------------*/
	private void setPlaylistMode(final PlaylistMode mode, final String prompt) {
		// The mode is applied to this screen's playlist, to the service's playlist and to the
		// stored preference that getPlaylistMode reads first.
		if(playlist != null) playlist.setPlaylistMode(mode);
		Playlist aasList = audioService != null ? audioService.getPlaylist() : null;
		if(aasList != null) aasList.setPlaylistMode(mode);
		SharedPreferences appListSettings = getSharedPreferences(AUDIO_LIST_PREFERENCES, Context.MODE_PRIVATE);
		if(appListSettings != null) {
			SharedPreferences.Editor appListEditor = appListSettings.edit();
			if(appListEditor != null) {
				appListEditor.putString("PLAYLIST_MODE", mode.name());
				appListEditor.commit();
			}
		}
		if(prompt != null && prompt.length() > 0) showToast(prompt);
	}
	/*------------------------------------------------------------------------------*/
	private void setRepeatMode(final RepeatMode mode, final String prompt) {
		// Stored under REPEAT_MODE. adoptPlaylist still resets each newly arrived playlist to OFF.
		if(audioService != null) audioService.setRepeatMode(mode);
		if(playlist != null) playlist.setRepeatMode(mode);
		SharedPreferences appListSettings = getSharedPreferences(AUDIO_LIST_PREFERENCES, Context.MODE_PRIVATE);
		if(appListSettings != null) {
			SharedPreferences.Editor appListEditor = appListSettings.edit();
			if(appListEditor != null) {
				appListEditor.putString("REPEAT_MODE", mode.name());
				appListEditor.commit();
			}
		}
		if(prompt != null && prompt.length() > 0) showToast(prompt);
	}
	/*------------------------------------------------------------------------------*/
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.SAVE", null, this, Radio44519_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44519.mFilename);
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}
	/*------------------------------------------------------------------------------*/
	// Hand the given playlist to the audio service, keeping the currently playing item selected
	private void syncServicePlaylist(final Playlist playlist) {
		// The caller passes this.playlist itself, so the sameAs test compares the service's list
		// with the list being adopted.
		if(audioService != null && playlist != null) {
			final Playlist aasList = audioService.getPlaylist();
			if(aasList != null) {
				if(!aasList.sameAs(this.playlist)) {
					// A service list that is a different playlist altogether is left alone, and
					// nothing is handed over.
					if(!aasList.matches(playlist)) return;
					// Keep the track the service is playing selected: by its index in the old playlist,
					// else by identity, else by URI in the new playlist.
					int selection = aasList.getCurrentPosition();
					// Example: the service is on index 3 and item 3 is its current item, so 3 is
					// kept. If not, the current item is searched by identity, then by URI; when
					// neither is found the position is left unchanged.
					if(selection == -1 || !AudioItem.isSame(aasList.getItem(selection), audioService.getCurrentItem())) {
						AudioItem aasTrack = audioService.getCurrentItem();
						if(aasTrack != null) {
							selection = playlist.indexOf(aasTrack);
							if(selection == -1) selection = playlist.indexOfUri(aasTrack.getUri());
						} else selection = -1;
					}
					if(playlist.isValidPosition(selection)) playlist.setCurrentPosition(selection);
				}
				// Copies the service's playback state so the rows show the right play state.
				playlist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist yet, handing the list over without the
			// position and state steps.
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
		}
	}
	/*------------------------------------------------------------------------------*/
	// PLAYER METHODS
	/*------------------------------------------------------------------------------*/
	final boolean isPlayingPlaylist() {
		// Uses matches rather than identity, so a reloaded copy of the same playlist still counts
		// as playing.
		return (this.audioService != null && this.playlist != null && this.playlist.matches(audioService.getPlaylist()));
	}
	/*------------------------------------------------------------------------------*/
	private void playTrack(final int trackIndex) {
		// The position is set before playback, so the service sees the chosen track as current.
		if(playlist != null) playlist.setCurrentPosition(trackIndex);
		AudioItem selection = (AudioItem) getListAdapter().getItem(trackIndex);
		if(selection != null && audioService != null) {
			// Let the audio service know the current playlist
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Clearing the cached title view makes updatePlaybackUi write the service's
			// now-playing text again.
			trackTitleView = null;
			// If not yet bound, it binds with the play intent, and the UI catches up when the
			// connection reports.
			if(!serviceBound) {
				serviceBindPending = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else updatePlaybackUi();
		}
	}
	/*------------------------------------------------------------------------------*/
	final void updatePlaybackUi() {
		// Only acts when the service is playing this screen's playlist.
		if(audioService != null && isPlayingPlaylist()) {
			if(audioService.hasTrack()) {
				if(trackTitleView == null) setTrackTitle(audioService.getNowPlayingText()); 
				if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				// The seek bar's maximum is the duration, in the same units as getCurrentPosition.
				if(seekBar != null) seekBar.setMax(audioService.getDuration());
				final int pos = audioService.getCurrentPosition();
				// A position of -1 is shown as "0:00".
				if(pos != -1) setCurrentTimeText(TimeFormatter.format(pos));
				else setCurrentTimeText("0:00");
				if (audioService.isPlaying()) {
					if(timeCurrentView != null) timeCurrentView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	/*------------------------------------------------------------------------------*/
	// Paused: show the play button and blink the time
	final void showPausedState() {
		updatePlayButtons(false);
		if(periodicTimer != null) periodicTimer.start();
	}
	/*------------------------------------------------------------------------------*/
	private void updatePlayButtons(final boolean isPlaying) {
		// Pause shows only while this playlist is playing; otherwise play shows. Exactly one of
		// the two is visible.
		final boolean hidePlayButton = (isPlaying && isPlayingPlaylist());
		if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) playButton.setVisibility(hidePlayButton ? View.GONE : View.VISIBLE);
		if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) pauseButton.setVisibility(hidePlayButton ? View.VISIBLE : View.GONE);
	}
	/*------------------------------------------------------------------------------*/
	// PROGRESS INDICATOR METHODS
	/*------------------------------------------------------------------------------*/
	// Open the progress indicator if the refresh action is present, otherwise defer showing the indicator
	private void showProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else progressActive = true;
	}
	/*------------------------------------------------------------------------------*/
	// Close the expand status indicator
	final void hideProgress() {
        if (refreshItem != null) refreshItem.setActionView(null);
		progressActive = false;
	}
	/*------------------------------------------------------------------------------*/
	// PLAY STATE
	/*------------------------------------------------------------------------------*/
	// Update play state controls
	private void setTrackTitle(final String trackTitle) {
		// statusText is updated even when the view is missing, so the saved state keeps the text.
		statusText = trackTitle;
		if(trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null) trackTitleView.setText(trackTitle);
	}
	/*------------------------------------------------------------------------------*/
	final void setCurrentTimeText(final String timeText) {
		if(timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
		if(timeCurrentView != null) timeCurrentView.setText(timeText);
	}
	/*------------------------------------------------------------------------------*/
	// MISCELLANEOUS STUFF
	/*------------------------------------------------------------------------------*/
	private void showToast(final String prompt) {
		if(prompt != null && prompt.length() > 0) {
			// One Toast is reused, so quick repeated prompts replace its text instead of queueing.
			if(toast_feedback == null) toast_feedback = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast_feedback != null) {
				toast_feedback.setText(prompt);
				toast_feedback.show();
			}
		}
	}
	/*------------------------------------------------------------------------------*/
	// "Listening to" text for a track: title (album, artist, year) and, if it is shared, the URI
	private String buildNowPlayingText(final AudioItem playing) {
    	String nowPlayingText = "";
		if(playing != null) {
			nowPlayingText = playing.getTitle();
			// Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
			// 1999)", then the listening_to wrapper.
			if(nowPlayingText != null && nowPlayingText.length() > 0) {
				String album = playing.getAlbum();
				String band = playing.getArtist();
				String year = playing.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasBand = band != null && band.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if(hasAlbum || hasBand || hasYear) {
					nowPlayingText += " (";
					if(hasAlbum) {
						nowPlayingText += album;
						if(hasBand) nowPlayingText += ", " + band;
						if(hasYear) nowPlayingText += ", " + year;
					} else if(hasBand) {
						nowPlayingText += band;
						if(hasYear) nowPlayingText += ", " + year;
					} else if(hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if(playing.shouldShareUri()) {
					if(nowPlayingText.length() > 0) nowPlayingText += " ";
					nowPlayingText += playing.getUri();
				}
			} else {
				// With no title, the URI alone is used, whether or not shouldShareUri is set.
				final String trackUri = playing.getUri();
				if(trackUri != null && trackUri.length() > 0) nowPlayingText = playing.getUri();
				else nowPlayingText = "";
			}
		} else nowPlayingText = "";
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}
	/*------------------------------------------------------------------------------*/
	private Intent createShareIntent() {
        String nowPlayingText = "";
		if(audioService != null && audioService.hasTrack()) {
			final String currentTrackTitle = audioService.getNowPlayingText();
			// Text from the service is used unless it is the no_track placeholder, and the URI is
			// appended when the item allows sharing it.
			if(currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, currentTrackTitle);
			}
			final AudioItem currentTrack = audioService.getCurrentItem();
			if(currentTrack != null && currentTrack.shouldShareUri()) {
				if(nowPlayingText.length() > 0) nowPlayingText += " ";
				nowPlayingText += currentTrack.getUri();
			}
		} else if(playlist != null && playlist.getCurrentPosition() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if(nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		} 
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent; 
	}
	/*------------------------------------------------------------------------------------------*/
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio44519 radio;
		
		public AudioServiceReceiver(final Radio44519 audioList) {
			this.radio = audioList;
		}
		/*------------------------------------------------------------------------------*/
		@Override public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this screen's playlist.
			if(radio.isPlayingPlaylist()) {
				if("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED".equals(action)) {
					final String playbackStateName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.STATE");
					// valueOf throws on a missing or unknown state name.
					final PlaybackState state = PlaybackState.valueOf(playbackStateName);
					switch(state) {
					// A new track is preparing: the blink stops, the time shows again and the
					// progress restarts at 0:00.
					case Preparing:
						if(radio.audioService != null) radio.setTrackTitle(radio.audioService.getNowPlayingText());
						radio.updatePlayButtons(true);
						if(radio.periodicTimer != null && radio.timeCurrentView != null) {
							radio.periodicTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setCurrentTimeText("0:00");
						break;
					case Stopped:
						if (radio.seekBar == null) radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						if(radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setCurrentTimeText("0:00");
						radio.updatePlayButtons(false);
						if(radio.periodicTimer != null && radio.timeCurrentView != null) {
							radio.periodicTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// Clears the title on stop, unless it already shows the no_track text.
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) radio.setTrackTitle("");
						break;
					case Playing:
						// Keep seek bar in sync
						radio.updatePlaybackUi();
						radio.updatePlayButtons(true);						
						if(radio.periodicTimer != null && radio.timeCurrentView != null) {
							radio.periodicTimer.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Paused: the play button comes back and the time blinks through
						// periodicTimer.
						radio.showPausedState();
						break;
					default:
						break;
					}
					// Every state change redraws the rows, so the playing marker follows the
					// service.
					final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if(adapter != null) adapter.notifyDataSetChanged();
				} else if("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED".equals(action)) {
					// Missing positions count as 0.
					final int trackPosition = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.SEEK_POSITION", 0);
					if(radio.seekBar != null) radio.seekBar.setProgress(trackPosition);
					radio.setCurrentTimeText(TimeFormatter.format(trackPosition));
				} else if("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Use the text contained in the intent
					String nowPlaying = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.NOW_PLAYING_TEXT");
					// Empty text shows the no_track string. While stopped, a title that is not
					// already no_track is blanked instead.
					if(nowPlaying == null || nowPlaying.length() == 0) nowPlaying = radio.getString(R.string.no_track);
					else if(radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped) {
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
					radio.setTrackTitle(nowPlaying);
				} else if("com.mivorio.dev304875.app305142.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE");
					// Service errors replace the title text; a missing message leaves the title as
					// it is.
					if(errorMessage != null) radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
	/*------------------------------------------------------------------------------------------*/
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio44519 radio;
		
		public PlaylistManagerReceiver(final Radio44519 list) {
			this.radio = list;
		}
		/*------------------------------------------------------------------------------*/
		@Override public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// A loaded playlist is saved again, the controls are synced, and the blink resumes
				// if the service is paused on this playlist.
				if(adoptPlaylist(intent)) {
	        		radio.savePlaylist();
					radio.updatePlaybackUi();
					if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
						if(radio.periodicTimer != null) radio.periodicTimer.start();
					}
				}
			} else if("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A playlist that could not be loaded from the file is expanded instead.
				radio.expandPlaylist();
			} else if("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// No save here, because the expand request already asked the manager to save after
				// expanding.
				adoptPlaylist(intent);
				radio.hideProgress();
			} else if("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS");
				// Only an expansion error hides the indicator; valueOf throws on an unknown status
				// name.
				if(status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) radio.hideProgress();
			}
		}
		/*------------------------------------------------------------------------------*/
		// Take the playlist of a LOADED or EXPANDED broadcast, show it and share it with the audio service
		private boolean adoptPlaylist(final Intent intent) {
			// Computed before radio.playlist is replaced, so it compares the service's list with
			// the previous playlist; a service with no list also qualifies.
			final boolean startPlayback = radio.audioService != null && (radio.audioService.getPlaylist() == null  || radio.audioService.getPlaylist().matches(radio.playlist));
			final Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
			// Without a playlist extra nothing changes and the caller's follow-up steps are
			// skipped.
			if(loadedPlaylist == null) return false;
			radio.playlist = loadedPlaylist;
			// Each arriving playlist has repeat reset to OFF and takes the stored or current
			// playlist mode.
			radio.playlist.setRepeatMode(RepeatMode.OFF);
			radio.playlist.setPlaylistMode(radio.getPlaylistMode());
			radio.syncServicePlaylist(radio.playlist);
    		radio.refreshListView(radio.getListView());
			if(startPlayback) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.applyPlaylist();
			}
			return true;
		}
	}
	/*------------------------------------------------------------------------------------------*/
}
