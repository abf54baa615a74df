/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome by a broadcast with the default category. Every step records a
 * PlaylistStatus through setStatus(), which keeps it in memory for broadcasts and writes it to
 * shared preferences so other components can read it through the static getters. Cancel requests
 * are handled on the main thread in onStartCommand(), before they reach the queue, by raising a
 * flag and cancelling whichever serializer or builder the worker thread is currently using. The
 * volatile fields are how the two threads share that work.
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

/**
 * PlaylistManager (as an IntentService)
 *  - Loads, expands and saves playlists.
 *  - Sends broadcasts on status changes (load, expand and save).
 *  - Keeps the current status in shared preferences.
 */
public class Radio44519_PlaylistManager extends IntentService {
    /**
     * Replaced by each load and save so that a cancel or onDestroy() on the main thread reaches
     * the serializer for the current request.
     */
    private volatile     PlaylistSerializer mPlaylistSerializer;

    /**
     * Created only by an expand request and kept afterwards, so a later load also checks whether
     * this earlier builder was cancelled.
     */
    private volatile  PlaylistBuilder mPlaylistBuilder;

    /**
     * Nothing in this class clears it, so after one CANCEL every later load or expand in this
     * service instance ends as cancelled.
     */
    private volatile  boolean mCancelled;  // Set when a cancel request arrives.

    /**
     * The broadcasts read the status from here, not from preferences, and onDestroy() reads it to
     * let a save finish.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Loads a saved playlist, rejecting it as stale when it is older than the given age.
     */
    private Playlist loadSavedPlaylist(String filename, long minstaleness) {
        // Debug text only; it is not logged.
        String debugMessage = "loadSavedPlaylist: \"" + filename + "\", " + minstaleness;
        // Stays null when the header is stale, missing, failed or cancelled; the caller then picks
        // the broadcast from the status.
        Playlist loadedPlaylist = null;
        debugMessage = "Checking for playlist: " + filename;

        // A new serializer each time, so the cancel state set by onStartCommand() applies to this
        // load and not to an earlier one.
        this.mPlaylistSerializer = new PlaylistSerializer();
        if (this.mPlaylistSerializer != null) {
            try {
                // Taken before the header is read, so the time spent reading does not add to the
                // file's age.
                long load_start_time = System.currentTimeMillis();
                this.mPlaylistSerializer.readHeader(this, filename);

                // A cancelled header matches neither branch and leaves the status at LOADING;
                // onHandleIntent() then sees isCancelled() and reports CANCELLED_LOADING.
                if (!this.mPlaylistSerializer.isCancelled() && !this.mPlaylistSerializer.hasFailed()) {

                    debugMessage = "mPlaylistSerializer ID = " + this.mPlaylistSerializer.id;
                    // For example, a start time of 1,000,000 and a header timestamp of 900,000
                    // give an age of 100,000 ms, which is fresh under the default limit of
                    // 86,400,000 ms.
                    long file_age = load_start_time - this.mPlaylistSerializer.timestamp;

                    // A limit of zero or less turns the check off. A negative age, where the
                    // timestamp lies after the start time, counts as stale. An age of 90,000,000
                    // against 86,400,000 is also stale.
                    if ((minstaleness > 0) &&
                            ((file_age < 0) || (file_age > minstaleness))) {
                        debugMessage = "Playlist deemed stale, age: " + file_age + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = this.mPlaylistSerializer.readPlaylist(this);
                        debugMessage = "playlist ID = " + (loadedPlaylist == null ? "null" : loadedPlaylist.getId());

                        debugMessage = "Playlist deemed fresh, age: " + file_age + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.mPlaylistSerializer.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        String debugMessage = "savePlaylist(), filename: " + filename;
        debugMessage = "playlist: " + playlist;
        // A null playlist, a null filename or an empty filename skips the write and ends in
        // ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            debugMessage = "Saving playlist to: \"" + filename + "\"";

            // The serializer is built around the playlist to write, and the field is updated so a
            // cancel can reach it, although onDestroy() leaves it alone while the status is
            // SAVING.
            this.mPlaylistSerializer = new PlaylistSerializer(playlist);
            debugMessage = "playlist ID = " + playlist.getId();
            debugMessage = "mPlaylistSerializer ID = " + this.mPlaylistSerializer.id;
            if (this.mPlaylistSerializer != null) {
                try {
                    this.mPlaylistSerializer.write(this, filename);
                    // SAVED is committed before the broadcast goes out, so a receiver that calls
                    // getStatus() already sees it.
                    setStatus(PlaylistStatus.SAVED);
                    { // Broadcast the successful save
                        debugMessage = "broadcastSaved(), status: " + status;

                        Intent iresp = new Intent();
                        iresp.setAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        iresp.addCategory(Intent.CATEGORY_DEFAULT);
                        iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(iresp);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * Reads the persisted status, so any Activity or Service can call it without binding to this
     * service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
       return (getStatus (contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus (contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus (contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Get the status from shared preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        // Returned when the preferences have no STATUS key, for example before any request has
        // run.
        PlaylistStatus foundStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.mivorio.dev304875.app305142.Radio44519.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {

                String status = sharedPreferences.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name());

                // Enum.valueOf throws if the stored text is not a constant name; setStatus() only
                // ever stores name() values.
                foundStatus = PlaylistStatus.valueOf(status);
                String debugMessage = "got Status from prefs: " + foundStatus;
            }
        }

        return foundStatus;
    }

    /**
     * The memory field is set first, then the value is written with commit(). Because commit()
     * writes synchronously, the new value is stored before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev304875.app305142.Radio44519.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the current field, so each caller sets the status before it
     * calls this method. The filename and playlist ID extras are added only when they are not
     * null.
     */
    private void broadcastError(String filename, String playlistId) {
        { // Broadcast an ERROR
            String debugMessage = "broadcastError(), status: " + status;

            Intent iresp = new Intent();
            iresp.setAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.ERROR");
            iresp.addCategory(Intent.CATEGORY_DEFAULT);
            iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS", status.name());
            if (filename != null) {
                iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
            }
            if (playlistId != null) {
                iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST_ID", playlistId);
            }
            sendBroadcast(iresp);
        }
    }

    public Radio44519_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio44519_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Cancels serializer and builder work still in progress; a save in progress is left to finish.
     */
    @Override
    public void onDestroy() {

        // Cancel work still in progress.
        if (this.status != PlaylistStatus.SAVING) {
            // The serializer is spared while saving so that a write is not cut off. The builder is
            // cancelled whenever it is running or pending.
            if ((this.mPlaylistSerializer != null) && (this.mPlaylistSerializer.isRunning() || this.mPlaylistSerializer.isPending())) {
                this.mPlaylistSerializer.cancelState = CancelState.CANCELLED;
            }
        }
        if (this.mPlaylistBuilder != null) {
            if (this.mPlaylistBuilder.isRunning() || this.mPlaylistBuilder.isPending()) {
                this.mPlaylistBuilder.cancel();
            }
        }

        // The superclass quits the worker thread's looper here.
        super.onDestroy();
    }

    /**
     * Handles LOAD, SAVE and EXPAND requests. CANCEL requests are handled in onStartCommand().
     *
     * @param intent The Intent supplied with the service call.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            String debugMessage = "onHandleIntent() - action: " + action;

            // Determine the action requested and respond accordingly.
            if ("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);


                String filename = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME");
                // When the extra is missing, the age limit is one day, 86,400,000 ms.
                long minstaleness = intent.getLongExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    debugMessage = "handleLoading: \"" + filename + "\", " + minstaleness + ", mCancelled: " + mCancelled;

                    // Sets STALE, FRESH, NOT_FOUND or ERROR_LOADING, or leaves LOADING when the
                    // header read was cancelled.
                    Playlist playlist = loadSavedPlaylist(filename, minstaleness);

                    // Because && binds tighter than ||, this is three alternatives: the flag, a
                    // cancelled serializer, or a cancelled builder from an earlier expand.
                    if (mCancelled || (this.mPlaylistSerializer != null) &&
                            this.mPlaylistSerializer.isCancelled() ||
                            (this.mPlaylistBuilder != null) &&
                                    this.mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {

                        // A null playlist sends NOT_LOADED with the current status: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        if (playlist != null) {

                            {
                                // Sends a broadcast.
                                debugMessage = "broadcastLoaded(), status: " + status;
                                if (playlist != null) {
                                    Intent iresp = new Intent();
                                    iresp.setAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                    iresp.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The playlist travels as a Parcelable extra, the same form in
                                    // which SAVE and EXPAND receive it.
                                    iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", playlist);
                                    iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
                                    sendBroadcast(iresp);
                                }
                            }
                        } else {

                            {
                                debugMessage = "broadcastNotLoaded(), status: " + status;

                                Intent iresp = new Intent();
                                iresp.setAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                iresp.addCategory(Intent.CATEGORY_DEFAULT);
                                // The STATUS extra gives the receiver the reason the load produced
                                // no playlist.
                                iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.STATUS", status.name());
                                iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(iresp);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.SAVE".equals(action)) {
                // Set here and again inside savePlaylist() on the valid path. An invalid request
                // ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // May be null when the extra is missing; savePlaylist() turns that case into
                // ERROR_SAVING.
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean saveAfterExpand = false;

                // A missing playlist skips all building and ends in ERROR_EXPANDING with an error
                // broadcast that carries no playlist ID.
                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST");

                if (playlist != null) {
                    String playlistId = playlist.getId(); // For error broadcast if applicable.
                    Playlist expandedPlaylist = null;


                    // All four resource IDs default to 0, which is never a valid resource, so
                    // getStringArray() would throw Resources.NotFoundException for any ID that is
                    // missing.
                    int files_id = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_id = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_id = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_id = intent.getIntExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.FILENAME");

                    // A missing filename still passes this check. savePlaylist() then rejects it
                    // with ERROR_SAVING and an error broadcast.
                    if (!"".equals(filename)) {
                        // Saving after the expand happens only when this extra is true. It
                        // defaults to false.
                        saveAfterExpand = intent.getBooleanExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    debugMessage = "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled;

                    // The flag is checked once, before building. A cancel that arrives later is
                    // caught through the builder's isCancelled() check below.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else {

                        if (playlist != null) {

                            Resources resources = getResources();
                            if (resources != null) {
                                // The builder takes the ID and activity class name of the source
                                // playlist, so the expanded playlist's ID is taken from it.
                                mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                                if (mPlaylistBuilder != null) {

                                    // The four arrays are passed together to addTracks() as the
                                    // files, titles, descriptions and track types.
                                    String[] files = resources.getStringArray(files_id);
                                    String[] titles = resources.getStringArray(titles_id);
                                    String[] descriptions = resources.getStringArray(descriptions_id);
                                    String[] track_types = resources.getStringArray(track_types_id);

                                    // Copies the source, name, title and description from the
                                    // request playlist, adds the tracks, and builds. A null result
                                    // ends in ERROR_EXPANDING.
                                    expandedPlaylist = mPlaylistBuilder
                                            .setSource(    playlist.getSource())
                                            .setName(  playlist.getName())
                                            .setTitle( playlist.getTitle())
                                            .setDescription(   playlist.getDescription())
                                            .addTracks(  files, titles, descriptions, track_types)
                                            .build();

                                    debugMessage = "playlist ID = " + playlist.getId() +
                                            ", activityClassName = " + playlist.getActivityClassName();
                                    debugMessage = "mPlaylistBuilder ID = " + mPlaylistBuilder.getId();
                                    debugMessage = "expandedPlaylist ID = " + (expandedPlaylist == null ? "null" : expandedPlaylist.getId()) +
                                            ", activityClassName = " + playlist.getActivityClassName();

                                }
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancelled before building, and already reported above.
                    } else if ((mPlaylistBuilder != null) && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        if (expandedPlaylist != null) {
                            // EXPANDED is stored and broadcast first. An optional save then moves
                            // the status on to SAVING and then to SAVED or ERROR_SAVING, and sends
                            // its own broadcast.
                            setStatus(PlaylistStatus.EXPANDED);

                            { // Broadcast the successful expand
                                debugMessage = "broadcastExpanded(), status: " + status;

                                if (expandedPlaylist != null) {
                                    Intent iresp = new Intent();
                                    iresp.setAction("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                    iresp.addCategory(Intent.CATEGORY_DEFAULT);
                                    iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
                                    iresp.putExtra("com.mivorio.dev304875.app305142.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                    sendBroadcast(iresp);
                                }
                            }

                            // Also save if needed.
                            if (saveAfterExpand) {
                                // The expanded playlist is saved, not the request's playlist. A
                                // null filename is rejected inside savePlaylist().
                                savePlaylist(expandedPlaylist, filename);
                            }

                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel requests are handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            String debugMessage = "onStartCommand() - action: " + action;
            // This runs on the main thread while the worker may still be busy, so the flags take
            // effect at once instead of waiting behind the queued requests.
            if ("com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.CANCEL".equals(action)) {
                // Flag the cancel and stop any serializer or builder work.
                this.mCancelled = true;
                if (this.mPlaylistSerializer != null) {
                    this.mPlaylistSerializer.cancelState = CancelState.CANCELLED;
                }
                if (this.mPlaylistBuilder != null) {
                    this.mPlaylistBuilder.cancel();
                }

                // stopSelf() without a start ID stops the service, so onDestroy() runs its own
                // cancel checks, and when the looper quits, requests that are still queued are
                // dropped.
                stopSelf();
            }
        }

        // The superclass queues every intent for onHandleIntent(), including CANCEL, which that
        // method then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
