package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Stand-in for the Push ad network wrapper: shows no ads, loads nothing and sends nothing. It
 * holds only the lifecycle calls AdFallbackManager makes on it.
 */
public final class PushAdNetwork
{

	public final void onStart(Activity activity)
	{
	}

	public final void onStop(Activity activity)
	{
	}

	public final void onDestroy(Activity activity)
	{
	}
}
