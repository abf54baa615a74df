/*
 * StreamInfoTask calls this once per uncancelled task, on the main thread.
 */
package com.mivorio.dev304875.app305142;

/**
 * Receives the status of a live stream, or ShoutcastStatus.empty() when it could not be read.
 */
public interface StreamEventListener {
    void onStatusLoaded(ShoutcastStatus status);
}
