// Stand-in for the Facebook Audience Network SDK's NativeAd (ads are not rebuilt here): c() reports a load with
// empty texts and no image, so the app fills its native ad layout; nothing is fetched.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Loads the ad: reports it loaded to the listener. */
	public void c() {
		if (listener != null)
			listener.a(this);
	}

	/** Title. */
	public String g() {
		return "";
	}

	/** Body. */
	public String h() {
		return "";
	}

	/** Call to action. */
	public String i() {
		return "";
	}

	/** Social context. */
	public String j() {
		return "";
	}

	/** Icon image: none. */
	public String e() {
		return null;
	}

	/** Shows the icon image; with no image the view stays empty. */
	public static void downloadAndDisplayImage(String image, ImageView view) {
	}

	public void registerViewForInteraction(View container, List<View> clickableViews) {
	}
}
