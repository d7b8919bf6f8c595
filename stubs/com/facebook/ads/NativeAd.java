/*
 * Ignores its arguments and the cache flag; unlike the SDK, it never reports onError or
 * onMediaDownloaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad network's SDK, which is not rebuilt here: loadAd answers onAdLoaded later
 * on the main thread; NativeAdView.render draws its placeholder.
 */
public class NativeAd extends NativeAdBase
{
	private NativeAdListener listener;

	public NativeAd(Context context, String placementId)
	{
	}

	public void setAdListener(NativeAdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(MediaCacheFlag mediaCacheFlag)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded(NativeAd.this);
			}
		});
	}
}
