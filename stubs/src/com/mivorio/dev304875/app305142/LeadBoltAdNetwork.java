package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the LeadBolt ad network wrapper: shows no ads, loads nothing and sends nothing. Lifecycle
 * calls (onStart, onStop, onDestroy) are SlidingBanner's no-ops.
 */
public final class LeadBoltAdNetwork extends FallbackAdNetwork
{

	public final View createView(LayoutInflater inflater)
	{
		return null;
	}

	protected final int getLayoutId()
	{
		return 0;
	}

	protected final int getStubId()
	{
		return 0;
	}

	protected final boolean canShow()
	{
		return false;
	}

	public final boolean showInStub(Activity activity)
	{
		return false;
	}

	public final boolean showInGroup(Activity activity, ViewGroup group, SlideDirection direction)
	{
		return false;
	}

	protected final boolean onViewInflated(View view)
	{
		return false;
	}
}
