/*
 * ImageCache backed by a Picasso LruCache of bitmaps, keyed by the decimal string of the icon
 * index. put stores the bitmap behind a drawable, first drawing any non-bitmap drawable into a new
 * bitmap. get wraps a stored bitmap in a new BitmapDrawable built with the context's resources.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruBitmapCache
	implements ImageCache
{

	public LruBitmapCache(Context context)
	{
		contextRef = null;
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	public final boolean contains(int i)
	{
		boolean flag = true;
		if (lruCache.get(Integer.toString(i)) == null)
		{
			flag = false;
		}
		return flag;
	}

	public final Drawable get(int i)
	{
		Bitmap bitmap = lruCache.get(Integer.toString(i));
		Context context;
		Resources resources;
		if (contextRef != null && (context = (Context)contextRef.get()) != null)
		{
			resources = context.getResources();
		} else
		{
			resources = null;
		}
		// Returns null if the bitmap is missing or the weakly held context has been collected, so
		// contains can be true while get returns null.
		return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
	}

	public final void put(int i, Drawable drawable)
	{
		int j = 1;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else
		{
			int intrinsicWidth = drawable.getIntrinsicWidth();
			// Sizes of 0 or less become 1; for example, a ColorDrawable with no intrinsic size
			// reports -1 by -1 and is drawn into a 1 by 1 bitmap.
			int width = intrinsicWidth <= 0 ? 1 : intrinsicWidth;
			int intrinsicHeight = drawable.getIntrinsicHeight();
			bitmap = Bitmap.createBitmap(width, intrinsicHeight > 0 ? intrinsicHeight : j, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds cover the whole bitmap, so the drawable fills it when drawn.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null)
		{
			lruCache.set(Integer.toString(i), bitmap);
		}
	}

	private final LruCache lruCache;
	private WeakReference contextRef;
}
