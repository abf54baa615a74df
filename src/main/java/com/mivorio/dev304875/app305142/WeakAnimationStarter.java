/*
 * Runnable that starts an animation on a weakly held view, so a pending post does not keep the
 * view alive. It does nothing if the view was collected, the animation is null, or the view is
 * GONE.
 */
package com.mivorio.dev304875.app305142;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class WeakAnimationStarter
	implements Runnable
{

	public WeakAnimationStarter(View view, Animation animation)
	{
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	public final void run()
	{
		View view = (View)viewRef.get();
		Animation animation1 = animation;
		if (view != null && animation1 != null && view.getVisibility() != View.GONE)
		{
			view.startAnimation(animation1);
		}
	}

	private final Animation animation;
	private final WeakReference viewRef;
}
