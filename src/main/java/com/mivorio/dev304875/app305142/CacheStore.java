/*
 * Store of cache entries keyed by URI, where each entry can carry a status, a size, a path or
 * string value, and a boolean flag. Readers query entries by URI, and listeners registered through
 * addListener receive an entry's URI and status.
 */
package com.mivorio.dev304875.app305142;

public interface CacheStore
{

	public abstract void addListener(CacheListener listener);

	public abstract CacheItem getItem(String uri);

	public abstract CacheStatus getItemValue(String uri);

	public abstract String getKey();

	public abstract String getFileName(String uri);

	public abstract String getPath(String uri);

	public abstract String getStringValue(String uri);

	public abstract boolean hasItem(String uri);

	public abstract boolean isEnabled(String uri);

	public abstract void putBoolean(String uri, boolean value);

	public abstract void putInt(String uri, int size);

	public abstract void putIntItem(String uri, int size, CacheStatus status);

	public abstract void putItem(String uri, CacheStatus status);

	public abstract void putString(String uri, String path);
}
