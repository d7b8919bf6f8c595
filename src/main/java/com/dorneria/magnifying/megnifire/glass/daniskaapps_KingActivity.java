/*
 * Start screen that asks for camera and storage permissions, loads a native ad into a container
 * and loads an interstitial that shows itself as soon as it is ready. A loading dialog covers the
 * screen meanwhile. It closes after five seconds, when the interstitial loads, or two seconds
 * after an interstitial error. Two image buttons open the magnifier screen and the How_To screen.
 */
package com.dorneria.magnifying.megnifire.glass;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class daniskaapps_KingActivity extends Activity
{
	/**
	 * Set to 1 by the start button and to 3 by the other button, each just before that button
	 * starts its screen.
	 */
	int pendingScreen;
	private ImageView startButton, usButton;
	NativeAd nativeAd;
	InterstitialAd interstitialAd;
	ProgressDialog progressDialog;
	private LinearLayout adContainer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daniskaapps_activity_king);

// Runtime permission checks apply only from API 23; below that, the manifest grants them at
// install.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
{
	// The check needs all three permissions. If any one is missing, the request below asks for all
	// three together with request code 0.
	boolean hasPermission = this.getApplicationContext().checkSelfPermission(
			Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
			&& this.getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
			&& this.getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

	if (!hasPermission)
		requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE
		}, 0);
}
		adContainer = findViewById(R.id.native_ad_container);
		// The placement ID comes from a string resource. The view is only built later, in
		// onAdLoaded.
		nativeAd = new NativeAd(this, getResources().getString(R.string.main_fb_native));
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
				Log.e("ok", " Native ad finished downloading all assets.");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("ok", " Native ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
					// The view is rendered and added only after the ad has loaded, so the
					// container stays empty if loading fails.
					View adView = NativeAdView.render(daniskaapps_KingActivity.this, nativeAd);
					// Converts 250 dp to pixels, rounding to nearest. For example, density 2.0
					// gives 500.5, which becomes 500.
					int height = (int)((getResources().getDisplayMetrics().density)*250+(0.5f));
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
							height);
				adContainer.addView(adView,params);
				Log.d("ok", "Native ad is loaded and ready to be displayed!");
			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.e("ok", "Native ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.e("ok", "Native ad impression logged!");
			}
		});

		// Loading starts only after the listener is attached, so the load and error callbacks
		// reach it.
		nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
		// Several paths call dismiss on this dialog. Whichever runs first closes it.
		progressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
		progressDialog.setMessage("Loading Ads..");
		progressDialog.show();
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable()
		{
			public void run()
			{
				progressDialog.dismiss();
			}
		};
		// This close after 5000 ms happens whatever the ads do, so the dialog can't stay open if
		// neither ad calls back.
		handler.postDelayed(runnable, 5000);
		interstitialAd = new InterstitialAd(this, getString(R.string.mainfbint));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {


			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.i("ok", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
				// After an interstitial error, the dialog stays up two more seconds before
				// closing.
				final Handler handler = new Handler();
				final Runnable runnable = new Runnable()
				{
					public void run()
					{progressDialog.dismiss();}
				};
				handler.postDelayed(runnable,2000);

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// If no ad is ready, this returns without closing the dialog and leaves that to
				// the timers.
				if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
					return;
				}
				// The dialog is closed before the interstitial is shown, so it doesn't stay on
				// screen behind the ad.
				progressDialog.dismiss();
				interstitialAd.show();

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		interstitialAd.loadAd();
		startButton = findViewById(R.id.image_start);
		usButton = findViewById(R.id.imageus);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pendingScreen = 1;
				startActivity(new Intent(getApplicationContext(), daniskaapps_MagnifierActivity.class));
			}
		});

		if (this.pendingScreen == 1) {

			startActivity(new Intent(getApplicationContext(), daniskaapps_MagnifierActivity.class));


		} else if (this.pendingScreen == 2) {
			startActivity(new Intent(getApplicationContext(), How_To.class));
		}
		usButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pendingScreen = 3;
				startActivity(new Intent(getApplicationContext(), How_To.class));

			}
		});
	}


	@Override
	protected void onDestroy()
	{
		// Closes the loading dialog with its window, so a dismiss that comes later finds nothing to close.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Nothing is done with the result, so the buttons work whether or not permissions were
	 * granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

}
