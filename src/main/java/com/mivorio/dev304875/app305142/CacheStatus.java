/*
 * States an entry passes through during download and playback; renaming a constant breaks reading
 * parcels that carry the old name.
 */
package com.mivorio.dev304875.app305142;

/**
 * State of one cache entry; its name() is what STATUS_CHANGE broadcasts carry.
 */
public enum CacheStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    READY,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    STOPPED,
    PAUSED
}
