/*
 * ShadowToast.makeText still records the toast for the shadow's queries. The view is then set from
 * ToastPresenter.getTextToastView, the layout the platform inflates for text toasts, so tests can
 * walk its children.
 */
package com.belbezo.worldwideradio;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Gives text toasts the view a device gives them below target 30, which ToastHelper adds to. */
@Implements(Toast.class)
public class DeviceToastShadow extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
