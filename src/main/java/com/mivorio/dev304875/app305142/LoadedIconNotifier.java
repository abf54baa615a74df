/*
 * Runnable posted after a fresh load. It hands the drawable it was built with to the request's
 * callback if one is set, without reading the cache again.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.Drawable;

final class LoadedIconNotifier
	implements Runnable
{

	LoadedIconNotifier(IconLoader iconloader, IconRequest iconrequest, Drawable drawable)
	{
		loader = iconloader;
		request = iconrequest;
		this.drawable = drawable;
	}

	public final void run()
	{
		if (request.callback != null)
		{
			request.callback.onDrawableLoaded(drawable);
		}
	}

	final Drawable drawable;
	final IconLoader loader;
	final IconRequest request;
}
