/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through broadcasts. Every state change goes through setStatus,
 * which keeps it in a volatile field and in SharedPreferences, so the static getStatus helpers can
 * read it from any context. CANCEL is handled in onStartCommand on the main thread: it flags the
 * current serializer or builder, and onHandleIntent checks those flags again after each long step.
 * EXPAND can end in the same save path that SAVE uses.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio44523_PlaylistManager extends IntentService {
	/**
	 * Assigned only in setStatus on the worker thread and read on the main thread in onDestroy;
	 * volatile makes each write visible across those threads.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent on the main thread and read by onHandleIntent on the worker thread;
	 * nothing in this class clears it, so it stays true for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by a new serializer for each load or save and kept afterwards, so CANCEL and
	 * onDestroy can flag the task in progress.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	/**
	 * Replaced by a new builder for each expansion; a cancel from the main thread is seen through
	 * isCancelled after build returns.
	 */
	private volatile PlaylistBuilder mPlaylistBuilder;

	public Radio44523_PlaylistManager() {
		super("Radio44523_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// the serializer is not cancelled while a save is in progress
		if (status != PlaylistStatus.SAVING) {
			if (mPlaylistSerializer != null) {
				if (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()) mPlaylistSerializer.cancelState = CancelState.CANCELLED;
			}
		}
		// Unlike the serializer, the builder is cancelled whatever the status; only a pending or
		// running task is flagged.
		if (mPlaylistBuilder != null ) {
			if (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()) mPlaylistBuilder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the superclass queues the intent, so a CANCEL takes
		// effect while a LOAD, EXPAND or SAVE is still busy on the worker thread instead of
		// waiting behind it.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (mPlaylistSerializer != null) mPlaylistSerializer.cancelState = CancelState.CANCELLED;
				if (mPlaylistBuilder != null) mPlaylistBuilder.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME");
				// A missing extra gives one day (86,400,000 ms); zero or a negative value turns
				// the age check off in loadSavedPlaylist.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				// For a null filename the error broadcast carries no FILENAME extra, because
				// broadcastError skips nulls; an empty filename is included.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// Returns null for a stale, missing, unreadable or cancelled file; on success
					// the status is already FRESH.
					Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMilliSecs);
					// NB, need to check again after loading playlist in case we were cancelled in that method
					if (cancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled()) || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()))	{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// A null playlist leaves the status set by loadSavedPlaylist (STALE,
						// NOT_FOUND or ERROR_LOADING), and that status is sent as the STATUS
						// extra.
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								// Instantiate a new broadcast Intent and set properties
								Intent broadcastIntent = new Intent();
								// Carries both the playlist and the filename, so receivers can
								// match the reply to the file they asked for.
								broadcastIntent.setAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", loadedPlaylist);
								broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
								// broadcast it
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// Instantiate a new broadcast Intent and set properties
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
							// broadcast it
							sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if ("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Retrieve playlist to be expanded from the intent
				final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
				// A missing PLAYLIST extra reports ERROR_EXPANDING with neither filename nor
				// playlist id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// Kept so the later error broadcasts can name the playlist even when nothing
					// is built.
					final String playlistId = playlist.getId();
					// Each id names a string-array resource; all four arrays are read and handed
					// to addTracks together.
					final int filesResId = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeResId = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test, because only the empty string is
					// excluded. In that case savePlaylist reports ERROR_SAVING.
					final boolean shouldSaveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// check for cancellation
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else {
						if (playlist != null) {
							Resources r = getResources();
							if (r != null) {
								// Create a Playlist builder
								mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
								if (mPlaylistBuilder != null) {
									String[] files = r.getStringArray(filesResId);
									String[] titles = r.getStringArray(titlesResId);
									String[] descriptions = r.getStringArray(descriptionsResId);
									String[] trackTypes = r.getStringArray(trackTypeResId);
									// Use a Builder to expand the playlist
									expandedPlaylist = mPlaylistBuilder
											.setTitle(playlist.getTitle())
											.setShuffled(playlist.isShuffled())
											.setCurrentIndex(playlist.getCurrentPosition())
											.setRepeatMode(playlist.getRepeatMode())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// cancelled before building, and already reported above
					}
					else if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Instantiate a new broadcast Intent and set properties
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
							broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							// broadcast it
							sendBroadcast(broadcastIntent);
						}
						// The save follows the EXPANDED broadcast, so receivers get the expanded
						// playlist first; the stored status then moves on to SAVED or
						// ERROR_SAVING.
						if (shouldSaveAfterExpanding) savePlaylist(expandedPlaylist, filename);
					}
				}
			}
			else if ("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.SAVE".equals(action)) {
				// Set before savePlaylist checks its arguments, so invalid input also passes
				// through SAVING before ending as ERROR_SAVING; while SAVING, onDestroy leaves the
				// serializer alone.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST"), intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.action.CANCEL".equals(action)) {
				// ignore here - covered by onStartCommand
			}
		}
	}

	/**
	 * Reads the header first and reads the full playlist only when the header's timestamp passes
	 * the age check.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;
		String TAG = "PlaylistManager";
		mPlaylistSerializer = new PlaylistSerializer();

		if (mPlaylistSerializer != null) {
			try {
				//get current time
				final long currentTimeMillis = System.currentTimeMillis();
				// load playlist file with the specified filename
				mPlaylistSerializer.readHeader(this, filename);
				// NB, need to check again after loading playlist file in case we were cancelled
				if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.hasFailed()) {
					// check age of file is ok
					long age = currentTimeMillis - mPlaylistSerializer.timestamp;
					// Example: with the default of 86,400,000 ms, a timestamp two days old gives
					// an age of 172,800,000, over the limit, so the file is STALE; a timestamp in
					// the future gives a negative age and is stale too. With a limit of 0 any age
					// is accepted.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// load playlist object from serializer
						loadedPlaylist = mPlaylistSerializer.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (mPlaylistSerializer.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// this is OK - just means no playlist file has been saved, yet...
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// This catch must follow the FileNotFoundException one, which is a subclass of
				// IOException; any other read error ends as ERROR_LOADING.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		return loadedPlaylist;

	}

	/**
	 * Reads the name last stored by setStatus, so any component with a context can query the
	 * service state without binding to it; gives UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Judged only from the stored status, so it reflects the last setStatus call of any instance
	 * of this service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus result = getStatus(context);
		return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus result = getStatus(context);
		return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Starts true so every path that does not finish the write (null playlist, null or empty
		// filename, or an IOException) ends in ERROR_SAVING and an error broadcast.
		boolean saveError = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Create a serializer for the playlist
			mPlaylistSerializer = new PlaylistSerializer(playlist);

			if (mPlaylistSerializer != null) {
				try {
					mPlaylistSerializer.write(this, filename);
					saveError = false;
					// SAVED and the broadcast follow only a write that returned without throwing.
					setStatus(PlaylistStatus.SAVED);
					// Instantiate a broadcast Intent and set properties
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
					// broadcast it
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (saveError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The STATUS extra comes from the current status, so callers set the error status first;
	 * FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Updates the field and stores the name with commit, which writes synchronously, so the stored
	 * status is already current when the next broadcast goes out or getStatus runs elsewhere.
	 */
	private void setStatus(PlaylistStatus newState) {
		status = newState;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev304875.app305142.Radio44523.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newState.name());
				editor.commit();
			}
		}
	}

}
