/*
 * Stores the bound AudioCacheService in AudioService's cacheService and cacheServiceBound fields
 * when the link comes up, and clears them when it drops; AudioService reads those fields to know
 * whether the cache service can be used.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the binding to AudioCacheService; the binder must be a CacheBinder or the cast throws.
 */
final class AudioServiceCacheConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceCacheConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The reference is stored before the flag is raised, so code that sees cacheServiceBound
        // as true also finds cacheService set.
        this.service.cacheService = (AudioCacheService) ((CacheBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared on disconnect so the service reference is not used after the
        // link drops.
        this.service.cacheServiceBound = false;
        this.service.cacheService = null;
    }
}
