package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.cacheFileName = fileName;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev304875.app305142.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingLoadFileName)) {
					service.pendingLoadFileName = "";
				}
				service.cache.addListener(new CacheReceiverForwarder(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
	
	
}
