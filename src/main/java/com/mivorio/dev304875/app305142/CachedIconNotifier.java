/*
 * Runnable posted for a request whose icon is already cached; it hands the cached drawable to the
 * request's callback. It does nothing if the callback or the drawable is null.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.Drawable;

final class CachedIconNotifier
	implements Runnable
{

	CachedIconNotifier(IconLoader iconloader, IconRequest iconrequest)
	{
		loader = iconloader;
		request = iconrequest;
	}

	public final void run()
	{
		if (request.callback != null)
		{
			// The drawable is read from the image cache when this runs, not when the notifier is
			// created.
			Drawable drawable = loader.owner.imageCache.get(request.iconId);
			if (drawable != null)
			{
				request.callback.onDrawableLoaded(drawable);
			}
		}
	}

	final IconLoader loader;
	final IconRequest request;
}
