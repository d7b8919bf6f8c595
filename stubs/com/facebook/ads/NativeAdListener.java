/*
 * The NativeAd stub calls only onAdLoaded.
 */
package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK: what a native ad reports.
 */
public interface NativeAdListener
{
	void onMediaDownloaded(Ad ad);

	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
