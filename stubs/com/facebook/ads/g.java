// Stand-in for the Facebook Audience Network SDK's interstitial ad, g in the SDK's own short names (ads are not
// rebuilt here): a() loads, b() says whether it loaded, c() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class g implements Ad {
	private boolean loaded;

	public g(Context context, String placementId) {
	}

	/** Loads the ad. */
	public void a() {
		loaded = true;
	}

	/** Whether the ad has loaded. */
	public boolean b() {
		return loaded;
	}

	/** Shows the ad: there is none to show. */
	public void c() {
	}
}
