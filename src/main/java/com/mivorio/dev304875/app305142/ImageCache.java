/*
 * Drawable cache keyed by an int icon index, used by the icon loader.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.Drawable;

public interface ImageCache
{

	public abstract boolean contains(int i);

	public abstract Drawable get(int i);

	public abstract void put(int i, Drawable drawable);
}
