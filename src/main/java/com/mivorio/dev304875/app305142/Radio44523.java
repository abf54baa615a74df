/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback by
 * handing the playlist to a bound AudioService and sending it action intents. The playlist is
 * either built at once from resource arrays or, when expandable, loaded and expanded by
 * Radio44523_PlaylistManager, which answers through broadcasts caught by PlaylistManagerReceiver.
 * Playback state comes back the same way through AudioServiceReceiver, which updates the title,
 * seek bar, time text and buttons only while the service plays this screen's playlist. Services
 * are bound and receivers registered in onStart, then released in onStop. Track info runs as
 * dialog 3, which starts a metadata load, and dialog 2, which shows the fetched fields.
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

// AUDIO LIST ACTIVITY

public class Radio44523 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Name of the shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE choices. It
	 * is a separate file from the activity's own getPreferences file, which holds the list scroll
	 * position.
	 */
	private final static String AUDIO_LIST_PREFERENCES = "com.mivorio.dev304875.app305142.AudioActivity";
	/**
	 * File name sent with every load, expand and save request to the playlist manager, so all
	 * three work on the same stored playlist.
	 */
	private final static String mFilename = "Radio44523_playlist.json";
	/**
	 * Holds the value from ActionBarHelper.loadThemeId; -1 means it has not been loaded yet, so
	 * onCreate loads it only once.
	 */
	int themeColor = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast_feedback = null;
	private MenuItem refreshItem;
	/**
	 * serviceBound is cleared in onStop after unbinding, and serviceBindPending stops onStart and
	 * playTrack from binding twice while a bind is in flight.
	 */
	boolean serviceBound = false;
	private boolean serviceBindPending = false;
	/**
	 * Added to a list row position to get a playlist index, in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick.
	 */
	private int listOffset;
	/**
	 * These flags decide which context menu items onCreateContextMenu adds, and
	 * onContextItemSelected checks them again before acting. shareProviderEnabled picks between a
	 * ShareActionProvider and a removed share item in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean timeViewHidden = false;
	/**
	 * List scroll state taken from the saved bundle in onRestoreInstanceState, applied once in
	 * onResume, then cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
	Playlist playlist;
	/**
	 * True when the playlist comes from the playlist manager rather than straight from resources;
	 * it decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	private CacheSyncTask playlistTask;
	Cancelable infoLoadTask;
	private boolean configurationChanging;
	/**
	 * progressActive marks a progress indicator that was asked for before the refresh menu item
	 * existed, so onCreateOptionsMenu can show it later. refreshNeeded decides whether that
	 * refresh item is kept in the menu at all.
	 */
	private boolean progressActive;
	private boolean refreshNeeded;
	/**
	 * Used to post track info error messages so they run after onPrepareDialog has returned, not
	 * inside it.
	 */
	private final Handler mainHandler = new Handler();
	SeekBar seekBar;
	TextView timeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle. It is saved in the bundle so the title survives
	 * recreation, and it is compared with the no_track string before the title is cleared.
	 */
	String statusText;
	boolean cacheActive;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Track info shown by dialog 2. Every field is written to the saved bundle and read back in
	 * onCreate, so an open dialog keeps its content and scroll position across recreation.
	 */
	boolean trackInfoShowing;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Track whose info is being fetched; set before showDialog(3) and read when that dialog is
	 * prepared.
	 */
	AudioItem infoItem;
	
	// Caching
	CacheStore infoCache;
	
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Callbacks for the two service bindings; these objects are reused on every bind and unbind.
	 */
	private ServiceConnection audioConnection = new AudioServiceRebindConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceBindConnection(this);
	
	// Progress indicator
	RepeatingTask progressTicker = new RepeatingTask(new VisibilityBlinkRunnable(this));
	/**
	 * Posted on timeView one second ahead by updateProgress while the service reports it is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressRunnable(this);
    
    // LIFECYCLE METHODS
    /*------------------------------------------------------------------------------*/
	// Creation and destruction
    @Override public void onCreate(final Bundle savedInstanceState) {
        // The content view must be set before the stub and buttons can be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		// Show the player controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if(stub != null) {
			// Inflates the player controls into the stub. NO_ID lets the inflated root keep the id
			// from its own layout; if inflation returns null the stub is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			if(stub.inflate() == null) stub.setVisibility(View.GONE);
		}
		// The buttons live in the inflated controls, so they can only be found after the stub
		// step. The null checks stop an already set button from being looked up again.
		if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) playButton.setOnClickListener(this);
		if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) pauseButton.setOnClickListener(this);
		if(stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null) stopButton.setOnClickListener(this);
        // Analytics
		Analytics.init(this);
		if(themeColor == -1) themeColor = ActionBarHelper.loadThemeId(this);
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.applyTheme(ab, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Set the background image
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if(backgroundView != null) ImageLoader.loadImage(backgroundView, getResources(), R.drawable.radio44523_background_image);
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) frostingView.setBackgroundColor(0x7F333333);
		// Becomes true when the saved state shows the track info dialog was open or its info was
		// being loaded.
		boolean restoringTrackInfo = false;
        if(savedInstanceState != null) {
			// Restore component states
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// The loading dialog counts as restoring too, because infoItem is only non-null while
			// its info is being fetched.
			restoringTrackInfo = infoItem != null || trackInfoShowing;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the last status text back into the title view right away, before any service
			// broadcast arrives.
			if(statusText != null) setTrackTitle(statusText);
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// When the manager is not already busy, this decides how the playlist is obtained.
		// Expandable playlists are requested from the manager with a maximum age of DAY_IN_MILLIS
		// (86,400,000 ms), or 0 while track info is being shown or restored. Other playlists are
		// built at once from the track resource arrays.
		if(!Radio44523_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio44523_track_types, R.array.Radio44523_track_files);
			if(playlistExpandable) {
				refreshNeeded = true;
				loadPlaylist(trackInfoShowing || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				// The id given here is the same one expandPlaylist uses, so Playlist.matches can
				// recognise this list in the service.
				playlist = new PlaylistBuilder(this)
						.setId("Radio44523/radio_playlist_305142_304875_44523")
						.setTracks(this, R.array.Radio44523_track_files,
								R.array.Radio44523_track_titles,
								R.array.Radio44523_track_descriptions,
								R.array.Radio44523_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(this.getClass().getName())
						.build();
				// Only this branch fills the list straight away; the other paths fill it when a
				// PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives.
				refreshListView(listView);
			}
		} else {
			// Work out whether the playlist is expandable when not being recreated
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio44523_track_types, R.array.Radio44523_track_files);
				refreshNeeded = playlistExpandable;
			}
			if(Radio44523_PlaylistManager.isExpanding(this)) {
				// The refresh item does not exist yet during onCreate, so this only sets
				// progressActive and onCreateOptionsMenu shows the spinner.
				showProgress();
			}
		}
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
    }
	/*------------------------------------------------------------------------------*/
	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onResume() {
		super.onResume();
        // Applies the list state kept by onRestoreInstanceState now that the list has its adapter.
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
		// Saves the scroll position and current track on every pause so refreshListView can
		// restore them later.
		saveListPosition();
		// Reset here and set again by onRetainNonConfigurationInstance, so the flag is true only
		// while the activity is being torn down for a configuration change.
		this.configurationChanging = false;
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancels any running track info load so it cannot write into a destroyed activity.
		if(infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		infoItem = null;
		audioService = null;
		
		// Clears the background drawables so the large background image is no longer held by this
		// view.
		if(backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	/*------------------------------------------------------------------------------*/
	@Override public Object onRetainNonConfigurationInstance() {
		// The framework calls this only when the activity is being recreated for a configuration
		// change.
		this.configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	/*------------------------------------------------------------------------------*/
	// Starting and stopping
	@Override protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		// ACTION BAR
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
		// Reloaded on every start so a changed preference takes effect.
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Binds the audio service only when neither bound nor pending, so repeated starts do not
		// create a second binding. The connection callback is expected to set audioService and
		// serviceBound.
		if(!serviceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent serviceIntent = new Intent("com.mivorio.dev304875.app305142.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}		
		// The cache service is bound on every start and unbound on every stop, so the two calls
		// stay paired.
		bindService(new Intent("com.mivorio.dev304875.app305142.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Register to receive audio status notifications
		if(audioServiceReceiver == null) {
			IntentFilter myfilter = new IntentFilter("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.TRACK_CHANGED");
			myfilter.addAction("com.mivorio.dev304875.app305142.broadcast.ERROR");
			myfilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if(audioServiceReceiver != null) registerReceiver(audioServiceReceiver, myfilter);	
		}
		// Register to receive ringtone setter notifications
		if(setRingtoneReceiver == null) {
			IntentFilter myfilter = new IntentFilter("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_SET");
			myfilter.addAction("com.mivorio.dev304875.app305142.SetRingtoneService.ERROR");
			myfilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, myfilter);	
		}
		if(playlistReceiver == null) {
			IntentFilter myfilter = new IntentFilter("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_LOADED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_SAVED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			myfilter.addAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.ERROR");
			myfilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if(playlistReceiver != null) registerReceiver(playlistReceiver, myfilter);	
		}
		// Refreshes the controls at once when the service reference is still set from an earlier
		// binding; otherwise it does nothing until broadcasts arrive.
		updateProgress();
        // Analytics
		Analytics.startSession(this, "Radio");
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onRestart() {
		super.onRestart();
		// After coming back from the stopped state, an expandable playlist is expanded again if
		// the manager had expanded it, or reloaded with a one-day maximum age if the manager had
		// saved it.
		if(playlistExpandable) {
			LifecycleHelper.restarted();
			final PlaylistStatus status = Radio44523_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) expandPlaylist();
			else if(status == PlaylistStatus.SAVED) loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onStop() {
		super.onStop();
		// Saves an expandable playlist on stop, but not while the manager is already saving or
		// expanding, so two writes do not overlap.
		if(playlistExpandable && !Radio44523_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		if(playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Unbinds only when bound, and clears both flags so the next onStart binds again.
		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
		}
		unbindService(cacheConnection);
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}		
		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cleared so updateProgress and setTrackTitle look the views up again after the restart,
		// and the title is re-read from the service.
		this.trackTitleView = null;
		this.seekBar = null;
		// Removes any spinner from the refresh item and drops a deferred one.
		hideProgress();
		LifecycleHelper.afterStop();
        // Analytics
		Analytics.endSession(this);
	}
	/*------------------------------------------------------------------------------*/
	// Saving and restoring
	@Override public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Also kept in listState, so onResume can apply it if the activity resumes without being
		// recreated.
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Only saved while a load is pending; a missing key reads back as null, which means no
		// load in onCreate.
		if(infoItem != null) savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		// The scroll position is read from the live dialog view only while the dialog is showing;
		// otherwise the last saved value is kept.
		if(trackInfoShowing && trackInfoView != null) {
			View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
			if(trackInfoScroll != null) {
				// Save the current scroll position
				trackInfoScrollY = trackInfoScroll.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActive);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	/*------------------------------------------------------------------------------*/
	@Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Taken from the same key that onSaveInstanceState writes, and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
	}
	/*------------------------------------------------------------------------------*/
	// Back pressed
	@Override public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	/*------------------------------------------------------------------------------*/
	// Preparing option menu
	@Override public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/*------------------------------------------------------------------------------*/
    // CLICKS AND MENUS
	/*------------------------------------------------------------------------------*/
	@Override public void onClick(final View clickedView) {
		if(clickedView != null) {
			final int clickedId = clickedView.getId();
			// Play hands this screen's playlist to the service, then asks it to play the
			// playlist's current position, or index 0 when there is no playlist.
			if(clickedId == R.id.play) {
				if(audioService != null) {
					// Let the audio service know the current playlist
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int trackIndex = playlist != null ? playlist.getCurrentPosition() : 0;
					serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", trackIndex);
					serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
		            Analytics.trackEvent("Radio", "Play", "Radio44523");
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
				// When the service is playing this playlist, previous and next go through the
				// service; otherwise only the local selection moves and the list is redrawn to
				// show it.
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
				// Toggles between sequential and shuffle, and shows a toast naming the new state.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					final String prompt = "Shuffle is on.";
					setPlaylistMode(PlaylistMode.SHUFFLE, prompt);
				} else {
					final String prompt = "Shuffle is off.";
					setPlaylistMode(PlaylistMode.SEQUENTIAL, prompt);
				}
			} else if(clickedId == R.id.indicator_repeat_box) {
				// The repeat mode comes from the local playlist first, then from the service, and
				// defaults to OFF. Each press steps OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF.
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
		// Dialog ids: 0 is the error dialog, 2 shows track info and 3 is the spinner shown while
		// track info loads. Each is filled in onPrepareDialog.
		switch(whichDialog) {
		case 0:
			dialog = DialogFactory.createErrorDialog(this);
			break;
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			break;
		case 3: {
			// Track info loading
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoLoadingCancelListener(this));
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
	  // Assumes the menu was opened on a list row, since the list is the only view registered for
	  // a context menu.
	  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  // Row position plus listOffset gives the playlist index; for example, row 3 with an offset
	  // of 0 is track 3.
	  final int trackIndex = info.position + listOffset;
	  if(playlist != null && playlist.isValidPosition(trackIndex)) {
		  final AudioItem clickedTrack = playlist.getItem(trackIndex);
		  if(clickedTrack != null) {
			  menu.setHeaderTitle(clickedTrack.getTitle());
			  // Each item stores the row position as its item id and the action as its group id: 1
			  // ringtone, 2 notification, 3 alarm, 4 share, 6 track info. onContextItemSelected
			  // adds listOffset back to the id.
			  menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		  } else {
			  menu.setHeaderTitle(R.string.audio_context_menu_title);
		  }
		  if(ringtoneEnabled) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		  if(notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		  if(alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		  if(shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	  }
	}
	/*------------------------------------------------------------------------------*/
	@Override public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean itemHandled = false;
		// An item id of -1 marks an item not added by this screen, and it goes to the superclass.
		if(item.getItemId() != -1) {
			itemHandled = true;
			// The item id holds the row position from onCreateContextMenu, so adding listOffset
			// gives the same playlist index used when the menu was built.
			final int trackIndex = item.getItemId() + listOffset; 
			final int groupId = item.getGroupId();
			AudioItem clickedTrack;
			// The switch runs on the group id, which encodes the chosen action.
			switch(groupId) {
			case 12:
				// Download
				if(playlist != null) {
					clickedTrack = playlist.getItem(trackIndex);
					if(clickedTrack != null && clickedTrack.isDownloadable()) {
						if(!clickedTrack.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.startDownload(clickedTrack.getUri(), false, false);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", clickedTrack.getUri());
								serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
						}
					}
				}
				break;
			case 11:
				// Download and play
				if(playlist != null) {
					clickedTrack = playlist.getItem(trackIndex);
					if(clickedTrack != null && clickedTrack.isDownloadable()) {
						if(!clickedTrack.getSource().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.startDownload(clickedTrack.getUri(), false, true);
							} else {
								Intent serviceIntent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", clickedTrack.getUri());
								serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
                            Analytics.trackEvent("Radio", "Play", "Radio44523");
						}
					}
				}
				break;
			case 13:
				// Cancel download
				if(playlist != null && audioCacheService != null) {
					clickedTrack = playlist.getItem(trackIndex);
					if(clickedTrack != null) {
						audioCacheService.cancelDownload(clickedTrack.getUri());
					}
				}
				break;
			case 19:
				// Delete downloaded file
				if(playlist != null) {
					clickedTrack = playlist.getItem(trackIndex);
					if(clickedTrack != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteCache(clickedTrack.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev304875.app305142.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", clickedTrack.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			case 14:
				playTrack(trackIndex);
	            Analytics.trackEvent("Radio", "Play", "Radio44523");
				break;
			case 15:
				playTrack(trackIndex);
	            Analytics.trackEvent("Radio", "Play", "Radio44523");
				break;
			case 16:
				// Pause
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(trackIndex)) {
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				// Stop
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(trackIndex)) {
					audioService.applyPlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				// Remove
				if(audioService != null && playlist != null) {
					boolean trackRemoved = false;
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentPosition(trackIndex)) {
						audioService.applyPlaylist();
						audioService.setAutoResume(false);
						audioService.releaseTrack();
						if(audioCacheService != null) audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
						trackRemoved = true;
					} else if(audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(trackIndex), 0);
						trackRemoved = true;
					}
					if(trackRemoved) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null) adapter.notifyDataSetChanged();
					} 
				}
				break;
			case 1:
				// Each ringtone action is checked against its enable flag again before setRingtone
				// runs.
				if(ringtoneEnabled) setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if(notificationEnabled) setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if(alarmEnabled) setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				// Builds a plain-text share from the track's title, artist, album and year. When
				// buildNowPlayingText returns an empty string, the share text falls back to the
				// theme title.
				if(shareEnabled) {
					Intent shareIntent = null;
					if(playlist != null) {
						AudioItem track = playlist.getItem(trackIndex);
						if(track != null) {
							String nowPlayingText = buildNowPlayingText(track);
							if(nowPlayingText.length() == 0) {
								final String theme = ActionBarHelper.getTitle(this, themeColor);
								nowPlayingText = getString(R.string.listening_to, theme);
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
						track.getSource().isLiveStream();
						// Show the track info loading dialog
						infoItem = track;
						showDialog(3);
					}
				}
				break;
			default:
				itemHandled = false;
				break;
			}
		}
		// Unhandled items, including the -1 id, go to the superclass.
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
		// When the provider is used, its share intent is built once here from the current track.
		// Otherwise the share item is removed from the menu.
		if(shareProviderEnabled) {
            final MenuItem menuItem = menu.findItem(R.id.share);
			if(menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else menu.removeItem(R.id.share);
		ActionBarHelper.addCommonItems(menuInflater, menu);
		// The refresh item is kept only for playlists that can be refreshed. Any spinner deferred
		// by showProgress is shown now that the item exists.
		if(refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressActive) showProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		// The menu is built before the superclass is called, so ActionBarHelper's common items are
		// included.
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
				// A refresh saves the scroll position first, then asks the manager to rebuild the
				// playlist.
				saveListPosition();
				expandPlaylist();
	            Analytics.trackEvent("Radio", "Refresh", "Radio44523");
	            Analytics.logEvent("Radio", "Refresh", null);
				itemHandled = true;
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				itemHandled = true;
				break;
			// The shuffle cases leave itemHandled false. The item still goes on to ActionBarHelper
			// and the superclass after the mode is changed.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items are handled only when a playlist exists; otherwise they pass on
				// to later handlers.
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
            	if(playlist != null) {
					AudioService currentService = audioService;
					// isPlayingPlaylist has already checked that audioService is non-null. The
					// break here leaves the switch before the toast, which shows only when there
					// is no current track.
					if(isPlayingPlaylist() && currentService.hasTrack()) {
						getListView().setSelection(currentService.getPlaylist().getCurrentPosition());
						itemHandled = true;
						break;
					}
				}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				itemHandled = true;
				break;
		}
		// An item not handled above is offered to ActionBarHelper and then to the superclass; true
		// is returned whenever either of the first two handled it.
		if(!itemHandled && !ActionBarHelper.handleMenuItem(this, item)) return super.onOptionsItemSelected(item);
		return true;
	}
	/*------------------------------------------------------------------------------*/
	// Preparing dialog
	@Override protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills five sections: title, artist, album, year and shoutcast, plus
		// description. Each section's heading, divider line and text are hidden together when its
		// value is null or empty, and an empty title falls back to the track_has_no_title string.
		if(id == 2) {
			// Track info
			if(trackInfoShowing && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else titleView.setText(getString(R.string.track_has_no_title));
				}
				View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.VISIBLE);
					if(trackInfoText != null) {
						trackInfoText.setText(trackInfoArtist);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.GONE);
					if(trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.album_line);
				trackInfoText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.VISIBLE);
					if(trackInfoText != null) {
						trackInfoText.setText(trackInfoAlbum);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.GONE);
					if(trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.year_line);
				trackInfoText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.VISIBLE);
					if(trackInfoText != null) {
						trackInfoText.setText(trackInfoYear);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.GONE);
					if(trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.VISIBLE);
					if(trackInfoText != null) {
						trackInfoText.setText(trackInfoShoutcast);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.GONE);
					if(trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
				trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
				trackInfoLine = trackInfoView.findViewById(R.id.description_line);
				trackInfoText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.VISIBLE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.VISIBLE);
					if(trackInfoText != null) {
						trackInfoText.setText(trackInfoDescription);
						trackInfoText.setVisibility(View.VISIBLE);
						// The scroll restore is posted so it runs after this call returns and the
						// new text has been placed in the dialog.
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollview != null) scrollview.post(new TrackInfoScrollRunnable(this, scrollview));
					}
				} else {
					if(trackInfoHeading != null) trackInfoHeading.setVisibility(View.GONE);
					if(trackInfoLine != null) trackInfoLine.setVisibility(View.GONE);
					if(trackInfoText != null) trackInfoText.setVisibility(View.GONE);
				}
			}
		} else if(id == 3) {
			// Track info loading
			if(infoItem != null) {
				if(infoItem.getSource().isLiveStream()) {
					TrackInfoMetadataCallback metadataCallback = new TrackInfoMetadataCallback(this, infoItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(metadataCallback);
					infoLoadTask = streamInfoTask;
					streamInfoTask.execute(infoItem.getUri());
				} else {
					TrackInfoSink helper = new TrackInfoSink(this, infoItem);
					if(infoItem.isAsset()) {
						MetadataTask task = new MetadataTask(helper);
						infoLoadTask = task;
						try {
							String filename = infoItem.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : Playlist.DEFAULT_AUDIO_FOLDER;
							// Asset paths get the playlist's audio folder, or the default folder
							// when there is no playlist, as a prefix. For example, folder "audio"
							// with URI "a.mp3" opens "audio/a.mp3"; a null or empty folder leaves
							// the name as it is.
							if(folder != null && !"".equals(folder)) filename = folder + '/' + filename;
							AssetFileDescriptor assetfd = getAssets().openFd(filename);
							task.execute(assetfd);
						} catch (IOException e) {
							// On a failed open the item is kept in a local so the posted error can
							// still name it after the fields are cleared.
							final AudioItem failedItem = infoItem;
							e.printStackTrace();
							infoLoadTask = null;
							infoItem = null;
							if(mainHandler != null) mainHandler.post(new TrackInfoErrorPoster(this, failedItem));
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(helper);
						infoLoadTask = task;
						task.execute(infoItem.getUri());
					}
				}
			} else {
				// Without an item there is nothing to load, so a no-track message is posted
				// instead.
				if(mainHandler != null) mainHandler.post(new NoTrackPoster(this));
	            Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if(id == 0) {
			DialogFactory.prepareErrorDialog(dialog);
		}
	}
	/*------------------------------------------------------------------------------*/
	// List item clicks
	@Override protected void onListItemClick(final ListView listView, final View clickedView, final int position, final long id) {
		// Converts the row to a playlist index; a negative result is ignored and no playback
		// starts.
		int clickedIndex = listOffset + position;
		if(clickedIndex >= 0) {
			playTrack(clickedIndex);
            Analytics.trackEvent("Radio", "Play", "Radio44523");
		}
		super.onListItemClick(listView, clickedView, position, id);
	}
	/*------------------------------------------------------------------------------*/
    // HELPER METHODS
	/*------------------------------------------------------------------------------*/
	private void loadPlaylist(final long expiryTimeMilliSecs) {
		// Asks the manager to load the saved playlist file. The max-age extra is passed through as
		// given, and the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent loadIntent = new Intent("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.LOAD", null, this, Radio44523_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44523.mFilename);
		loadIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTimeMilliSecs);
		startService(loadIntent);
	}
	/*------------------------------------------------------------------------------*/
	private void saveListPosition() {
		// Stores the first visible row and its top edge in pixels. For example, row 5 scrolled 30
		// px above the list top saves listIndex 5 and listTop -30, and setSelectionFromTop later
		// puts it back at the same spot.
		final int top = getListView().getFirstVisiblePosition();
		final View firstVisible = getListView().getChildAt(0);
		final int y = firstVisible == null ? 0 : firstVisible.getTop();
		final SharedPreferences appListSettings = getPreferences(MODE_PRIVATE);
		if(appListSettings != null) {
			SharedPreferences.Editor appListEditor = appListSettings.edit();
			if(appListEditor != null) {
				appListEditor.putInt("listIndex", top);
				appListEditor.putInt("listTop", y);
				// The playback state and current track are saved only when a playlist exists.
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
		// A mode saved by setPlaylistMode wins. valueOf throws if the stored name is not a
		// PlaylistMode constant.
		final String storedMode = getSharedPreferences(AUDIO_LIST_PREFERENCES, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playerMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;
		// Without a saved mode, the mode comes from the local playlist, then from the service, and
		// is otherwise SEQUENTIAL.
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
	boolean isCached(final String uri) {
		// True only when the cache service is bound, the URI is non-empty, and the path the cache
		// service stores for that URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getStringValue(uri)).exists();
	}
	/*------------------------------------------------------------------------------*/
	static String getInstanceTag() {
		return "Radio44523";
	}
	/*------------------------------------------------------------------------------*/
	static String getLogTag() {
		return "Radio44523";
	}
	/*------------------------------------------------------------------------------*/
	void showPausedState() {
		// Shows the play button and starts the ticker, the same steps the Paused broadcast takes.
		updatePlayButtons(false);
		progressTicker.start();
	}
	/*------------------------------------------------------------------------------*/
	void onCacheServiceLost() {
	}
	/*------------------------------------------------------------------------------*/
	void clearTrackInfoTask() {
		infoLoadTask = null;
	}
	/*------------------------------------------------------------------------------*/
	void onTrackInfoLoadEnded() {
		infoItem = null;
	}
	/*------------------------------------------------------------------------------*/
	void prepareTrackInfoDialog() {
	}
	/*------------------------------------------------------------------------------*/
	// PLAYLIST METHODS
	/*------------------------------------------------------------------------------*/
	private void refreshListView(final ListView listView) {
		if(listView != null) {
			// The adapter is created only once; later calls give the existing adapter the new
			// playlist. In both cases the saved scroll position is applied afterwards.
			if(getListAdapter() == null) {
				// Create the list adapter
				setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_radio44523));
			} else {
				final AudioListAdapter audioAdapter = (AudioListAdapter) getListAdapter();
				if(audioAdapter != null) audioAdapter.setPlaylist(playlist);
			}
			final SharedPreferences appListSettings = getPreferences(MODE_PRIVATE);
			if(appListSettings != null) {
				int listIndex = appListSettings.getInt("listIndex", 0);
				int listTop = appListSettings.getInt("listTop", 0);
				// Uses the values written by saveListPosition, or row 0 at offset 0 when none were
				// saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	/*------------------------------------------------------------------------------*/
	final void expandPlaylist() {
		// The expand request carries an empty playlist with the same id, modes and owner as the
		// built one, plus the resource ids of the track arrays. The manager fills it, saves it to
		// mFilename because of SAVE_AFTER_EXPANDING, and answers with PLAYLIST_EXPANDED.
		Intent expandIntent = new Intent("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.EXPAND", null, this, Radio44523_PlaylistManager.class);		
		Playlist expandPlaylist = new PlaylistBuilder(this)
				.setId("Radio44523/radio_playlist_305142_304875_44523")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(this.getClass().getName())
				.build();
		if(expandPlaylist != null) {
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", expandPlaylist);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID", R.array.Radio44523_track_files);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio44523_track_titles);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio44523_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio44523_track_types);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44523.mFilename);
			expandIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast calls
			// hideProgress.
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListView(getListView());
		}
	}
    /*------------------------------------------------------------------------------*/
	private void setPlaylistMode(final PlaylistMode mode, final String prompt) {
		// The mode is applied to both the local playlist and the service's playlist, since they
		// may be different objects, and then stored so getPlaylistMode returns it next time.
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
		// Like setPlaylistMode, this updates the service and the local playlist and stores the
		// mode name. The toast appears only for a non-empty prompt.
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
		// Sends the current playlist to the manager to be written to mFilename; it answers with
		// PLAYLIST_SAVED.
		Intent saveIntent = new Intent("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.SAVE", null, this, Radio44523_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", Radio44523.mFilename);
		saveIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}
	/*------------------------------------------------------------------------------*/
	// Hand the given playlist to the audio service, keeping the currently playing item selected
	private void syncServicePlaylist(final Playlist playlist) {
		if(audioService != null && playlist != null) {
			final Playlist aasList = audioService.getPlaylist();
			if(aasList != null) {
				// sameAs and matches are separate tests. A service list that is sameAs the
				// screen's playlist needs no position fixing. A list that does not match the new
				// one stops the method early, without handing anything over.
				if(!aasList.sameAs(this.playlist)) {
					if(!aasList.matches(playlist)) return;
					// Update the playlist we created with the item from the playlist that is currently playing (if any).
					// To do this, we first get the current item from the old playlist. If we can't get the item directly,
					// we'll try to find the item in the new playlist first by checking identity then by checking URI.
					int selection = aasList.getCurrentPosition();
					// The service's own position is trusted only when it points at the item the
					// service is actually playing. Otherwise the playing item is looked up in the
					// new list, first as the same object and then by URI.
					if(selection == -1 || !AudioItem.isSame(aasList.getItem(selection), audioService.getCurrentItem())) {
						AudioItem aasTrack = audioService.getCurrentItem();
						if(aasTrack != null) {
							selection = playlist.indexOf(aasTrack);
							if(selection == -1) selection = playlist.indexOfUri(aasTrack.getUri());
						} else selection = -1;
					}
					// An item that cannot be found gives -1, which fails isValidPosition and
					// leaves the new list's position as it was.
					if(playlist.isValidPosition(selection)) playlist.setCurrentPosition(selection);
				}
				// Copies the service's playback state so the list rows show the right play state.
				playlist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist yet, in which case the new one is
			// simply handed over.
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
		}
	}
	/*------------------------------------------------------------------------------*/
	// PLAYER METHODS
	/*------------------------------------------------------------------------------*/
	final boolean isPlayingPlaylist() {
		// True only when the service is known and holds a playlist that matches this screen's one.
		// Playback broadcasts and button routing all depend on this test.
		return (this.audioService != null && this.playlist != null && this.playlist.matches(audioService.getPlaylist()));
	}
	/*------------------------------------------------------------------------------*/
	private void playTrack(final int trackIndex) {
		// The index is set on the playlist first, so the list highlights the track even when the
		// service is not yet bound.
		if(playlist != null) playlist.setCurrentPosition(trackIndex);
		AudioItem selection = (AudioItem) getListAdapter().getItem(trackIndex);
		if(selection != null && audioService != null) {
			// Let the audio service know the current playlist
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			// Auto-resume is turned off so that this explicit play request decides what the
			// service plays.
			audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Cleared so the next updateProgress looks up the title view again and shows the new
			// track's text.
			trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind it. Otherwise
			// the controls are refreshed now.
			if(!serviceBound) {
				serviceBindPending = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else updateProgress();
		}
	}
	/*------------------------------------------------------------------------------*/
	private void setRingtone(final int itemPosition, final int ringtoneType) {
		String state = Environment.getExternalStorageState();
        // Setting a sound needs mounted external storage, a playlist, a valid item and a track
        // that is not a live stream. Each failed check shows its own toast.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				boolean itemSelected = false;
				AudioItem selectedItem = null;
				if(playlist.isValidPosition(itemPosition)) {
					selectedItem = playlist.getItem(itemPosition);
					if(selectedItem != null) {
						itemSelected = true;
					}
				}
				if(itemSelected) {
					if(selectedItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean canSetRingtone = true;
						// Only TYPE_RINGTONE needs telephony. It is refused when the phone type is
						// NONE, while a missing TelephonyManager still counts as able.
						if(ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
							if(tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) canSetRingtone = true;
							else canSetRingtone = false;
						}
						if(canSetRingtone) {
							// The service gets the item, the audio folder and the type, and
							// reports back through RINGTONE_SET or ERROR broadcasts.
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            setRingtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}
	/*------------------------------------------------------------------------------*/
	private String getRingtoneTypeName(final int ringtoneType) {
		String ringtoneTypeName;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types used by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
	/*------------------------------------------------------------------------------*/
	final void updateProgress() {
		// Does nothing unless the service plays this playlist. With a track loaded, it sets the
		// seek bar maximum to the duration and the time text to the position, showing "0:00" when
		// the position is -1.
		if(audioService != null && isPlayingPlaylist()) {
			if(audioService.hasTrack()) {
				if(trackTitleView == null) setTrackTitle(audioService.getNowPlayingText()); 
				if(seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
				if(seekBar != null) seekBar.setMax(audioService.getDuration());
				final int pos = audioService.getCurrentPosition();
				if(pos != -1) setTimeText(TimeFormatter.format(pos));
				else setTimeText("0:00");
				if (audioService.isPlaying()) {
					// While playing, progressUpdater is posted one second later on the time view.
					// Nothing is posted when that view is absent.
					if(timeView != null) timeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	/*------------------------------------------------------------------------------*/
	private void updatePlayButtons(final boolean isPlaying) {
		// Pause is shown in place of play only when the service is playing this screen's playlist;
		// in every other case play is shown.
		final boolean hidePlayButton = (isPlaying && isPlayingPlaylist());
		if(playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) {
			if (hidePlayButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) {
			if (hidePlayButton) {
				 pauseButton.setVisibility(View.VISIBLE);
			} else {
				 pauseButton.setVisibility(View.GONE);
			}
		}		
	}
	/*------------------------------------------------------------------------------*/
	// PROGRESS INDICATOR METHODS
	/*------------------------------------------------------------------------------*/
	// Open the progress indicator if the refresh action is present, otherwise defer showing the indicator
	private void showProgress() {
		// Without the refresh item the request is kept in progressActive, and onCreateOptionsMenu
		// shows the spinner once the item exists.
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
		// statusText is saved before the view is touched, so the text survives even when the title
		// view is missing.
		statusText = trackTitle;
		if(trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null) trackTitleView.setText(trackTitle);
	}
	/*------------------------------------------------------------------------------*/
	void setTimeText(String timeText) {
		if(timeView == null) timeView = (TextView) findViewById(R.id.time_current);
		if(timeView != null) timeView.setText(timeText);
	}
	/*------------------------------------------------------------------------------*/
	// MISCELLANEOUS STUFF
	/*------------------------------------------------------------------------------*/
	private void showToast(final String prompt) {
		if(prompt != null && prompt.length() > 0) {
			// One Toast is reused, so quick presses replace its text instead of queueing several
			// toasts.
			if(toast_feedback == null) toast_feedback = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast_feedback != null) {
				toast_feedback.setText(prompt);
				toast_feedback.show();
			}
		}
	}
	/*------------------------------------------------------------------------------*/
	private String buildNowPlayingText(final AudioItem playing) {
    	String nowPlayingText = "";
		if(playing != null) {
			nowPlayingText = playing.getTitle();
			// With a title, any artist, album and year present are appended in brackets with
			// commas between them. For example, "Song" by "Band" from 1999 becomes "Song (Band,
			// 1999)". The URI is added after a space when the item says it should be shared.
			if(nowPlayingText != null && nowPlayingText.length() > 0) {
				// Show some more info if available
				String band = playing.getArtist();
				String album = playing.getAlbum();
				String info = playing.getYear();
				boolean hasBand = band != null && band.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasInfo = info != null && info.length() > 0;
				if(hasBand || hasAlbum || hasInfo) {
					nowPlayingText += " (";
					if(hasBand) {
						nowPlayingText += band;
						if(hasAlbum) nowPlayingText += ", " + album;
						if(hasInfo) nowPlayingText += ", " + info;
					} else if(hasAlbum) {
						nowPlayingText += album;
						if(hasInfo) nowPlayingText += ", " + info;
					} else if(hasInfo) {
						nowPlayingText += info;
					}
					nowPlayingText += ")";
				}
				if(playing.shouldShareUri()) {
					if(nowPlayingText.length() > 0) nowPlayingText += " ";
					nowPlayingText += playing.getUri();
				}
			} else {
				// Without a title the URI alone is used, or nothing if it is empty too.
				final String uri = playing.getUri();
				if(uri != null && uri.length() > 0) nowPlayingText = playing.getUri();
				else nowPlayingText = "";
			}
		} else nowPlayingText = "";
		// Non-empty text is wrapped in the listening_to string; empty text stays empty, so callers
		// can spot it and use their own fallback.
		if(nowPlayingText.length() > 0) nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}
	/*------------------------------------------------------------------------------*/
	private Intent createShareIntent() {
        String nowPlayingText = "";
		// The service's current track is preferred, but its text is skipped when it is the
		// no_track placeholder. Without a service track, the playlist's selected item is used.
		// When both give nothing, the theme title is used.
		if(audioService != null && audioService.hasTrack()) {
			final String currentTrackTitle = audioService.getNowPlayingText();
			if(currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, currentTrackTitle);
			}
			final AudioItem currentTrack = audioService.getCurrentItem();
			if(currentTrack != null && currentTrack.shouldShareUri()) {
				if(nowPlayingText.length() > 0) nowPlayingText += " ";
				nowPlayingText += currentTrack.getUri();
			}
		} else if(playlist != null && playlist.getCurrentPosition() != -1) {
			final AudioItem selectedTrack = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(selectedTrack);
		}
		if(nowPlayingText.length() == 0) {
			final String theme = ActionBarHelper.getTitle(this, themeColor);
			nowPlayingText = getString(R.string.listening_to, theme);
		} 
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent; 
	}
	/*------------------------------------------------------------------------------*/
	// NOTIFICATIONS TO AUDIO SERVICE
	/*------------------------------------------------------------------------------*/
	@Override protected void onUserLeaveHint() {
	}
	/*------------------------------------------------------------------------------------------*/
	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Receives AudioService broadcasts for this activity; it is registered in onStart and
		 * unregistered in onStop.
		 */
		final Radio44523 radio;
		
		public AudioServiceReceiver(final Radio44523 audioList) {
			this.radio = audioList;
		}
		/*------------------------------------------------------------------------------*/
		@Override public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this screen's playlist, so
			// another screen's playback never changes these controls.
			if(radio.isPlayingPlaylist()) {
				if("com.mivorio.dev304875.app305142.broadcast.STATE_CHANGED".equals(action)) {
					final String playbackStateName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.STATE");
					final int playerType = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.PLAYER_TYPE", 0);
					// The STATE extra must name a PlaybackState constant, or valueOf throws.
					final PlaybackState state = PlaybackState.valueOf(playbackStateName);
					switch(state) {
					case Preparing:
						// Preparing resets the seek bar and time to zero, stops the blinking
						// ticker and shows pause, because a track is about to start.
						if(radio.audioService != null) radio.setTrackTitle(radio.audioService.getNowPlayingText());
						radio.updatePlayButtons(true);
						if(radio.progressTicker != null && radio.timeView != null) {
							radio.progressTicker.stop();
							radio.timeView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						break;
					case Stopped:
						if (radio.seekBar == null) radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						if(radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						radio.updatePlayButtons(false);
						if(radio.progressTicker != null && radio.timeView != null) {
							radio.progressTicker.stop();
							radio.timeView.setVisibility(View.VISIBLE);
						}
						// Stopped clears the title, unless it already shows the no_track text.
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) radio.setTrackTitle("");
						break;
					case Playing:
						// Keep seek bar in sync
						radio.updateProgress();
						radio.updatePlayButtons(true);						
						if(radio.progressTicker != null && radio.timeView != null) {
							radio.progressTicker.stop();
							radio.timeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						radio.updatePlayButtons(false);
						// Paused starts the ticker and shows the play button.
						if(radio.progressTicker != null) radio.progressTicker.start();
						break;
					default:
						break;
					}
					// The list is redrawn after every state change so the row icons match.
					final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
					if(adapter != null) adapter.notifyDataSetChanged();
				} else if("com.mivorio.dev304875.app305142.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar moves only when it has been found, but the time text is always
					// updated.
					if(radio.seekBar != null) {
						final int trackPosition = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(trackPosition);
						radio.setTimeText(TimeFormatter.format(trackPosition));
					} else {
						final int trackPosition = intent.getIntExtra("com.mivorio.dev304875.app305142.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(trackPosition));				
					}
				} else if("com.mivorio.dev304875.app305142.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Use the text contained in the intent
					String nowPlaying = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. While stopped, any other incoming
					// text is blanked if the title is not already no_track, so stale text does not
					// come back after a stop.
					if(nowPlaying == null || nowPlaying.length() == 0) nowPlaying = radio.getString(R.string.no_track);
					else if(radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped) {
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
					radio.setTrackTitle(nowPlaying);
				} else if("com.mivorio.dev304875.app305142.broadcast.TRACK_CHANGED".equals(action)) {
				} else if("com.mivorio.dev304875.app305142.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE");
					// Errors replace the title text; nothing else changes.
					if(errorMessage != null) radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
	/*------------------------------------------------------------------------------------------*/
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio44523 radio;
		
		public SetRingtoneReceiver(final Radio44523 audioList) {
			this.radio = audioList;
		}
		/*------------------------------------------------------------------------------*/
		@Override public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if("com.mivorio.dev304875.app305142.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
	/*------------------------------------------------------------------------------------------*/
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio44523 radio;
		
		public PlaylistManagerReceiver(final Radio44523 list) {
			this.radio = list;
		}
		/*------------------------------------------------------------------------------*/
		@Override public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// startPlayback is worked out before radio.playlist is replaced, so it compares
				// the service's list with the old playlist. The loaded list then has repeat forced
				// to OFF and the stored playlist mode applied, is synced with the service, shown,
				// and saved again.
				final boolean startPlayback = radio.audioService != null && (radio.audioService.getPlaylist() == null  || radio.audioService.getPlaylist().matches(radio.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = radio.getPlaylistMode();
				final Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
				if(loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
	        		radio.refreshListView(radio.getListView());
	        		radio.savePlaylist();
					if(startPlayback) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.applyPlaylist();
					}
					// After a load the controls are refreshed, and the ticker restarts when this
					// playlist is paused in the service.
					radio.updateProgress();
					if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
						if(radio.progressTicker != null) radio.progressTicker.start();
					}
				}
			} else if("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist to load, the playlist is built by expanding instead.
				radio.expandPlaylist();
			} else if("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Handled like PLAYLIST_LOADED, except that it does not save, because the expand
				// request asked the manager to save already. It also ends the spinner started by
				// expandPlaylist, whether or not a playlist came back.
				final boolean startPlayback = radio.audioService != null && (radio.audioService.getPlaylist() == null  || radio.audioService.getPlaylist().matches(radio.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = radio.getPlaylistMode();
				final Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
				if(loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
	        		radio.refreshListView(radio.getListView());
					if(startPlayback) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.applyPlaylist();
					}
				}
				radio.hideProgress();
			} else if("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS");
				if(status != null) {
					// The STATUS extra must name a PlaylistStatus constant. Only a failed expand
					// needs handling here, to remove the spinner.
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch(playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	/*------------------------------------------------------------------------------------------*/
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio44523 radio;
		/*------------------------------------------------------------------------------*/
		// Cache broadcasts are not acted on
		@Override public void onReceive(final Context context, final Intent intent) {
		}
	}
	/*------------------------------------------------------------------------------------------*/
}
