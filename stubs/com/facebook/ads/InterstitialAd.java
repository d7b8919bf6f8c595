/*
 * Context and placement ID are ignored and every load succeeds; unlike the SDK, onError and
 * onInterstitialDismissed are never called.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network's SDK, which is not rebuilt here: loadAd answers onAdLoaded later
 * on the main thread, and show() displays nothing but reports onInterstitialDisplayed.
 */
public class InterstitialAd implements Ad
{
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				loaded = true;
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded()
	{
		return loaded;
	}

	public boolean show()
	{
		if (!loaded)
			return false;
		if (listener != null)
			listener.onInterstitialDisplayed(this);
		return true;
	}
}
