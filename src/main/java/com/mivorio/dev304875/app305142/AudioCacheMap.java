/*
 * Holds the cache state of each track URI in an insertion-ordered map of immutable CacheItems and
 * answers the CacheStore queries for path, pin, size and status. Every change builds a new item
 * through CacheItemBuilder and swaps it in under the object's lock. Only putItem and putIntItem
 * create entries or notify the listener. The whole map travels in intents as a Parcelable, and
 * AudioCacheSaver and AudioCacheLoader store it as a file.
 */
package com.mivorio.dev304875.app305142;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per track URI. The files live in the app's folder on external
 * storage, which needs no Context to find. Every status change is passed to the one listener.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/**
	 * A single shared instance, so a listener or put applied to it is seen by every holder of
	 * EMPTY.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private static final String CACHE_FOLDER = "Android/data/com.mivorio.dev304875.app305142/files/audio_cache";

	/**
	 * AudioCacheSaver locks on this object while iterating it, matching the synchronized methods
	 * here.
	 */
	final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

	/**
	 * Only one listener is kept; addListener replaces the previous one.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads back exactly the count-then-pairs layout that writeToParcel writes, so the two must
	 * change together.
	 */
	AudioCacheMap(Parcel parcel) {
		final int count = parcel.readInt();
		for (int i = 0; i < count; i++) {
			final String uri = parcel.readString();
			items.put(uri, new CacheItem(parcel));
		}
	}

	@Override
	public final synchronized void addListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final synchronized CacheItem getItem(final String uri) {
		final CacheItem item = items.get(uri);
		// A missing URI yields CacheItem.empty() rather than null, so the getters below read its
		// fields without a null check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public final CacheStatus getItemValue(final String uri) {
		return getItem(uri).status;
	}

	@Override
	public final String getKey() {
		return new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER).getPath();
	}

	@Override
	public final String getFileName(final String uri) {
		final String segment = Uri.parse(uri).getLastPathSegment();
		// the hash keeps files of equally named tracks from different places apart
		return Integer.toHexString(uri.hashCode()) + (segment != null ? "_" + segment.replaceAll("[^A-Za-z0-9._-]", "_") : "");
	}

	@Override
	public final String getPath(final String uri) {
		return new File(getKey(), getFileName(uri)).getPath();
	}

	@Override
	public final String getStringValue(final String uri) {
		return getItem(uri).path;
	}

	@Override
	public final synchronized boolean hasItem(final String uri) {
		return items.containsKey(uri);
	}

	@Override
	public final boolean isEnabled(final String uri) {
		return getItem(uri).pinned;
	}

	@Override
	public final synchronized void putBoolean(final String uri, final boolean value) {
		final CacheItem item = items.get(uri);
		// putBoolean, putInt and putString change only an existing entry. For an unknown URI they
		// do nothing and notify no one.
		if (item != null) {
			final CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.pinned = value;
			items.put(uri, builder.build());
		}
	}

	@Override
	public final synchronized void putInt(final String uri, final int size) {
		final CacheItem item = items.get(uri);
		if (item != null) {
			final CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.size = size;
			items.put(uri, builder.build());
		}
	}

	@Override
	public final void putIntItem(final String uri, final int size, final CacheStatus status) {
		// The size is stored under the lock first, so the entry exists before putItem sets its
		// status.
		synchronized (this) {
			final CacheItem item = items.get(uri);
			final CacheItemBuilder builder = item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
			builder.size = size;
			items.put(uri, builder.build());
		}
		// If the status is already the given one, putItem returns without notifying, so a
		// size-only change is silent.
		putItem(uri, status);
	}

	@Override
	public final void putItem(final String uri, final CacheStatus status) {
		final CacheListener changeListener;
		synchronized (this) {
			final CacheItem item = items.get(uri);
			// An unchanged status is a no-op, which keeps the listener from hearing repeats.
			if (item != null && item.status == status) {
				return;
			}
			final CacheItemBuilder builder = item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
			builder.status = status;
			items.put(uri, builder.build());
			// The listener is read under the lock but called after the lock is released, so the
			// lock is not held while listener code runs.
			changeListener = listener;
		}
		if (changeListener != null) {
			changeListener.onItemChanged(uri, status);
		}
	}

	@Override
	public final synchronized void putString(final String uri, final String path) {
		final CacheItem item = items.get(uri);
		if (item != null) {
			final CacheItemBuilder builder = new CacheItemBuilder(item);
			builder.path = path;
			items.put(uri, builder.build());
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final synchronized void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}
}
