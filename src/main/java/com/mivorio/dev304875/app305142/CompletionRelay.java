package com.mivorio.dev304875.app305142;

import android.media.MediaPlayer;

/**
 * Relays completion calls to only relevant internal callbacks.
 */
final class CompletionRelay implements MediaPlayer.OnCompletionListener {
    /** Player being controlled. */
    final PlayerController controller;

    /** Base constructor. */
    CompletionRelay(final PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(final MediaPlayer player) {
        // State becomes PLAYBACK_COMPLETED before the external listener runs, so the listener sees
        // the completed state.
        controller.setState(PlayerState.PLAYBACK_COMPLETED);
        if (controller.completionListener != null) {
            controller.completionListener.onCompletion(player);
        }
    }
}
