/*
 * Shows the how-to layout and, on creation, a loading dialog while an interstitial ad loads,
 * showing the ad as soon as it is ready. The dialog is closed by whichever comes first: a 5-second
 * timer, the ad loading, or 2 seconds after a load error. The timer and both callbacks share
 * loadingDialog, and dismissing a dialog that is already closed has no effect.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class How_To extends Activity {

	ProgressDialog loadingDialog;
	/**
	 * Created in onCreate with the ad unit id from resources; also read from inside its own
	 * listener.
	 */
	InterstitialAd interstitialAd;


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daniskaapps_activity_how__to);

		loadingDialog = new ProgressDialog(How_To.this, R.style.FbAdDialogStyle);
		loadingDialog.setMessage("Loading Ads..");
		loadingDialog.show();
		// The fallback timer closes the dialog after 5 seconds even if no ad callback arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		}, 5000);

		interstitialAd = new InterstitialAd(How_To.this, getString(R.string.mainfbint));

		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {}

			@Override
			public void onInterstitialDismissed(Ad ad) {}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Interstitial ad failed to load
				Log.i("ok", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
				// After a load error, the dialog stays up to 2 more seconds before closing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				}, 2000);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
				// Show the ad
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					// The dialog is closed before the ad is shown so it does not remain over the
					// screen behind the ad.
					loadingDialog.dismiss();
					interstitialAd.show();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});

		// Loading starts only after the listener is set, so no callback is missed; the callbacks
		// arrive later.
		interstitialAd.loadAd();
	}

}
