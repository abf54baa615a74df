/*
 * Pairs an icon index into the icon array with the callback that receives its drawable.
 */
package com.mivorio.dev304875.app305142;

final class IconRequest
{

	IconRequest(IconCache iconcache)
	{
		owner = iconcache;
	}

	public int iconId;
	public DrawableCallback callback;
	final IconCache owner;
}
