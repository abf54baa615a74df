/*
 * An empty broadcast receiver: it holds a Radio44512 activity field but ignores every intent
 * delivered to it.
 */
package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44512$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio44512 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}

}
