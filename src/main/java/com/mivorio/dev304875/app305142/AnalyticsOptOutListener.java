/*
 * Enables Analytics for the owner's context exactly when the reported opt-out flag is false.
 */
package com.mivorio.dev304875.app305142;

final class AnalyticsOptOutListener
	implements com.google.analytics.tracking.android.as
{

	AnalyticsOptOutListener(AnalyticsTracker owner)
	{
		this.owner = owner;
	}

	public final void a(boolean optedOut)
	{
		Analytics.setEnabled(owner.context, !optedOut);
	}

	final AnalyticsTracker owner;
}
