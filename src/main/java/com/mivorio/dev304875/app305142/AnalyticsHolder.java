/*
 * Holds one AnalyticsTracker, created at class initialization and shared through the static
 * instance field.
 */
package com.mivorio.dev304875.app305142;

final class AnalyticsHolder
{

	AnalyticsHolder()
	{
	}

	public static final AnalyticsTracker instance = new AnalyticsTracker();
}
