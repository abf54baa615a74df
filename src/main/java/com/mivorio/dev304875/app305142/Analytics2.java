package com.mivorio.dev304875.app305142;

import android.content.Context;

/**
 * Singleton reached through getInstance; tracking calls do nothing until initialize builds a
 * default tracker and while the static enabled flag is false.
 */
public final class Analytics2
{

	Analytics2(byte byte0)
	{
		this();
	}

	public final void initialize(Context context)
	{
		boolean flag;
		// flag is true only when no context was stored before this call.
		if (this.context == null)
		{
			flag = true;
		} else
		{
			flag = false;
		}
		if (context != null && enabled)
		{
			this.context = context.getApplicationContext();
			tracker = com.google.analytics.tracking.android.ap.a(context);
			defaultTracker = tracker.a("UA-00000000-0");
			defaultTracker.a(true);
			defaultTracker.b("4.0.9");
		}
		// The listener, interval and crash handler are installed only on a call that found no
		// stored context and now has a default tracker.
		if (flag && defaultTracker != null)
		{
			setListener(new AnalyticsOptOutListener(this));
			com.google.analytics.tracking.android.v.a().a(300);
			Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.s(defaultTracker, com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), this.context));
		}
	}

	public final void setListener(com.google.analytics.tracking.android.as as1)
	{
		if (tracker != null)
		{
			tracker.a(as1);
		}
	}

	public final void trackScreen(String s)
	{
		sendScreenView(s);
	}

	public final void trackEvent(String s, String s1, String s2, Long long1)
	{
		if (defaultTracker != null && enabled)
		{
			String s3 = s2;
			// A null label falls back to the package name, so events never carry a null label.
			if (s2 == null)
			{
				s3 = "com.mivorio.dev304875.app305142";
			}
			defaultTracker.a(s, s1, s3, long1);
		}
	}

	public final void setOptOut(boolean flag)
	{
		if (tracker != null)
		{
			tracker.b(flag);
		}
	}

	public final void sendEmptyEvent()
	{
		// Sends empty category, action and label with value 0; the empty label is kept because
		// only null is replaced.
		trackEvent("", "", "", Long.valueOf(0L));
	}

	public final void sendScreenView(String s)
	{
		if (defaultTracker != null && enabled)
		{
			defaultTracker.c(s);
		}
	}

	public static Analytics2 getInstance()
	{
		return AnalyticsHolder.instance;
	}
	Context context;
	private static boolean enabled = false;
	private com.google.analytics.tracking.android.ap tracker;
	private com.google.analytics.tracking.android.bn defaultTracker;

	
	private Analytics2()
	{
		super();
	}
}
