/*
 * An IntentService that serializes the map from the AUDIO_CACHE extra on its worker thread, then
 * broadcasts SAVED or ERROR with the file name. Entries are copied to JSON while the map's lock is
 * held. The file is written only after the lock is released, so other threads wait for the copy
 * but not for the disk.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's files folder as JSON:
 * {"items":[{"uri", "size", "status", "pinned", "path"}, ...]}. AudioCacheLoader reads it back.
 */
public class AudioCacheSaver extends IntentService {

	static final String BCAST_SAVED = "com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.SAVED";

	static final String BCAST_ERROR = "com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.ERROR";

	private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev304875.app305142.extra.AUDIO_CACHE";

	private static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305142.extra.FILENAME";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action = BCAST_ERROR;
		// A missing name or map skips the write, and action stays ERROR.
		if (fileName != null && fileName.length() > 0 && cache != null) {
			try {
				final JSONArray items = new JSONArray();
				synchronized (cache) {
					for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
						final CacheItem item = entry.getValue();
						final JSONObject json = new JSONObject();
						json.put("uri", entry.getKey());
						json.put("size", item.size);
						// A null status is written as NONE, so AudioCacheLoader's valueOf always
						// finds a name.
						json.put("status", item.status != null ? item.status.name() : CacheStatus.NONE.name());
						json.put("pinned", item.pinned);
						json.put("path", item.path);
						items.put(json);
					}
				}
				// MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
				final OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
				try {
					out.write(new JSONObject().put("items", items).toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				action = BCAST_SAVED;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final Intent broadcastIntent = new Intent(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(broadcastIntent);
	}
}
