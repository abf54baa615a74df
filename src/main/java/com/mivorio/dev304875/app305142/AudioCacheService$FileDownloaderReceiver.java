package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (service.cache.hasItem(uri)) {
					final String filePath = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.TO_PATH");
					service.cache.putItem(uri, CacheStatus.DOWNLOADING);
					service.broadcastDownloading(uri, filePath);
				}
			}
		}
		if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (service.cache.hasItem(uri)) {
					final String filePath = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.TO_PATH");
					service.cache.putBoolean(uri, true);
					service.cache.putItem(uri, CacheStatus.DOWNLOADED);
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", false);
					service.download(uri, filePath, autoPlay);
				}
			}
		} else if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (service.cache.hasItem(uri)) {
					service.cache.putItem(uri, CacheStatus.CANCELLED);
				}
			}
		} else if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (service.cache.hasItem(uri)) {
					service.cache.putItem(uri, CacheStatus.ERROR);
					String message = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						service.broadcastErrorMessage(uri, message);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
