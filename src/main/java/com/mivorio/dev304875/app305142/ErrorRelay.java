package com.mivorio.dev304875.app305142;

import android.media.MediaPlayer;

/**
 * Listens to MediaPlayer error calls and advises the controller.
 * Will bubble the call on for any external listeners.
 *
 */
final class ErrorRelay implements MediaPlayer.OnErrorListener {
	/** Player being controlled. */
	final PlayerController controller;

	/** Base constructor. */
	ErrorRelay(final PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onError(final MediaPlayer player,
			final int what, final int extra) {

		// ERROR is set first. Returning false, including when no listener is set, makes
		// MediaPlayer also call the completion listener, which then sets PLAYBACK_COMPLETED.
		controller.setState(PlayerState.ERROR);

		if (controller.errorListener != null) {
			return controller.errorListener.onError(player, what, extra);
		} else {
			return false;
		}
	}
}
