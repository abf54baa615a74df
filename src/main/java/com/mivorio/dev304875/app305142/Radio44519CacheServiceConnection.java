/*
 * Connects one Radio44519 screen to the cache service. On connect, the binder's service and the
 * connected flag are stored in the screen before the load is requested. On disconnect, the flag is
 * lowered before onCacheServiceLost runs, so that method already sees the lost connection.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding callback. On connect it asks the service to load entries from this
 * screen's own cache file.
 */
final class Radio44519CacheServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a CacheBinder, or this cast throws.
        this.radio.cacheService = (AudioCacheService) ((CacheBinder) service).getService();
        this.radio.cacheServiceConnected = true;
        this.radio.cacheService.requestLoad("Radio44519_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        // cacheServiceConnected follows the connection state. cacheService keeps its old reference.
        this.radio.cacheServiceConnected = false;
        this.radio.onCacheServiceLost();
    }

    Radio44519CacheServiceConnection(Radio44519 radio) {
        this.radio = radio;
    }

    final Radio44519 radio;
}
