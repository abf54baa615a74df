package com.mivorio.dev304875.app305142;

final class AnalyticsOptOutListener
	implements com.google.analytics.tracking.android.as
{

	AnalyticsOptOutListener(Analytics2 analytics2)
	{
		owner = analytics2;
	}

	/**
	 * Opting out disables analytics, so the enabled value is the inverse.
	 */
	public final void a(boolean flag)
	{
		Analytics.setEnabled(owner.context, !flag);
	}

	final Analytics2 owner;
}
