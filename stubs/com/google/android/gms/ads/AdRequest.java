// Stand-in for the Google Mobile Ads SDK's AdRequest (ad service, not rebuilt): a request that
// carries nothing and is never sent.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
