package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoader
	implements Runnable
{

	private IconLoader(IconCache iconcache)
	{
		owner = iconcache;
	}

	IconLoader(IconCache iconcache, byte byte0)
	{
		this(iconcache);
	}

	/**
	 * Drains the queue while holding this loader's lock. Cached icons are announced without
	 * reloading; others are read from the TypedArray, cached, then posted.
	 */
	public final void run()
	{
		synchronized (this)
		{
			while (owner.queue.size() > 0)
			{
				IconRequest iconrequest1 = (IconRequest)owner.queue.remove(0);
				if (iconrequest1 == null)
				{
					continue;
				}
				if (owner.imageCache.contains(iconrequest1.iconId) && owner.imageCache.get(iconrequest1.iconId) != null)
				{
					owner.handler.post(new CachedIconNotifier(this, iconrequest1));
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
				// A collected array is obtained again from the context's resources before use.
				if (typedarray == null && context != null)
				{
					owner.reloadArray(context.getResources());
					if (owner.arrayRef != null)
					{
						typedarray = (TypedArray)owner.arrayRef.get();
					}
				}
				// Ids must be 0 or more, below 0xffffff and below the array length. Any other id
				// is dropped with no callback.
				if (context != null && typedarray != null && iconrequest1 != null && iconrequest1.iconId >= 0 && iconrequest1.iconId < 0xffffff && iconrequest1.iconId < typedarray.length())
				{
					try
					{
						Drawable drawable = typedarray.getDrawable(iconrequest1.iconId);
						// A null drawable is neither cached nor announced.
						if (drawable != null)
						{
							owner.imageCache.put(iconrequest1.iconId, drawable);
							owner.handler.post(new LoadedIconNotifier(this, iconrequest1, drawable));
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
