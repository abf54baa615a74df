/*
 * Receives the set-ringtone service's success and error broadcasts while Radio44512 is started,
 * and takes no action on either one.
 */
package com.mivorio.dev304875.app305142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio44512$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio44512 activity;
	
	public Radio44512$SetRingtoneReceiver(Radio44512 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev304875.app305142.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev304875.app305142.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
