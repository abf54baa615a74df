package com.mivorio.dev304875.app305142;

import android.preference.Preference;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener
{
	
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int switchedOff;
		// switchedOff is 1 when the new value is false, meaning analytics was switched off.
		if (!((Boolean) newValue).booleanValue())
		{
			switchedOff = 1;
		} else
		{
			switchedOff = 0;
		}
		if (switchedOff != 0)
		{
			Analytics.logEvent("Analytics", "Disabled in Prefs");
			com.google.analytics.tracking.android.v.a().c();
		}
		// Reading the holder makes sure the config singleton is initialized.
		Config config = ConfigHolder.instance;
		if (switchedOff == 0)
		{
			Analytics.logEvent("Analytics", "Enabled in Prefs");
		}
		// Returning true lets the preference store the new value.
		return true;
	}
}
