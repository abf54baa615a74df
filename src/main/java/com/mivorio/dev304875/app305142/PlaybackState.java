/*
 * Four playback states from stopped through preparing, playing and paused.
 */
package com.mivorio.dev304875.app305142;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
