/*
 * Wraps the Google Analytics for Android tracker behind one shared instance. initialize stores the
 * application context and builds the tracker and its default tracker. On the first call it also
 * installs the opt-out listener and a new uncaught-exception handler. trackEvent, trackScreen and
 * sendEmptyEvent all end in the default tracker. They drop silently while that tracker is missing
 * or the static enabled flag is false.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;

/**
 * Singleton reached through getInstance; tracking calls do nothing until initialize builds a
 * default tracker and while the static enabled flag is false.
 */
public final class AnalyticsTracker
{

	public final void initialize(Context context)
	{
		boolean noStoredContext;
		// noStoredContext is true only when no context was stored before this call.
		if (this.context == null)
		{
			noStoredContext = true;
		} else
		{
			noStoredContext = false;
		}
		// Skipping this block leaves defaultTracker null, which is what makes every send method
		// return early.
		if (context != null && enabled)
		{
			// Only the application context is kept, so no activity is held by the singleton.
			this.context = context.getApplicationContext();
			tracker = com.google.analytics.tracking.android.ap.a(context);
			defaultTracker = tracker.a("UA-00000000-0");
			defaultTracker.a(true);
			defaultTracker.b("4.0.9");
		}
		// The listener, interval and crash handler are installed only on a call that found no
		// stored context and now has a default tracker.
		if (noStoredContext && defaultTracker != null)
		{
			setListener(new AnalyticsOptOutListener(this));
			com.google.analytics.tracking.android.v.a().a(300);
			Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(defaultTracker, com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), this.context));
		}
	}

	public final void setListener(com.google.analytics.tracking.android.as listener)
	{
		if (tracker != null)
		{
			tracker.a(listener);
		}
	}

	public final void trackScreen(String screenName)
	{
		// Goes through the same gate as sendScreenView; nothing is queued while the tracker is
		// missing.
		sendScreenView(screenName);
	}

	public final void trackEvent(String category, String action, String label, Long value)
	{
		if (defaultTracker != null && enabled)
		{
			String sentLabel = label;
			// A null label falls back to the package name, so events never carry a null label.
			if (label == null)
			{
				sentLabel = "com.mivorio.dev304875.app305142";
			}
			defaultTracker.a(category, action, sentLabel, value);
		}
	}

	public final void setOptOut(boolean optOut)
	{
		if (tracker != null)
		{
			tracker.b(optOut);
		}
	}

	public final void sendEmptyEvent()
	{
		// Sends empty category, action and label with value 0; the empty label is kept because
		// only null is replaced.
		trackEvent("", "", "", Long.valueOf(0L));
	}

	public final void sendScreenView(String screenName)
	{
		if (defaultTracker != null && enabled)
		{
			defaultTracker.c(screenName);
		}
	}

	public static AnalyticsTracker getInstance()
	{
		return AnalyticsHolder.instance;
	}
	Context context;
	/**
	 * Private and only read in this class, so this flag, not Analytics.enabled, decides whether
	 * initialize builds a tracker.
	 */
	private static boolean enabled = false;
	private com.google.analytics.tracking.android.ap tracker;
	private com.google.analytics.tracking.android.bn defaultTracker;

	
	AnalyticsTracker()
	{
		super();
	}
}
