/*
 * Sets the dashboard grid to three columns when it is wider than 1000 pixels and two otherwise,
 * for example 1080 gives 3 and 720 gives 2.
 */
package com.mivorio.dev304875.app305142;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class DashboardLayoutListener
	implements ViewTreeObserver.OnGlobalLayoutListener
{

	DashboardLayoutListener(MivorioDashboardActivity activity)
	{
		this.activity = activity;
	}

	public final void onGlobalLayout()
	{
		GridView gridview = (GridView)activity.findViewById(R.id.gridview);
		if (gridview != null)
		{
			// Removed before the count is set, so later layout passes do not apply it again.
			gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if (gridview.getWidth() > 1000)
			{
				gridview.setNumColumns(3);
			} else
			{
				gridview.setNumColumns(2);
			}
		}
	}

	final MivorioDashboardActivity activity;
}
