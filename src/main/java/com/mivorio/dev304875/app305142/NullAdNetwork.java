/*
 * Fallback network that does nothing. It builds no view, reports layout and stub ids of 0, and
 * returns false from canShow, onViewInflated and both show methods.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork extends FallbackAdNetwork
{

	public final View createView(LayoutInflater layoutinflater)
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

	public final boolean showInGroup(Activity activity, ViewGroup viewgroup, SlideDirection direction)
	{
		return false;
	}

	protected final boolean onViewInflated(View view)
	{
		return false;
	}
}
