/*
 * Service connection for the audio cache service. On connect it stores the bound service on the
 * activity, flags autoplay as pending and asks the service to load the named cache file. On
 * disconnect it clears that flag and tells the activity the service is gone.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	CacheServiceConnection(Radio44512 parent) {
		this.radio = parent;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a CacheBinder whose service is an AudioCacheService, or these casts
		// throw.
		radio.audioCacheService = (AudioCacheService) ((CacheBinder)service).getService();
		radio.pendingAutoplay = true;
		radio.audioCacheService.requestLoad("Radio44512_cache.dat");
	}

	final Radio44512 radio;

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.pendingAutoplay = false;
		radio.onCacheServiceLost();
	}

}
