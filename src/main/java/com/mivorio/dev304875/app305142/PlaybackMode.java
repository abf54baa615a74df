package com.mivorio.dev304875.app305142;

/**
 * Mode of playback.
 */
enum PlaybackMode {
    /**
     * Code that switches on this enum needs a branch for both values.
     */
    STREAM,

    DOWNLOAD_AND_PLAY
}
