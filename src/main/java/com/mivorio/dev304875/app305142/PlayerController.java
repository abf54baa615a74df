package com.mivorio.dev304875.app305142;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Internal controller for MediaPlayer interaction.
 */
public final class PlayerController {

	// determines if the private playedMillis and playStartMillis are used
	boolean remoteSource;

	// time at which current playing segment started (0 if not playing)
	long playStartMillis;

	PlayerHolder holder;

	/** Current state of the player. */
	volatile PlayerState state;

	/** Pending command, if any. */
	volatile PlayerCommand pendingCommand;
	private PlayerCallback playbackCallback;
	private StateCallback stateCallback;

	/** The type of source used to prepare the player (if known). */
	DataSourceType dataSourceType = DataSourceType.NONE;

	/** Source for the media to play (if path or URL), or empty if not set. */
	String dataSource = "";

	/** Used to relay prepared calls to just prepared callback. */
	private MediaPlayer.OnPreparedListener preparedRelay = new PreparedRelay(this);

	/** Used to relay completion calls to just completion callback. */
	private MediaPlayer.OnCompletionListener completionRelay = new CompletionRelay(this);

	/** Used to relay error calls to just error callback. */
	private MediaPlayer.OnErrorListener errorRelay = new ErrorRelay(this);

	/** The underlying MediaPlayer instance.*/
	MediaPlayer player;
	/**
	 * Milliseconds of remote playback counted before the current segment. It is kept only while
	 * remoteSource is true and is used when the player reports position 0.
	 */
	private long playedMillis;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

	/**
	 * Creates the controller with a new MediaPlayer.
	 */
	PlayerController() {
		// The internal relays are attached at construction, so the controller's state follows
		// MediaPlayer's prepared, completion and error callbacks from the start.
		player = new MediaPlayer();
		state = PlayerState.IDLE;
		pendingCommand = PlayerCommand.NONE;
		player.setOnPreparedListener(preparedRelay);
		player.setOnCompletionListener(completionRelay);
		player.setOnErrorListener(errorRelay);
	}

	/** Returns {@code true} if the player is preparing. */
	private boolean isPreparing() {
		return state == PlayerState.PREPARING;
	}

	/**
	 * Releases the current MediaPlayer, creates a new one and assigns the
	 * internal and external listeners.
	 */
	public final void recreatePlayer() {
		// if preparing, release in a detached thread
		if (isPreparing()) {
			// A player that is still preparing is released on its own thread, so this call does
			// not wait on it. The field is replaced right after, so the task holds the only
			// reference.
			new Thread(new ReleasePlayerTask(player)).start();
		} else if (player != null) {
			player.release();
		}

		// The new player starts IDLE with no pending command. Clearing the source below makes
		// isRemoteSource() false until setDataSource() runs again.
		player = new MediaPlayer();
		setState(PlayerState.IDLE);
		pendingCommand = PlayerCommand.NONE;

		// the callback interface declares no methods
		if (playbackCallback != null) {
			final PlayerCallback callback = playbackCallback;
			final PlayerCommand command = PlayerCommand.NONE;
		}

		dataSourceType = DataSourceType.NONE;
		dataSource = "";
		remoteSource = false;
		playedMillis = 0;
		playStartMillis = 0;

		// External prepared, completion and error listeners are reached through these relays, so
		// they need no reattaching. Other optional listeners are copied over only if set.
		player.setOnPreparedListener(preparedRelay);
		player.setOnCompletionListener(completionRelay);
		player.setOnErrorListener(errorRelay);

		if (bufferingUpdateListener != null) {
			player.setOnBufferingUpdateListener(bufferingUpdateListener);
		}
		if (infoListener != null) {
			player.setOnInfoListener(infoListener);
		}
		if (seekCompleteListener != null) {
			player.setOnSeekCompleteListener(seekCompleteListener);
		}
		if (videoSizeChangedListener != null) {
			player.setOnVideoSizeChangedListener(videoSizeChangedListener);
		}

	}

	public final void setVolume(final float left, final float right) {
		// The command is recorded before the state check, so a rejected command still becomes
		// pendingCommand if it is tracked.
		applyCommand(PlayerCommand.SET_VOLUME);

		if (!canExecute(PlayerCommand.SET_VOLUME)) {
			throw new IllegalStateException();
		}
		player.setVolume(left, right);
	}

	public final void seekTo(final int msec) {
		applyCommand(PlayerCommand.SEEK_TO);

		if (!canExecute(PlayerCommand.SEEK_TO)) {
			throw new IllegalStateException();
		}
		player.seekTo(msec);

		// Seeking restarts the backup count from the target. For example, seekTo(30000) while
		// STARTED sets playedMillis to 30000 and starts timing from now. In any other state
		// playStartMillis is 0, meaning not timing.
		if (remoteSource) {
			playedMillis = msec;
			playStartMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
		}
	}

	final void applyCommand(final PlayerCommand command) {
		if (command.isTracked()) {
			pendingCommand = command;
		}

		// the callback interface declares no methods
		if (playbackCallback != null) {
			final PlayerCallback callback = playbackCallback;
		}
	}

	final void setState(final PlayerState state) {
		if (state != this.state) {
			// the callback interface declares no methods
			if (stateCallback != null) {
				final StateCallback callback = stateCallback;
			}

			this.state = state;
		}
	}

	/**
	 * Sets the player's local data source.
	 *
	 * @param dataSource
	 *            The "source" of the content, which can be a file path or a
	 *            URL.
	 */
	public final void setDataSource(final String dataSource)
			throws IOException {
		applyCommand(PlayerCommand.SET_DATA_SOURCE);

		// Only IDLE accepts a source. Other states throw before the player is touched.
		if (state != PlayerState.IDLE) {
			throw new IllegalStateException();
		}

		try {
			player.setDataSource(dataSource);
			dataSourceType = DataSourceType.PATH_OR_URL;
			this.dataSource = dataSource;
			setState(PlayerState.INITIALIZED);

			// This must run after setState(INITIALIZED), because isRemoteSource() requires
			// isPlayable(), which INITIALIZED satisfies.
			this.remoteSource = isRemoteSource();

		} catch (final IllegalArgumentException e) {
			// Any failure leaves the controller in ERROR and rethrows the same exception. reset()
			// or recreatePlayer() returns it to IDLE.
			setState(PlayerState.ERROR);
			throw e;
		} catch (final IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (final IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	public final void setLooping(final boolean looping) {
		applyCommand(PlayerCommand.SET_LOOPING);

		if (!canExecute(PlayerCommand.SET_LOOPING)) {
			throw new IllegalStateException();
		}
		player.setLooping(looping);
	}

	public final boolean isPlayable() {
		return isPlaying() || isPaused()
				|| state == PlayerState.INITIALIZED
				|| state == PlayerState.PREPARING
				|| state == PlayerState.PREPARED
				|| state == PlayerState.PLAYBACK_COMPLETED;
	}

	public final boolean canExecute(final PlayerCommand command) {
		return command.isAllowedIn(state);
	}

	public final boolean isRemoteSource() {
		// The prefix match ignores case. Each length check keeps substring() within bounds:
		// "http:" needs at least 5 characters, so a bare "http" never matches.
		return isPlayable() && dataSourceType == DataSourceType.PATH_OR_URL
				&& dataSource != null
				&& (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))
				|| dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))
				|| dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5)));
	}

	/**
	 * Checks whether or not the player is playing.
	 *
	 * @return Whether or not player is playing.
	 */
	public final boolean isPlaying() {
		applyCommand(PlayerCommand.IS_PLAYING);
		// Outside the allowed states this reports false without asking the player.
		return canExecute(PlayerCommand.IS_PLAYING) ? player.isPlaying() : false;
	}

	/**
	 * Checks whether or not the player is paused.
	 *
	 * @return Whether or not player is paused.
	 */
	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}

	public final void pause() {
		applyCommand(PlayerCommand.PAUSE);

		if (!canExecute(PlayerCommand.PAUSE)) {
			throw new IllegalStateException();
		}

		player.pause();

		// A nonzero playStartMillis means a segment is being timed. For example, a start at 1000
		// and a pause at 4000 add 3000 to playedMillis.
		if (remoteSource && playStartMillis > 0) {
			playedMillis += (System.currentTimeMillis() - playStartMillis);
			playStartMillis = 0;
		}

		setState(PlayerState.PAUSED);
	}

	public final void reset() {
		applyCommand(PlayerCommand.RESET);
		// No state check is made here. The remoteSource flag itself is kept; only the counters are
		// cleared.
		player.reset();

		if (remoteSource) {
			playStartMillis = 0;
			playedMillis = 0;
		}

		setState(PlayerState.IDLE);
	}

	public final synchronized void release() {
		// Captured before setState(RELEASING), which would make isPreparing() false.
		boolean isPreparing = isPreparing();
		applyCommand(PlayerCommand.RELEASE);
		setState(PlayerState.RELEASING);

		// while preparing, release on a separate thread
		if (isPreparing) {
			new Thread(new ReleasePlayerTask(player)).start();
		} else {
			player.release();
		}

		setState(PlayerState.RELEASED);
		// After this, methods that use player throw. recreatePlayer() is the way back to a usable
		// player.
		player = null;
	}

	/**
	 * Returns 0 whenever the command is not allowed in the current state.
	 */
	public final int getCurrentPosition() {
		applyCommand(PlayerCommand.GET_CURRENT_POSITION);

		int pos = 0;

		if (canExecute(PlayerCommand.GET_CURRENT_POSITION)) {
			if (remoteSource) {
				// if the player reports 0, estimate the position from the tracked playback time

				pos = player.getCurrentPosition();

				if (pos == 0) {
					// somehow went back to 0, so apply from backup
					if (playedMillis > 0 || playStartMillis > 0) {
						// Example: playedMillis 20000 with a segment started 5000 ms ago gives
						// 25000. The sum is truncated to int.
						pos = (int) (playedMillis + (playStartMillis > 0 ? (System.currentTimeMillis() - playStartMillis) : 0));
					} else  {
						pos = 0;
					}
				} else {
					// reset positions
					playedMillis = 0;
					playStartMillis = 0;
					remoteSource = false;
				}

			} else {
				pos = player.getCurrentPosition();
			}
		}

		return pos;
	}
}
