/*
 * Relays each cache item status change to the held service as a broadcast, then to the service's
 * listener if it is non-null.
 */
package com.mivorio.dev304875.app305142;

final class CacheStateForwarder implements CacheListener {
    final AudioCacheService service;

    CacheStateForwarder(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onItemChanged(String path, CacheStatus status) {
        this.service.broadcastStatusChange(path, status);
        if (this.service.listener != null) {
            this.service.listener.onItemChanged(path, status);
        }
    }
}
