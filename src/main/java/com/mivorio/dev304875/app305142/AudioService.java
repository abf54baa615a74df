/*
 * A started and bound service that owns the MediaPlayer through PlayerController and drives one
 * playlist. Start commands and binder calls pick a track, and startCurrentItem prepares it
 * asynchronously. The prepared, completion and error callbacks then move it through Preparing,
 * Playing, Paused and Stopped. Each state change is broadcast, and while playing a one-second tick
 * broadcasts the position. Live streams are polled for song title and address on the same handler;
 * cancelPolling clears those polls before another track starts. A bound AudioCacheService supplies
 * downloaded copies of remote files.
 */
package com.mivorio.dev304875.app305142;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist a screen hands over, through a PlayerController, and tells
 * the screens of its state by broadcasts. Live streams are polled for their status page.
 */
public class AudioService extends Service implements AudioFocusListener, MediaController, StreamEventListener {
	static final String ACTION_START = "com.mivorio.dev304875.app305142.audio.action.START";
	static final String ACTION_PLAY = "com.mivorio.dev304875.app305142.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev304875.app305142.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev304875.app305142.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.mivorio.dev304875.app305142.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.mivorio.dev304875.app305142.audio.action.NEXT";
	/**
	 * Prefix of every broadcast action, for example BROADCAST + "ERROR"; receivers must use the
	 * same full strings.
	 */
	private static final String BROADCAST = "com.mivorio.dev304875.app305142.broadcast.";
	private static final String EXTRA = "com.mivorio.dev304875.app305142.extra.";
	private static final String CHANNEL_ID = "playback";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Delays in milliseconds, paired by network kind. They are static and not final, so every
	 * service instance shares one set of values that can be changed at run time.
	 */
	static long metadataDelayUnmetered = 15000;
	static long metadataDelayMetered = 30000;
	static long streamInfoDelayUnmetered = 15000;
	static long streamInfoDelayMetered = 30000;
	static long streamInfoRetryDelayUnmetered = 10000;
	static long streamInfoRetryDelayMetered = 20000;
	static int streamInfoMaxRetriesUnmetered = 5;
	static int streamInfoMaxRetriesMetered = 3;

	/**
	 * Created on the thread that creates the service, so the tick and every delayed poll run on
	 * that thread.
	 */
	final Handler handler = new Handler();
	final Runnable tickRunnable = new ServiceTickRunnable(this);
	AudioFocusHelper audioFocus;
	/**
	 * Changed only through setState, which also mirrors it into the playlist and broadcasts it.
	 */
	PlaybackState state = PlaybackState.Stopped;
	/**
	 * Set from startCurrentItem's restart flag; true means the current start is already a retry
	 * after a stream failure.
	 */
	boolean recoveryAttempted;
	AudioItem currentItem;
	/**
	 * Non-null only while the current item is a live stream; onPlayerPrepared uses it to start
	 * metadata polling.
	 */
	AudioItem streamSource;
	int streamInfoRetries;
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private PlayerController controller;
	private Playlist playlist;
	/**
	 * Held apart from playlist, so handing a playlist over does not disturb the track playing
	 * until applyPlaylist is called.
	 */
	private Playlist pendingPlaylist;
	private boolean autoResume;
	private String instanceTag;
	/**
	 * Reset to empty for each new track; an empty title adds nothing to the now-playing text.
	 */
	private String songTitle = "";
	/**
	 * Taken from any start intent that carries it and echoed in every state broadcast.
	 */
	private int playerType;
	private Cancelable metadataTask;
	private Cancelable streamInfoTask;
	private final StreamEventListener metadataListener = new MetadataListener(this);
	private final ServiceConnection cacheConnection = new AudioServiceCacheConnection(this);

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocus = new AudioFocusHelper(this, this);
		controller = new PlayerController();
		controller.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				onPlayerPrepared();
			}
		};
		controller.completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				onTrackCompleted();
			}
		};
		controller.errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				onPlayerError();
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener and advance the playlist.
				return true;
			}
		};
		// BIND_AUTO_CREATE creates the cache service if needed. getPlayableUrl checks cacheService
		// for null, so playback works before the connection arrives.
		bindService(new Intent("com.mivorio.dev304875.app305142.AudioCache.action.START", null, this, AudioCacheService.class),
				cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Playback is stopped before the player is released, because stopPlayback may still reset
		// the player.
		stopPlayback();
		controller.release();
		// Unbinds only when a binding is recorded; unbindService throws IllegalArgumentException
		// for a connection it does not know.
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new CacheBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves playerType unchanged and matches no action.
		String action = intent != null ? intent.getAction() : null;
		if (intent != null) {
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		}
		if (ACTION_PLAY.equals(action)) {
			// -1 means no index was given, so play either resumes a paused track or keeps the
			// current position.
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			// Only a successful move restarts playback; when moveToPrevious returns false, the
			// current track is left as it is.
			if (playlist != null && playlist.moveToPrevious()) {
				startCurrentItem(false);
			}
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
				startCurrentItem(false);
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/** Hands over a playlist; it is played from once applyPlaylist() is called. */
	public void setPlaylist(Playlist playlist) {
		pendingPlaylist = playlist;
	}

	/**
	 * With nothing pending this does nothing, so a second call has no further effect.
	 */
	public void applyPlaylist() {
		if (pendingPlaylist != null) {
			playlist = pendingPlaylist;
			pendingPlaylist = null;
		}
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public PlaylistMode getPlaylistMode() {
		// These defaults answer until a playlist has been applied.
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	/** Whether playback goes on by itself when audio focus comes back. */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public void setInstanceTag(String tag) {
		instanceTag = tag;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean hasTrack() {
		return currentItem != null;
	}

	public String getNowPlayingText() {
		if (currentItem == null) {
			return getString(R.string.no_track);
		}
		String text = currentItem.getTitle();
		if (text == null || text.length() == 0) {
			// An item without a title falls back to its uri. Example: title "Radio" with song
			// title "Song" gives "Radio - Song".
			text = currentItem.getUri();
		}
		if (songTitle.length() > 0) {
			text += " - " + songTitle;
		}
		return text;
	}

	/** Milliseconds into the current track, or -1 with none playing or paused. */
	public int getCurrentPosition() {
		// Preparing and Stopped both give -1, because the player has no meaningful position then.
		if (state != PlaybackState.Playing && state != PlaybackState.Paused) {
			return -1;
		}
		return controller.getCurrentPosition();
	}

	/** Length of the current track in milliseconds, or -1 with none playing or paused. */
	public int getDuration() {
		if (state != PlaybackState.Playing && state != PlaybackState.Paused) {
			return -1;
		}
		return controller.player.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStreaming() {
		return controller.isRemoteSource();
	}

	/** Stops the current track and forgets it. */
	public void releaseTrack() {
		stopPlayback();
		currentItem = null;
		broadcastItemChanged();
	}

	@Override
	public void stop() {
		stopPlayback();
	}

	private void play(int index) {
		if (playlist == null) {
			return;
		}
		// Example: while paused, play(-1), or play(i) where i is the current track, resumes from
		// the paused position. Any other index starts that track from the beginning.
		if (state == PlaybackState.Paused && (index == -1 || AudioItem.isSame(currentItem, playlist.getItem(index)))) {
			resume();
			return;
		}
		// An invalid index keeps the current position, and when no position is set yet, playback
		// starts at the first track.
		if (playlist.isValidPosition(index)) {
			playlist.setCurrentPosition(index);
		} else if (playlist.getCurrentPosition() == -1) {
			playlist.setCurrentPosition(0);
		}
		startCurrentItem(false);
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			controller.pause();
			handler.removeCallbacks(tickRunnable);
			setState(PlaybackState.Paused);
		}
	}

	private void resume() {
		// Without audio focus nothing resumes, and the state stays Paused.
		if (audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			controller.player.start();
			controller.setState(PlayerState.STARTED);
			controller.setVolume(1.0f, 1.0f);
			setState(PlaybackState.Playing);
			// Called after setState so that showNotification's Playing check passes and the
			// service enters the foreground.
			showNotification(buildNotification());
			handler.post(tickRunnable);
		}
	}

	/**
	 * Prepares the playlist's current track; a restart keeps recoveryAttempted set so that a
	 * second failure is reported.
	 */
	private void startCurrentItem(boolean restart) {
		AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
		// Polls and tasks of the previous track are dropped before anything else. This also
		// removes the tick, which resume or onPlayerPrepared posts again.
		cancelPolling();
		if (item == null) {
			// A null item stops playback instead of preparing anything.
			stopPlayback();
			return;
		}
		recoveryAttempted = restart;
		currentItem = item;
		streamSource = item.getSource().isLiveStream() ? item : null;
		streamInfoRetries = 0;
		songTitle = "";
		controller.recreatePlayer();
		// The state changes and the item change is broadcast before the source is opened, so the
		// screens show the new track even if opening it fails.
		setState(PlaybackState.Preparing);
		broadcastItemChanged();
		try {
			if (item.isAsset()) {
				String folder = playlist.getAudioFolder();
				// Example: folder "audio" and uri "intro.mp3" open the asset "audio/intro.mp3"; an
				// empty or null folder opens "intro.mp3".
				String name = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor afd = getAssets().openFd(name);
				// Offset and length are needed because the asset's descriptor covers the whole
				// package file, not just this track.
				controller.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor can be closed once setDataSource has returned; MediaPlayer does
				// not rely on the caller keeping it open.
				afd.close();
				controller.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
				controller.setState(PlayerState.INITIALIZED);
			} else {
				controller.setDataSource(getPlayableUrl(item));
			}
			controller.setState(PlayerState.PREPARING);
			// prepareAsync returns at once; onPlayerPrepared or onPlayerError continues from
			// there.
			controller.player.prepareAsync();
		} catch (IOException e) {
			// Any failure to open or prepare the source takes the same route as a player error,
			// including the stream check.
			onPlayerError();
		} catch (RuntimeException e) {
			onPlayerError();
		}
	}

	/** A downloaded copy in the cache is played instead of the remote file. */
	private String getPlayableUrl(AudioItem item) {
		// Example: a remote file that the cache service has enabled, and whose cached path exists,
		// plays from that path. If the file is gone, the remote address is used.
		if (cacheService != null && item.isDownloadable() && cacheService.isEnabled(item.getUri())) {
			String path = cacheService.getStringValue(item.getUri());
			if (path != null && new File(path).exists()) {
				return path;
			}
		}
		// url wins over uri when it is non-empty, because stream polling may have replaced it.
		return item.getUrl() != null && item.getUrl().length() > 0 ? item.getUrl() : item.getUri();
	}

	private void onPlayerPrepared() {
		// When focus is refused, the prepared track waits as Paused, so a later play resumes it.
		if (!audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			setState(PlaybackState.Paused);
			return;
		}
		controller.player.start();
		controller.setState(PlayerState.STARTED);
		if (controller.remoteSource) {
			controller.playStartMillis = System.currentTimeMillis();
		}
		setState(PlaybackState.Playing);
		showNotification(buildNotification());
		handler.post(tickRunnable);
		if (streamSource != null) {
			// Metadata polling starts only once a live stream is playing, using the address it was
			// listed under.
			fetchMetadata(streamSource.getSourceUrl());
		}
	}

	private void onTrackCompleted() {
		// TRACK_ENDED lets the playlist apply its repeat mode; when no next track is given,
		// playback stops.
		if (playlist != null && playlist.moveToNext(AdvanceReason.TRACK_ENDED)) {
			startCurrentItem(false);
		} else {
			stopPlayback();
		}
	}

	/** A failed stream is checked against its status page first; anything else is an error. */
	private void onPlayerError() {
		cancelPolling();
		// For a live stream, the status page is fetched first and the result goes to an
		// ErrorListener instead of an error being reported at once.
		if (currentItem != null && currentItem.getSource().isLiveStream()) {
			StreamInfoTask task = new StreamInfoTask(new ErrorListener(this));
			streamInfoTask = task;
			task.execute(currentItem.getSourceUrl());
		} else {
			reportError(getString(R.string.error_accessing_audio_file));
		}
	}

	void restartStream() {
		startCurrentItem(true);
	}

	void reportError(String message) {
		// Playback stops before the ERROR broadcast, so receivers get STATE_CHANGED with Stopped
		// first.
		stopPlayback();
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private void stopPlayback() {
		handler.removeCallbacks(tickRunnable);
		cancelPolling();
		// A player still IDLE has no source to reset, so reset is skipped for it.
		if (controller.player != null && controller.state != PlayerState.IDLE) {
			controller.reset();
		}
		audioFocus.abandonFocus();
		// true also removes the playback notification.
		stopForeground(true);
		setState(PlaybackState.Stopped);
	}

	void tick() {
		if (state == PlaybackState.Playing) {
			Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", getCurrentPosition());
			sendBroadcast(intent);
			// Reschedules itself every 1000 ms only while Playing. pause and stopPlayback remove
			// it, and any other state ends the loop on its next run.
			handler.postDelayed(tickRunnable, 1000);
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		// The playlist is updated before the broadcast, so a receiver that queries it on
		// STATE_CHANGED already sees the new state.
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	void broadcastItemChanged() {
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		// With no item, the text is empty rather than the no-track string that getNowPlayingText
		// would give.
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", currentItem != null ? getNowPlayingText() : "");
		sendBroadcast(intent);
	}

	Notification buildNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist only from API 26 on; creating a channel whose id already exists does not
		// add a second one, so this runs on every build.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent();
		// Without a class name, the content intent has no target component.
		if (playlist != null && playlist.getActivityClassName().length() > 0) {
			open.setClassName(this, playlist.getActivityClassName());
		}
		// setOngoing keeps the notification from being swiped away; FLAG_IMMUTABLE keeps other
		// apps from filling in the pending intent.
		return builder.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText())
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
	}

	void showNotification(Notification notification) {
		// Only a playing service enters the foreground; in any other state a rebuilt notification
		// is dropped.
		if (state == PlaybackState.Playing) {
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	void fetchMetadata(String url) {
		StreamInfoTask task = new StreamInfoTask(this);
		// Kept so that cancelPolling can cancel it when the track changes or stops.
		metadataTask = task;
		task.execute(url);
	}

	/** Records the stream's song title, then hands the status to the poll's listener. */
	@Override
	public void onStatusLoaded(ShoutcastStatus status) {
		// Recording first means the notification and broadcasts carry the new title before
		// MetadataListener handles the status.
		recordSongTitle(status);
		metadataListener.onStatusLoaded(status);
	}

	private void recordSongTitle(ShoutcastStatus status) {
		// Only a changed title rebuilds the notification and broadcasts, so repeated polls of the
		// same song stay quiet.
		if (status != null && !songTitle.equals(status.getSongTitle())) {
			songTitle = status.getSongTitle();
			showNotification(buildNotification());
			broadcastItemChanged();
		}
	}

	void onMetadataFetched() {
		metadataTask = null;
	}

	void fetchMetadataDelayed(String url, long delay) {
		// Posted on handler, so cancelPolling's removeCallbacksAndMessages drops it along with the
		// tick.
		handler.postDelayed(new MetadataFetchRunnable(this, url), delay);
	}

	/** Reads the stream's status page for the address the stream now plays from and its song title. */
	void fetchStreamInfo(String url) {
		final TrackChangeListener listener = new StreamInfoListener(this);
		StreamInfoTask task = new StreamInfoTask(new StreamEventListener() {
			@Override
			public void onStatusLoaded(ShoutcastStatus status) {
				recordSongTitle(status);
				// The address read from the status page goes to StreamInfoListener with no second
				// value.
				listener.onStreamUpdate(status.getStreamUrl(), null);
			}
		});
		streamInfoTask = task;
		task.execute(url);
	}

	void onStreamUrlFound() {
		// The counter starts over whenever an address is found, and also for each new track in
		// startCurrentItem.
		streamInfoRetries = 0;
	}

	void onStreamInfoFetched() {
		streamInfoTask = null;
	}

	void fetchStreamInfoDelayed(String url, long delay) {
		handler.postDelayed(new StreamInfoFetchRunnable(this, url), delay);
	}

	void finishStreamInfoRequest() {
		streamInfoTask = null;
	}

	void finishTrackInfoRequest() {
	}

	private void cancelPolling() {
		// Passing null removes every callback and message on handler, including tickRunnable, so
		// this also stops the position ticks.
		handler.removeCallbacksAndMessages(null);
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (streamInfoTask != null) {
			streamInfoTask.cancel(true);
			streamInfoTask = null;
		}
	}

	@Override
	public void setDucking(boolean canDuck) {
		// Example: when the system allows ducking, volume drops to 0.2 of full. When it does not,
		// a playing track pauses instead.
		if (canDuck) {
			if (state == PlaybackState.Playing) {
				controller.setVolume(0.2f, 0.2f);
			}
		} else if (state == PlaybackState.Playing) {
			pause();
			// Set after pause so that a focus loss always leads to resumption, whatever
			// setAutoResume chose before.
			autoResume = true;
		}
	}

	@Override
	public void onFocusGained() {
		if (state == PlaybackState.Playing) {
			controller.setVolume(1.0f, 1.0f);
		} else if (state == PlaybackState.Paused && autoResume) {
			// Cleared before resume, so one focus gain resumes playback at most once.
			autoResume = false;
			resume();
		}
	}
}
