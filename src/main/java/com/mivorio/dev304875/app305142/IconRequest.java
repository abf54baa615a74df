package com.mivorio.dev304875.app305142;

/**
 * One queued icon load: an index into the icon array and the callback to notify.
 */
final class IconRequest
{

	private IconRequest(IconCache iconcache)
	{
		owner = iconcache;
	}

	IconRequest(IconCache iconcache, byte byte0)
	{
		this(iconcache);
	}

	public int iconId;
	public DrawableCallback callback;
	final IconCache owner;
}
