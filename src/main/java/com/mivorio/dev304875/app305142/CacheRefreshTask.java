/*
 * Background pass that brings each playlist item's cache entry into line with network state and
 * the audio service, then refreshes the list if anything changed. doInBackground reads playlist,
 * cacheService and audioService from the shared Radio44519 on a worker thread, and onPostExecute
 * runs on the UI thread. radio is not set by this class, so it must be assigned before execute.
 * Without an audio service, only stale offline flags are cleared.
 */
package com.mivorio.dev304875.app305142;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        Playlist playlist = this.radio.playlist;
        AudioCacheService audioCacheService = this.radio.cacheService;
        // Returning false makes onPostExecute skip the list refresh.
        if ((playlist == null) || (audioCacheService == null)) {
            return new Boolean(false);
        }
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        final boolean offlineMode = NetworkUtils.isOfflineMode();
        boolean changed = false;
        if (this.radio.audioService != null) {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // Only when the activity's playlist matches the service's does the service's current
            // item matter. Otherwise AudioItem.empty() is compared, and isCurrentItem is always
            // used together with isPlaylistPlaying.
            final boolean isPlaylistPlaying = playlist.matches(servicePlaylist);
            AudioItem playlistCurrentItem = isPlaylistPlaying ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            final int itemCount = playlist.size();
            // Cancellation stops the loop early, but writes already made to the cache service
            // stay.
            for (int index = 0; (index < itemCount) && !this.isCancelled(); ++index) {
                AudioItem item = playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                final String audioId = item.getId();
                final boolean isCurrentItem = item.isSameItem(playlistCurrentItem);
                if (audioCacheService.hasItem(audioId)) {
                    CacheItem cacheItem = audioCacheService.getItem(audioId);
                    // An offline flag survives only if the network is up and the track is cached.
                    // Example: a cached track with no network is still unflagged.
                    if (cacheItem.isOffline() &&
                            !(networkAvailable && this.radio.isTrackCached(audioId))) {
                        audioCacheService.putBoolean(audioId, false);
                        changed = true;
                    }

                    CacheStatus status = cacheItem.getStatus();
                    // This branch does not set changed, so on its own it never triggers a list
                    // refresh.
                    if (offlineMode && (status == CacheStatus.QUEUED)) {
                        if (item.isRemote() && !item.getSource().isLocal()) {
                            audioCacheService.putBoolean(item.getId(), false);
                        }
                    } else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) &&
                            (!isPlaylistPlaying || !isCurrentItem)) {
                        audioCacheService.putItem(audioId, CacheStatus.STOPPED);
                        changed = true;
                    }
                }
                // The current item's status comes from live service state: STREAMING or PLAYING
                // while playing, PAUSED while paused. In any other state the entry is left as it
                // was.
                if (isPlaylistPlaying && isCurrentItem) {
                    if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                            audioCacheService.putItem(audioId, CacheStatus.STREAMING);
                            changed = true;
                        } else {
                            audioCacheService.putItem(audioId, CacheStatus.PLAYING);
                            changed = true;
                        }
                    } else if (this.radio.audioService.isPaused()) {
                        audioCacheService.putItem(audioId, CacheStatus.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Clear out any offline items that are no longer available
            final int itemCount = playlist.size();
            // Same offline cleanup as above, but statuses are not touched because there is no
            // service state to compare against.
            for (int index = 0; (index < itemCount) && !this.isCancelled(); ++index) {
                AudioItem item = playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                final String audioId = item.getId();
                if (audioCacheService.hasItem(audioId)) {
                    CacheItem cacheItem = audioCacheService.getItem(audioId);
                    if (cacheItem.isOffline() &&
                            !(networkAvailable && this.radio.isTrackCached(audioId))) {
                        // Clear out Offline Item
                        audioCacheService.putBoolean(audioId, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A cancelled task or an unchanged cache leaves the list as it is.
        if (isCancelled() || !result.booleanValue()) {
            return;
        }
        // Refresh the list
        BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    Radio44519 radio;
}
