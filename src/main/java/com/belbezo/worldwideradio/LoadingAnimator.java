/*
 * Slides an image back and forth as a loading indicator until cleared. The animation is kept
 * static, so isAnimationEnded can be asked without an instance and always reports on the most
 * recent start.
 */
package com.belbezo.worldwideradio;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class LoadingAnimator {

	private ImageView imageView;
	private static TranslateAnimation animation;
	
	public LoadingAnimator(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public static boolean isAnimationEnded() {
		// Before any start the animation is null, the call throws, and the result is true.
		boolean animationEnded = true;
		
		try {
			animationEnded = animation.hasEnded();
		} catch (Exception e) {
			animationEnded = true;
			e.getMessage();
		}
		
		return animationEnded;
	}
	
	public void startAnimation() {
		// Moves from -50 to 50 pixels horizontally over 800 ms, reversing and repeating forever,
		// so it never ends on its own.
		animation = new TranslateAnimation(-50, 50, 0, 0);
		animation.setDuration(800);
		animation.setFillAfter(true);
		animation.setRepeatMode(Animation.REVERSE);		
		animation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(animation); 
	}
	
	public void stopAnimation() {
		imageView.clearAnimation();
	}
}
