package com.mivorio.dev304875.app305142;

import android.preference.Preference;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener
{
	
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		int i;
		// i is 1 when the new value is false, meaning analytics was switched off.
		if (!((Boolean) obj).booleanValue())
		{
			i = 1;
		} else
		{
			i = 0;
		}
		if (i != 0)
		{
			Analytics.logEvent("Analytics", "Disabled in Prefs");
			com.google.analytics.tracking.android.v.a().c();
		}
		// Reading the holder makes sure the config singleton is initialized.
		Config config = ConfigHolder.instance;
		if (i == 0)
		{
			Analytics.logEvent("Analytics", "Enabled in Prefs");
		}
		// Returning true lets the preference store the new value.
		return true;
	}
}
