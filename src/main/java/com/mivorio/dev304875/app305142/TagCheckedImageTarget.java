/*
 * Sets a loaded drawable on an ImageView only while the view's Integer tag still equals the tag
 * given at creation. A view that has since been given another tag keeps its image. On a match the
 * tag is cleared, so the same target cannot apply a second drawable.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedImageTarget
	implements DrawableCallback
{

	public TagCheckedImageTarget(ImageView imageview, int i)
	{
		viewRef = new SoftReference(imageview);
		expectedTag = i;
	}

	public final void onDrawableLoaded(Drawable drawable)
	{
		ImageView imageview = (ImageView)viewRef.get();
		if (imageview != null)
		{
			Object tag = imageview.getTag();
			if (tag != null && (tag instanceof Integer))
			{
				Integer integer = (Integer)tag;
				// For example, a target created with 5 drops its drawable if the view's tag is now
				// 9.
				if (integer.intValue() == expectedTag)
				{
					imageview.setTag(null);
					imageview.setImageDrawable(drawable);
				}
			}
		}
	}

	private final int expectedTag;
	private final SoftReference viewRef;
}
