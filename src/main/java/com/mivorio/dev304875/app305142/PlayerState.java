package com.mivorio.dev304875.app305142;

/**
 * Tracks the state of the MediaPlayer.
 *
 */
public enum PlayerState {
    /**
     * Idle. When just created or after a reset.
     */
    IDLE,
    /** Error (an error occurred). **/
    ERROR,
    /**
     * Initialized. This occurs after the data source has been set successfully.
     */
    INITIALIZED,
    /**
     * Preparing.
     */
    PREPARING,
    /**
     * Prepared. This occurs after preparation has completed.
     */
    PREPARED,
    /**
     * Started. Playback has started.
     */
    STARTED,
    /**
     * Stopped.
     */
    STOPPED,
    /**
     * Playback completed.
     */
    PLAYBACK_COMPLETED,
    /**
     * Paused. This occurs after pause has been called.
     */
    PAUSED,
    /** Assets are being released. After this is complete, the player will be marked as {@link #RELEASED}. */
    RELEASING,
    /**
     * Released. This occurs after {@link #RELEASING}.
     */
    RELEASED
}
