/*
 * Minimal player control: query whether playing and stop playback.
 */
package com.mivorio.dev304875.app305142;

public interface MediaController {
    boolean isPlaying();

    void stop();
}
