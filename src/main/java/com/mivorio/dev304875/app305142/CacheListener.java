/*
 * Callback that receives a cache item's URI together with its new status.
 */
package com.mivorio.dev304875.app305142;

public interface CacheListener
{

	public abstract void onItemChanged(String uri, CacheStatus status);
}
