/*
 * Shows a toast when a headset is plugged or unplugged and, on unplug, sets MainActivity's
 * start/stop button back to the play image. The first broadcast received is ignored.
 */
package com.belbezo.worldwideradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetReceiver extends BroadcastReceiver {
	
	private ToastHelper notifier;
	/**
	 * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
	 * once; this flag skips that one delivery.
	 */
	private boolean ignoreFirst = true;
	
	public HeadsetReceiver(Context c) {
		notifier = new ToastHelper(c);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (ignoreFirst) { // Skip first callback
			ignoreFirst = false;
		} else {		
			String action = intent.getAction();		
			
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {			
				// The state extra is 0 for unplugged and 1 for plugged; when it is missing the
				// default -1 matches neither case and nothing happens.
				switch (intent.getIntExtra("state", -1)) { 
				case 0:
					notifier.showToast(R.drawable.volume_muted_light, "Headset unplugged");
					MainActivity.getStartStopButton().setImageResource(R.drawable.play);
					break;
				case 1:
					notifier.showToast(R.drawable.headphones, "Headset plugged");
					break;					
				}
			}		
		}
	}
}
