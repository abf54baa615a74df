package com.mivorio.dev304875.app305142;

import android.media.MediaPlayer;

/**
 * Releases the player associated with this task on a separate thread.
 * <p>
 * Used when the player is in a preparing state.
 *
 */
final class ReleasePlayerTask implements Runnable {
    private MediaPlayer player;

    ReleasePlayerTask(final MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player != null) {
            player.release();
            // Cleared so that a second run does nothing and the player is released at most once.
            player = null;
        }
    }
}
