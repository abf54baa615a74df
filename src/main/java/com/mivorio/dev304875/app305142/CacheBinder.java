/*
 * Lets a client in the same process reach the service object directly; AudioServiceCacheConnection
 * casts getService() to AudioCacheService.
 */
package com.mivorio.dev304875.app305142;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to local clients; it gives the bound service itself.
 */
public final class CacheBinder extends Binder {
    private final Service service;

    public CacheBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return this.service;
    }
}
