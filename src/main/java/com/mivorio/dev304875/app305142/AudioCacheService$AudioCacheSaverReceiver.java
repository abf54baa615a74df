package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
					service.loadCache(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		} else if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
					service.loadCache(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		} else if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
					service.loadCache(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		}
	}
}
