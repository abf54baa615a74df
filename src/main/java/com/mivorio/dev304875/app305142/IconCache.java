/*
 * Holds what the background icon loader works with: a queue of IconRequest objects, the
 * ImageCache, a Handler for posting results, and weak references to the context and the
 * activity_icons typed array. IconLoader runs on loaderThread, drains the queue, and calls
 * reloadArray when the weakly held array has been collected. recycleArray frees the current array,
 * and reloadArray calls it before obtaining a new one.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache
{

	IconCache(ImageCache imagecache, Context context)
	{
		// The Handler binds to the looper of the thread that builds this cache, so posted results
		// run on that thread.
		handler = new Handler();
		loaderRunnable = new IconLoader(this);
		contextRef = null;
		arrayRef = null;
		iconArrayId = 0;
		loaderThread = new Thread(loaderRunnable);
		imageCache = imagecache;
		queue = new ArrayList();
		iconArrayId = R.array.activity_icons;
		contextRef = new WeakReference(context);
		Resources resources = context.getResources();
		if (resources != null)
		{
			arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
		}
	}

	public final void recycleArray()
	{
		if (arrayRef != null)
		{
			TypedArray typedarray = (TypedArray)arrayRef.get();
			if (typedarray != null)
			{
				typedarray.recycle();
			}
		}
	}

	public final void reloadArray(Resources resources)
	{
		recycleArray();
		if (resources != null)
		{
			arrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
		}
	}

	final Handler handler;
	final IconLoader loaderRunnable;
	WeakReference contextRef;
	WeakReference arrayRef;
	private int iconArrayId;
	Thread loaderThread;
	final ImageCache imageCache;
	final ArrayList queue;
}
