// Stand-in for Google Analytics' HitBuilders (analytics service, not rebuilt): builds a hit as a
// plain map of its fields, which the stand-in Tracker drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		/**
		 * Plain key names; the SDK's builders store hits under its own parameter keys.
		 */
		protected final Map<String, String> fields = new HashMap<String, String>();

		public ScreenViewBuilder() {
			fields.put("hitType", "screenview");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class EventBuilder extends ScreenViewBuilder {
		public EventBuilder(String category, String action) {
			fields.put("hitType", "event");
			fields.put("category", category);
			fields.put("action", action);
		}
	}
}
