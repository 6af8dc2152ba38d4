/*
 * Mutes the music stream while a call rings or is active, and restores the saved volume once the
 * phone is idle again. The muted flag pairs each save with a single restore. The first state
 * reported after registration is skipped, whatever it is.
 */
package com.belbezo.worldwideradio;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallVolumeListener extends PhoneStateListener
{	
	private int savedVolume;
	private boolean skipFirst = true;
	private AudioManager audioManager;
	private boolean muted = false;
	
	CallVolumeListener(AudioManager am) {
		audioManager = am;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		if (skipFirst) { // Skip first callback
			skipFirst = false;
		} else {		
			super.onCallStateChanged(state, incomingNumber);
		
			switch (state)
			{
			    case TelephonyManager.CALL_STATE_IDLE:
			    	if (muted) {
			    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			    		muted = false;
			    	}
			        break;
			    case TelephonyManager.CALL_STATE_OFFHOOK:
			    case TelephonyManager.CALL_STATE_RINGING:
			    	// Example: ringing at volume 7 saves 7 and sets 0; the following OFFHOOK finds
			    	// muted true and keeps 7 saved; IDLE then restores 7.
			    	if (!muted) {
			    		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			    		muted = true;
			    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
			    				0, 0);
			    	}
			        break;
			    default:
			        break;
			}
		}
	}		
}
