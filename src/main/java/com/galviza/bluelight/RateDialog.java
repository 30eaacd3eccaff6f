/*
 * Shows a title-less dialog over MainActivity with two text buttons. One finishes the activity;
 * the other opens the app's store page, thanks the user with a toast and dismisses the dialog.
 * While the dialog is being built, it also requests a native ad, whose listener inflates an ad
 * layout into the dialog's container once its a callback runs. Tapping outside the dialog cancels
 * it.
 */
package com.galviza.bluelight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends Dialog {

	private MainActivity mainActivity;
	private NativeAd adLoader;
	private LinearLayout adView, adContainer;

	public RateDialog(MainActivity context, int theme) {
		super(context, theme);
		this.mainActivity = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before the layout is inflated

		setContentView(R.layout.rate_dialog);
		// The ad request starts only after setContentView, because the listener below looks up the
		// ad container in this layout.
		loadNativeAd();

		setCanceledOnTouchOutside(true);
		TextView exitTextView = (TextView) findViewById(R.id.btExit);
		TextView rateTextView = (TextView) findViewById(R.id.btRate);

		// do something when click the exit application button
		exitTextView.setOnClickListener(new ExitButtonListener());
		// do something when click the rate application button
		rateTextView.setOnClickListener(new RateButtonListener());
	}

	/**
	 * Registered as a view click listener, so only onClick(View) runs, and that call ends
	 * MainActivity.
	 */
	class ExitButtonListener implements OnClickListener, android.view.View.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}

		public void onClick(View v) {
			mainActivity.finish();

		}

	}

	/**
	 * Uses the same two-interface pattern; its view click builds an ACTION_VIEW intent from a
	 * store URI carrying this package name and starts it from MainActivity.
	 */
	class RateButtonListener implements OnClickListener, android.view.View.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}

		public void onClick(View v) {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
					+ mainActivity.getPackageName())));

			Toast.makeText(mainActivity, "Thank for your rating and comment :)", Toast.LENGTH_LONG).show();
			RateDialog.this.dismiss();

		}

	}

	private void loadNativeAd() {
		adLoader = new NativeAd(getContext(), getContext().getString(R.string.fb_native));
		adLoader.setAdListener(new AdListener() {
			@Override
			public void a(Ad ad) {
				adContainer = (LinearLayout) findViewById(R.id.native_ad_container);

				LayoutInflater li = LayoutInflater.from(getContext());
				adView = (LinearLayout) li.inflate(R.layout.native_ad_layout, adContainer, false);
				adContainer.addView(adView);

				ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
				TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
				MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
				TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
				TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
				Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

				// Setting the Text
				adTitle.setText(adLoader.g());
				adSocialContext.setText(adLoader.j());
				adBody.setText(adLoader.h());
				adCallToAction.setText(adLoader.i());

				// Download and setting the ad icon.
				NativeAd.downloadAndDisplayImage(adLoader.e(), adIcon);

				// Show the ad media
				adMedia.setNativeAd(adLoader);

				// Add the AdChoices icon
				LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
				AdChoicesView adChoicesView = new AdChoicesView(getContext(), adLoader, true);
				adChoicesContainer.addView(adChoicesView);

				// Only the title and the call-to-action button are listed as clickable, while the
				// container is the view the ad is registered on.
				List<View> clickableViews = new ArrayList<View>();
				clickableViews.add(adTitle);
				clickableViews.add(adCallToAction);
				adLoader.registerViewForInteraction(adContainer, clickableViews);
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void b(Ad ad) {

			}

			@Override
			public void c(Ad ad) {

			}
		});
		adLoader.c();
	}
}
