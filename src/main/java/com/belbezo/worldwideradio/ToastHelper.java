/*
 * Shows a short, centered toast with an image in front of the message. It builds on the toast's
 * default view, which this code casts to LinearLayout, and uses the context given at construction.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastHelper 
{
	private Context context;
	
	public ToastHelper(Context context)
	{
		this.context = context;
	}
 
	public void showToast(int drawable, String message)
	{
	    Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    LinearLayout toastLayout = (LinearLayout) toast.getView();
	    ImageView toastImage = new ImageView(this.context);
	    toastImage.setImageResource(drawable);
	    // Index 0 places the image ahead of the message text in the toast's layout.
	    toastLayout.addView(toastImage, 0);
	    toast.show();
	}
}
