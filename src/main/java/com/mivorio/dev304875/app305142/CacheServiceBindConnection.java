/*
 * Connection to the audio cache service for Radio44523. On connect it stores the service from the
 * CacheBinder, sets cacheActive and asks the service to load the cache file. On disconnect it
 * clears the flag and calls onCacheServiceLost, keeping the service reference.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceBindConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((CacheBinder) service).getService();
        this.radio.cacheActive = true;
        // The load is requested after cacheActive is set, so the activity already counts the cache
        // as active when loading starts.
        this.radio.audioCacheService.requestLoad("Radio44523_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.cacheActive = false;
        this.radio.onCacheServiceLost();
    }

    CacheServiceBindConnection(Radio44523 radio) {
        this.radio = radio;
    }

    final Radio44523 radio;
}
