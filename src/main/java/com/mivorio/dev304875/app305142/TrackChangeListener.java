/*
 * Primary and backup addresses always arrive together in one call.
 */
package com.mivorio.dev304875.app305142;

/**
 * Receives the current address of a stream and its backup; null or "unspecified" means none.
 */
public interface TrackChangeListener {
    void onStreamUpdate(String url, String backupUrl);
}
