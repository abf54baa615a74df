/*
 * Relays each cache item status change to the service reached through the loader receiver: first
 * as a broadcast, then to the service's listener when one is set.
 */
package com.mivorio.dev304875.app305142;

final class CacheReceiverForwarder implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheReceiverForwarder(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onItemChanged(String path, CacheStatus status) {
        this.receiver.service.broadcastStatusChange(path, status);
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onItemChanged(path, status);
        }
    }
}
