package com.mivorio.dev304875.app305142;

/**
 * String-keyed store of cache entries, their CacheStatus and plain values; listeners are told when
 * items change.
 */
public interface CacheStore
{

	public abstract void addListener(CacheListener cachelistener);

	public abstract CacheItem getItem(String s);

	public abstract CacheStatus getItemValue(String s);

	public abstract String getKey();

	public abstract String getFileName(String s);

	public abstract String getPath(String s);

	public abstract String getStringValue(String s);

	public abstract boolean hasItem(String s);

	public abstract boolean isEnabled(String s);

	public abstract void putBoolean(String s, boolean flag);

	public abstract void putInt(String s, int i);

	public abstract void putIntItem(String s, int i, CacheStatus cachestatus);

	public abstract void putItem(String s, CacheStatus cachestatus);

	public abstract void putString(String s, String s1);
}
