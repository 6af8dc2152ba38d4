/*
 * Receives gesture callbacks, sets the tag to an empty string on each, and opens StationListView's
 * dialog for the selected station on a long press.
 */
package com.belbezo.worldwideradio;

import android.view.GestureDetector;
import android.view.MotionEvent;

class RadioGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	private String tag;
			
	public void setTag(String tag){
		this.tag = tag;
	}
	
	
	@Override
	public boolean onDown(MotionEvent e){
		setTag("");
        // Returning true from onDown makes the detector keep following the gesture, which it needs
        // in order to report long presses, scrolls and flings.
        return true; 
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		setTag("");
		return true;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		setTag("");
		StationListView.showSelectedDialog();
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		setTag("");
		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		setTag("");
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		setTag("");
		return true;
	}
	
}
