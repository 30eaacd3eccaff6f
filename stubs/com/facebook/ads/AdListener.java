// Stand-in for the Facebook Audience Network SDK's AdListener (ads are not rebuilt here), with the SDK's own short names.
package com.facebook.ads;

public interface AdListener {
	/** The ad has loaded. */
	void a(Ad ad);

	void onError(Ad ad, AdError error);

	/** The ad was clicked. */
	void b(Ad ad);

	/** The ad was shown. */
	void c(Ad ad);
}
