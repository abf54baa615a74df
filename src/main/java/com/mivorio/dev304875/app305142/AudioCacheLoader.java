/*
 * An IntentService that reads the file named by the FILENAME extra from the app's private files on
 * its worker thread. It rebuilds an AudioCacheMap from the JSON and broadcasts the result. Success
 * sends LOADED with the map, and any failure sends ERROR. Both broadcasts carry the file name
 * back, so the receiver can match the reply to its request.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map that AudioCacheSaver wrote to FILENAME and sends it back with LOADED. A file
 * that does not exist yet loads as an empty map, so the service adopts the name and saves to it.
 */
public class AudioCacheLoader extends IntentService {

	static final String BCAST_LOADED = "com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.LOADED";

	static final String BCAST_ERROR = "com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.ERROR";

	private static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev304875.app305142.extra.AUDIO_CACHE";

	private static final String EXTRA_FILENAME = "com.mivorio.dev304875.app305142.extra.FILENAME";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = null;
		// A missing or empty name skips reading and leaves cache null, so ERROR is sent.
		if (fileName != null && fileName.length() > 0) {
			try {
				cache = read(fileName);
			} catch (FileNotFoundException e) {
				cache = new AudioCacheMap();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// an unknown status name
				e.printStackTrace();
			}
		}
		// cache is null only after a missing name or a failed read or parse, so the action alone
		// tells the receiver whether the map extra is present.
		final Intent broadcastIntent = new Intent(cache != null ? BCAST_LOADED : BCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (cache != null) {
			broadcastIntent.putExtra(EXTRA_AUDIO_CACHE, cache);
		}
		sendBroadcast(broadcastIntent);
	}

	private AudioCacheMap read(String fileName) throws IOException, JSONException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final InputStream in = openFileInput(fileName);
		try {
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		// The whole file is decoded as UTF-8 before parsing, matching how AudioCacheSaver encodes
		// it. A missing items key throws JSONException, and the load reports ERROR.
		final JSONArray items = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
		final AudioCacheMap cache = new AudioCacheMap();
		for (int i = 0; i < items.length(); i++) {
			final JSONObject json = items.getJSONObject(i);
			final CacheItemBuilder builder = new CacheItemBuilder();
			builder.size = json.getInt("size");
			// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
			// constant, which ends the whole load with ERROR rather than skipping one entry.
			builder.status = CacheStatus.valueOf(json.getString("status"));
			builder.pinned = json.getBoolean("pinned");
			builder.path = json.getString("path");
			// A URI listed twice keeps its last entry, because put replaces the earlier one.
			cache.items.put(json.getString("uri"), builder.build());
		}
		return cache;
	}
}
