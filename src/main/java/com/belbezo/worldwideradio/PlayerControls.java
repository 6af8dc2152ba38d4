/*
 * Connects the player screen's rewind, forward and play/pause buttons to station navigation and to
 * RadioPlayer. The constructor only stores the views; bindListeners must be called to attach the
 * handlers. Rewind and forward call StationListView.navigate with -1 and 1, and play uses 0 to
 * restart the current station.
 */
package com.belbezo.worldwideradio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PlayerControls {
	
	private ImageView rewindButton;
	private ImageView playButton;
	private ImageView forwardButton;
	private TextView nameView;
	private TextView locationView;

	/**
	 * Note the argument order: location comes before name.
	 */
	public PlayerControls(ImageView rewindButton, ImageView playButton, ImageView forwardButton,
				TextView locationView, TextView nameView) {
					
		this.rewindButton = rewindButton;
		this.playButton = playButton;
		this.forwardButton = forwardButton;
		
		this.nameView = nameView;
		this.locationView = locationView;
	}
	
	/* Bind listeners for rewind, forward and play/pause buttons. */
	public void bindListeners() {
		
		rewindButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				// Only the finger lift triggers a step, so one press moves one station; returning
				// true for every action, including the down event, is what keeps the up event
				// arriving.
				if (event.getAction() == MotionEvent.ACTION_UP) { 
					try {
						// Navigation failures are printed and do not crash the touch handling.
						StationListView.navigate(-1, nameView, locationView);				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true; // Consume the touch event
			}
		});
		
		forwardButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				if (event.getAction() == MotionEvent.ACTION_UP) { 
					try {
						StationListView.navigate(1, nameView, locationView);				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true; // Consume the touch event
			}
		});
		
		playButton.setOnClickListener(new View.OnClickListener() { 
		
			@Override
			public void onClick(View v) {
				
				// Three cases: if playing, stop; if not playing and no loading animation runs,
				// restart the selected station; otherwise a stream is still buffering and is
				// cancelled.
				if (RadioPlayer.isPlaying()) {
					RadioPlayer.stopPlayback();
					MainActivity.getStartStopButton().setImageResource(R.drawable.play);
				} else if (LoadingAnimator.isAnimationEnded()) { // Buffering is complete
					try { // Navigate to currently selected station
						StationListView.navigate(0, nameView, locationView);								
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Example: a tap while buffering clears the loading animation, stops the
					// player and shows the play image again.
					MainFragment.getLoadingImage().clearAnimation();
					RadioPlayer.stopPlayback();
					MainActivity.getStartStopButton().setImageResource(R.drawable.play);
				}										
			}
		});
	}
}
