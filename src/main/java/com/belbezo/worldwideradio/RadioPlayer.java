package com.belbezo.worldwideradio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;

/**
 * Plays a stream with either MediaPlayer or the AAC MultiPlayer. All player state is static, so
 * every instance shares one player and one WiFi lock.
 */
public class RadioPlayer implements PlayerCallback, 
									MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	private static String currentUrl = "default";
	private static String currentStationId = "0";
	private static MultiPlayer multiPlayer = null;
	private static MediaPlayer mediaPlayer = null;
	private static Handler startHandler = null;
	
	private Context context = null;
	private static WifiManager.WifiLock wifiLock = null;
	
	private static boolean playing = false;
		
	public RadioPlayer(Context applicationContext) 
	{
		// MainActivity flags read here pick the player: none when stations are loaded, MediaPlayer
		// when loadOnStart is set, otherwise MultiPlayer.
		if (MainActivity.stationsLoaded) {	
			Log.d("Radio", "Using Vitamio Player");
		}
		else if (MainActivity.loadOnStart) {
			RadioPlayer.mediaPlayer = new MediaPlayer();
			RadioPlayer.mediaPlayer.setOnPreparedListener(this);
			RadioPlayer.mediaPlayer.setOnErrorListener(this);		
			// The partial wake lock keeps the CPU running during playback with the screen off.
			RadioPlayer.mediaPlayer.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK);	    
		} else {
			RadioPlayer.multiPlayer = new MultiPlayer(this, 2500, 700);
		}
		this.context = applicationContext;		
		// A full WiFi lock keeps the radio on. It is only acquired once playback starts while on
		// WiFi.
		RadioPlayer.wifiLock = ((WifiManager)applicationContext.getSystemService(Context.WIFI_SERVICE)).
    			createWifiLock(WifiManager.WIFI_MODE_FULL, "com.belbezo.wifilock");		
	}	
	
	/**
	 * Releases the MediaPlayer and the WiFi lock for good, and with them playback. multiPlayer is
	 * left as it is.
	 */
	public static void releasePlayers() {
		
		if (mediaPlayer != null) {			
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playing = false;
		}
		
		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
			wifiLock = null;
		}		
	}
	
	/**
	 * Works with either player or none. The flag and the lock are reset in every case.
	 */
	public static void stopPlayback() {
	
		if (multiPlayer != null) {
			multiPlayer.stop();
			if (startHandler != null) {
				startHandler.removeCallbacksAndMessages(null); // Drop a start still pending
			}
		}
		
		if (mediaPlayer != null) {
			// stop is valid only while started, as in playUrl.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset returns MediaPlayer to idle so a new data source can be set.
			mediaPlayer.reset();			
		}
		playing = false;
				
		if (wifiLock != null && wifiLock.isHeld()) {			
			wifiLock.release(); // Release WiFi lock
		}
	}
	
	/**
	 * MediaPlayer reports its own state. For MultiPlayer the flag kept by the callbacks is used.
	 */
	public static boolean isPlaying(){
		
		return mediaPlayer != null ? mediaPlayer.isPlaying() : playing;
	}

	public void playUrl(final String url, String stationId) 
	{
		// UI calls run only when the context's class is named MainActivity; a subclass would not
		// match.
		if (context != null && context.getClass().getSimpleName().equals(
				MainActivity.class.getSimpleName())) {		
			
			((MainActivity)context).initPlayerControls();
			
			((MainActivity)context).goToPage(0);
		}		
		MainActivity.getStartStopButton().setImageResource(R.drawable.pause); // Set play/pause button image to pause
		RadioPlayer.currentUrl = url;
		RadioPlayer.currentStationId = stationId;
		
		if (multiPlayer != null) {
			
			multiPlayer.stop();
			// The new stream starts 3000 ms after stop, posted to the calling thread's looper,
			// which must exist. A start still pending from an earlier call is dropped.
			if (startHandler == null) {
				startHandler = new Handler();
			}
			startHandler.removeCallbacksAndMessages(null);
			startHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					multiPlayer.playAsync(url);					
				}
			}, 3000);
			
		} else if (mediaPlayer != null) {
			
			// stop is valid only while started; reset works from any state and clears the old
			// source.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}		
			mediaPlayer.reset();
			playing = false;
			
			// Setup errors are logged and handled as a player error, which shows play again.
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(url);	
				mediaPlayer.prepareAsync(); // Call asynchronously			
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (SecurityException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IOException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}
	
	
	/* Helper method: Check if device is connected to WiFi */
	public boolean isOnWifi() {
		
        	ConnectivityManager cManager = 
        			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        	
		// No active network, or one not connected, counts as not on WiFi.
		if (networkInfo != null && networkInfo.isConnected()) {
	        	return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;    
		}
		return false;
	}
	
	
	/* OnPreparedListener: Called when MediaPlayer is ready */
	public void onPrepared(MediaPlayer mediaPlayer) {
		
		// The lock is taken only on WiFi, so playback over mobile data never holds it. It is
		// counted per acquire, and a station switch prepares again without a release.
		if (wifiLock != null && !wifiLock.isHeld() && isOnWifi()) { // Keep WiFi on during playback
			wifiLock.acquire();
		}
		mediaPlayer.start();
		playing = true;
		
		if (context != null && context.getClass().getSimpleName().equals(
				MainActivity.class.getSimpleName())) {		  	
		  	((MainActivity)context).releasePlayerControls();
		  	((MainActivity)context).addLatestStation(currentUrl, currentStationId);
		}
	}
	
	/* OnErrorListener: Called when Media Player experiences an error */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}		
		mediaPlayer.reset();
		playing = false;
		
		if (wifiLock != null && wifiLock.isHeld()) {			
			wifiLock.release(); // Release WiFi lock
		}
		
		// As on a MultiPlayer error, the controls are freed; the button offers play again.
		if (context != null && context.getClass().getSimpleName().equals(
				MainActivity.class.getSimpleName())) {		  	
		  	((MainActivity)context).releasePlayerControls();
		}
		MainActivity.getStartStopButton().setImageResource(R.drawable.play);
		return false; // Call onCompletionListener
	}

	/* MultiPlayer playback callback methods */
	public void playerAudioTrackCreated(AudioTrack audioTrack) {}

	/**
	 * On a MultiPlayer error the controls are freed and the lock dropped. The station is not
	 * recorded as latest.
	 */
	public void playerException(Throwable t) {
		
		if (context != null && context.getClass().getSimpleName().equals(
				MainActivity.class.getSimpleName())) {		  	
		  	((MainActivity)context).releasePlayerControls();
		}
		playing = false;
		
		if (wifiLock != null && wifiLock.isHeld()) {			
			wifiLock.release(); // Release WiFi lock
		}
	}
	
	public void playerMetadata(String key, String value) {}

	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {}

	/**
	 * Mirrors onPrepared for MultiPlayer: lock on WiFi, flag set, controls released and station
	 * recorded.
	 */
	public void playerStarted() {
		
		if (wifiLock != null && isOnWifi()) { // Keep WiFi on during playback
			wifiLock.acquire();
		}
		playing = true;
		
		if (context != null && context.getClass().getSimpleName().equals(
				MainActivity.class.getSimpleName())) {		  	
		  	((MainActivity)context).releasePlayerControls();
		  	((MainActivity)context).addLatestStation(currentUrl, currentStationId);
		}
	}

	public void playerStopped(int perf) {
		playing = false;
		
		if (wifiLock != null && wifiLock.isHeld()) {			
			wifiLock.release(); // Release WiFi lock
		}
	}
}
