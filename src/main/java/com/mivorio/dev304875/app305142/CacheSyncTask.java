/*
 * Same reconciliation pass as the cache refresh task, run against Radio44512 and its
 * audioCacheService field. Each playlist item's offline flag and playback status are synced with
 * network state and the audio service on a worker thread. The list adapter is told to redraw on
 * the UI thread only when something changed. radio must be assigned before execute.
 */
package com.mivorio.dev304875.app305142;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        Playlist playlist = this.radio.playlist;
        AudioCacheService audioCacheService = this.radio.audioCacheService;
        // Without a playlist or cache service there is nothing to sync, so false is returned and
        // no refresh follows.
        if ((playlist == null) || (audioCacheService == null)) {
            return new Boolean(false);
        }
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        final boolean offlineMode = NetworkUtils.isOfflineMode();
        boolean changed = false;
        if (this.radio.audioService != null) {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // isPlaylistPlaying is true only when the service is playing this same playlist. In
            // that case the service's current item is compared against each entry.
            final boolean isPlaylistPlaying = playlist.matches(servicePlaylist);
            AudioItem playlistCurrentItem = isPlaylistPlaying ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            final int itemCount = playlist.size();
            // The loop checks isCancelled on each step, so a cancelled task stops partway and
            // keeps the updates already written.
            for (int index = 0; (index < itemCount) && !this.isCancelled(); ++index) {
                AudioItem item = playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                final String audioId = item.getId();
                final boolean isCurrentItem = item.isSameItem(playlistCurrentItem);
                if (audioCacheService.hasItem(audioId)) {
                    CacheItem cacheItem = audioCacheService.getItem(audioId);
                    // Example: an item marked offline while the network is down is unflagged even
                    // if it is cached, because both conditions are needed to keep it.
                    if (cacheItem.isOffline() &&
                        !(networkAvailable && this.radio.isTrackCached(audioId))) {
                        audioCacheService.putBoolean(audioId, false);
                        changed = true;
                    }

                    CacheStatus status = cacheItem.getStatus();
                    // In offline mode, a queued item that is remote and not from a local source
                    // loses its flag. changed stays false here.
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
                // Runs after the stale check, and that check never resets the current item. The
                // current item ends up STREAMING, PLAYING or PAUSED from the live service state,
                // and keeps its entry when none applies.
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
            // With no audio service, only the offline cleanup runs and playback statuses are left
            // alone.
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
        // The adapter is notified only for an uncancelled run that changed at least one entry.
        if (isCancelled() || !result.booleanValue()) {
            return;
        }
        // Refresh the list
        BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    Radio44512 radio;
}
