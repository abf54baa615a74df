/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. onStartCommand sees every intent first on the
 * main thread: a CANCEL request sets the cancel flag, cancels the current serializer and builder,
 * and stops the service, while all intents are then queued for onHandleIntent. onHandleIntent
 * dispatches LOAD to loadSavedPlaylist, EXPAND to a PlaylistBuilder fed by four string-array
 * resources, and SAVE to savePlaylist, which EXPAND can also reach. Each status change goes
 * through setStatus, which mirrors it into shared preferences so the static helpers can read it
 * from other components.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44512_PlaylistManager extends IntentService {

	private static final String TAG = "PlaylistManager";

	/**
	 * Shared preferences file that holds the status; setStatus writes it and loadStatus reads it.
	 */
	static final String PREFS_NAME = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager";

	/**
	 * The status is stored as the enum constant's name, and loadStatus turns it back into a
	 * constant with valueOf.
	 */
	public static final String PREFS_STATUS = "STATUS";

	private static final String ACTION_CANCEL = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.CANCEL";

	private static final String ACTION_EXPAND = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.EXPAND";

	private static final String ACTION_LOAD = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.SAVE";

	static final String BCAST_ERROR = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.ERROR";

	static final String BCAST_EXPANDED = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	static final String BCAST_LOADED = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_LOADED";

	static final String BCAST_NOT_LOADED = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	static final String BCAST_SAVED = "com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Used by LOAD, where it defaults to one day; a value of zero or less turns off the age check
	 * in loadSavedPlaylist.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS";

	static final String EXTRA_PLAYLIST = "com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST";

	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST_ID";

	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS";

	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Volatile because the worker thread assigns it in onHandleIntent while onStartCommand and
	 * onDestroy read it on the main thread to cancel a build.
	 */
	private volatile PlaylistBuilder builder;

	/**
	 * Only ever set to true, in onStartCommand, so once a cancel arrives every later LOAD or
	 * EXPAND handled by this instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistSerializer serializer;

	/**
	 * In-memory copy of the status last written to preferences; broadcastError and the NOT_LOADED
	 * broadcast read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio44512_PlaylistManager() {

		// IntentService uses this name for its worker thread.
		super("Radio44512_PlaylistManager");

	}

	/**
	 * Returns null when the read is cancelled or fails, when the file is stale or missing, or on
	 * an I/O error. On a cancel the status is left as the caller set it, and onHandleIntent then
	 * detects the cancel through serializer.isCancelled().
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAge) {
		if (BuildConfig.DEBUG) Log.d(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAge);
		Playlist loadedPlaylist = null;
		if (BuildConfig.DEBUG) Log.d(TAG, "Checking for playlist: " + filename);
		serializer = new PlaylistSerializer();
		if (serializer != null) {
			try {
				// The time is taken before the header is read, so the age is measured from the
				// start of the request.
				long now = System.currentTimeMillis();
				serializer.readHeader(this, filename);
				if (serializer.isCancelled() || serializer.hasFailed()) {
					// cancelled or failed: nothing is loaded
					if (serializer.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					if (BuildConfig.DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + serializer.id);
					loadedPlaylist = null;
					// Example: with the default maxAge of 86,400,000 and a timestamp two hours
					// old, fileAge is 7,200,000 and the playlist is read. A timestamp in the
					// future gives a negative fileAge, which counts as stale. A maxAge of 0 skips
					// the check.
					long fileAge = now - serializer.timestamp;
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
						String playlistStale = "Playlist deemed stale, age: " + fileAge + "ms, rejected: " + filename;
						if (BuildConfig.DEBUG) Log.d(TAG, playlistStale);
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The body is read only after the header passes the age check. FRESH is
						// set even if this returns null, and the caller then sends NOT_LOADED
						// carrying FRESH.
						loadedPlaylist = serializer.readPlaylist(this);
						if (BuildConfig.DEBUG) Log.d(TAG, "playlist ID = " + (loadedPlaylist == null ? "null" : loadedPlaylist.getId()));
						if (BuildConfig.DEBUG) Log.d(TAG, "Playlist deemed fresh, age: " + fileAge + "ms, loaded: " + filename);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
				if (BuildConfig.DEBUG) Log.d(TAG, "got Status from prefs: " + status);
			}
		}
		return status;
	}

	/**
	 * Ends in SAVED plus a SAVED broadcast carrying the filename, or in ERROR_SAVING plus an error
	 * broadcast when the playlist is null, the filename is null or empty, or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (BuildConfig.DEBUG) Log.d(TAG, "savePlaylist(), filename: " + filename);
		if (BuildConfig.DEBUG) Log.d(TAG, "playlist: " + playlist);
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// SAVING is set here as well as in the SAVE branch because EXPAND calls this method
			// directly. onDestroy checks for SAVING so that it does not cancel the serializer
			// mid-write.
			setStatus(PlaylistStatus.SAVING);
			if (BuildConfig.DEBUG) Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
			serializer = new PlaylistSerializer(playlist);
			if (BuildConfig.DEBUG) Log.d(TAG, "playlist ID = " + (playlist == null ? "null" : playlist.getId()));
			if (BuildConfig.DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + (serializer == null ? "null" : serializer.id));
			if (serializer == null) {
				// nothing to save with
			}
			else {
				try {
					serializer.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					if (BuildConfig.DEBUG) Log.d(TAG, "broadcastSaved(), status: " + status);
					Intent intent = new Intent();
					intent.setAction(BCAST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The status is also stored in shared preferences with commit(), which writes synchronously,
	 * so loadStatus() and the static is*() checks see it from other components. The field must be
	 * set before any broadcastError() call, because that method reads it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status name goes into every error broadcast, so receivers can tell the failure
	 * kinds apart. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		if (BuildConfig.DEBUG) Log.d(TAG, "broadcastError(), status: " + status);
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Reads the status from preferences rather than from the field, so it works from any component
	 * holding a context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so a check for either one sees
	 * an expansion in progress.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending or running serializer unless a save is under way, and cancels a
		// running builder in every case.
		if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isRunning() || serializer.isPending())) {
			serializer.cancelState = CancelState.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE never
	 * overlap within an instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (BuildConfig.DEBUG) Log.d(TAG, "onHandleIntent() - action: " + action);

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day is the default when the sender gives no maximum age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist loadedPlaylist = null;
					if (BuildConfig.DEBUG)
						Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled);
					loadedPlaylist = loadSavedPlaylist(filename, maxAge);
					// A cancel can come from the flag, from the serializer, or from a builder left
					// by an earlier EXPAND on this instance; any of them turns the result into
					// CANCELLED_LOADING.
					if (!cancelled && (serializer == null || !serializer.isCancelled()) && (builder == null || !builder.isCancelled())) {
						if (loadedPlaylist != null) {
							if (BuildConfig.DEBUG) Log.d(TAG, "broadcastLoaded(), status: " + status);
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BCAST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							if (BuildConfig.DEBUG) Log.d(TAG, "broadcastNotLoaded(), status: " + status);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BCAST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// NOT_LOADED carries the status set by loadSavedPlaylist, such as
							// STALE, NOT_FOUND or ERROR_LOADING, so receivers know why nothing
							// came back.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist pl = intent.getParcelableExtra(EXTRA_PLAYLIST);
				if (pl != null) {
					final String plid = pl.getId();
					// Each of the four ids must name a string-array resource. A missing extra
					// defaults to 0, and getStringArray throws Resources.NotFoundException for
					// that value.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename still passes this test. savePlaylist() then reports it
					// as ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (BuildConfig.DEBUG) Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled);
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
					}
					else if (pl != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder is kept in a field so that a CANCEL arriving on the main
							// thread or onDestroy can cancel it while build() runs.
							builder = new PlaylistBuilder(pl.getId(), pl.getActivityClassName());
							if (builder != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = builder.setName(pl.getName())
									.setDescription(pl.getDescription())
									.setType(pl.getType())
									.setOptions(pl.getOptions())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
								if (BuildConfig.DEBUG) {
									Log.d(TAG, "playlist ID = " + pl.getId() +
										", activityClassName = " + pl.getActivityClassName());
								}
								if (BuildConfig.DEBUG) {
									Log.d(TAG, "mPlaylistBuilder ID = " + builder.getId());
								}
								if (BuildConfig.DEBUG) {
									Log.d(TAG, "expandedPlaylist ID = " + expandedPlaylist.getId() +
										", activityClassName = " + pl.getActivityClassName());
								}
							}
						}
					}
					// CANCELLED_EXPANDING can only be the status here if the cancelled branch
					// above set it, and that branch has already sent the error.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// cancelled before building, and already reported above
					}
					else if (builder == null || !builder.isCancelled()) {
						if (expandedPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, plid);
						}
						else {
							setStatus(PlaylistStatus.EXPANDED);
							if (BuildConfig.DEBUG) Log.d(TAG, "broadcastExpanded(), status: " + status);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BCAST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// The save runs after the EXPANDED broadcast, so the status moves on
							// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the extras are checked, so a request with missing extras
				// still goes from SAVING to ERROR_SAVING in savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (BuildConfig.DEBUG) Log.d(TAG, "onStartCommand() - action: " + action);
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (serializer != null) {
					serializer.cancelState = CancelState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
