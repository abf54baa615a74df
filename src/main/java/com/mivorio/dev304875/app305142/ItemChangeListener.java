/*
 * Callback through which a track's tag lookup delivers its result.
 */
package com.mivorio.dev304875.app305142;

/**
 * Receives the tags read for a track, or AudioMetadata.empty() when none could be read.
 */
public interface ItemChangeListener {
    void onMetadataLoaded(AudioMetadata metadata);
}
