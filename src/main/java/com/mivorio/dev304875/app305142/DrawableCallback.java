/*
 * Callback handed the drawable for a requested icon once it is available.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{

	public abstract void onDrawableLoaded(Drawable drawable);
}
