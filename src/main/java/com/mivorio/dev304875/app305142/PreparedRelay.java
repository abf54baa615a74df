package com.mivorio.dev304875.app305142;

import android.media.MediaPlayer;

/**
 * Listens to MediaPlayer preparation completion and advises the controller.
 */
final class PreparedRelay implements MediaPlayer.OnPreparedListener {
	/** Player being controlled. */
	final PlayerController controller;

	/** Base constructor. */
	PreparedRelay(final PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public final void onPrepared(final MediaPlayer player) {
		// State becomes PREPARED before the external listener runs, so the listener sees PREPARED
		// when issuing commands.
		controller.setState(PlayerState.PREPARED);
		if (controller.preparedListener != null) {
			controller.preparedListener.onPrepared(player);
		}
	}
}
