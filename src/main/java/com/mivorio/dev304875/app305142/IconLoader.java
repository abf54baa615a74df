/*
 * Background job that takes IconRequest objects from the front of the IconCache queue until it is
 * empty. An icon already in the image cache is answered through CachedIconNotifier. Otherwise the
 * drawable at index iconId in the typed array is stored in the image cache and delivered through
 * LoadedIconNotifier. Both notifiers are posted to the cache's handler, so callbacks run on that
 * handler's thread.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoader
	implements Runnable
{

	IconLoader(IconCache iconcache)
	{
		owner = iconcache;
	}

	public final void run()
	{
		synchronized (this)
		{
			while (owner.queue.size() > 0)
			{
				IconRequest request = (IconRequest)owner.queue.remove(0);
				if (request == null)
				{
					continue;
				}
				if (owner.imageCache.contains(request.iconId) && owner.imageCache.get(request.iconId) != null)
				{
					owner.handler.post(new CachedIconNotifier(this, request));
					continue;
				}
				Context context;
				TypedArray typedarray;
				if (owner.contextRef != null)
				{
					context = (Context)owner.contextRef.get();
				} else
				{
					context = null;
				}
				if (owner.arrayRef != null)
				{
					typedarray = (TypedArray)owner.arrayRef.get();
				} else
				{
					typedarray = null;
				}
				// If the weakly held array was collected, it is obtained again from the context's
				// resources before use.
				if (typedarray == null && context != null)
				{
					owner.reloadArray(context.getResources());
					if (owner.arrayRef != null)
					{
						typedarray = (TypedArray)owner.arrayRef.get();
					}
				}
				// The id must index into the array; for example, an array of 12 icons accepts ids
				// 0 to 11. Any other id, or a missing context, skips the request without a
				// callback.
				if (context != null && typedarray != null && request != null && request.iconId >= 0 && request.iconId < 0xffffff && request.iconId < typedarray.length())
				{
					try
					{
						Drawable drawable = typedarray.getDrawable(request.iconId);
						if (drawable != null)
						{
							owner.imageCache.put(request.iconId, drawable);
							owner.handler.post(new LoadedIconNotifier(this, request, drawable));
						}
					}
					catch (Resources.NotFoundException notfoundexception)
					{
						// A missing icon resource is skipped.
					}
				}
			}
		}
	}

	final IconCache owner;
}
