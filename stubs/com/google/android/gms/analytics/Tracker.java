// Stand-in for Google Analytics' Tracker (analytics service, not rebuilt): hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
