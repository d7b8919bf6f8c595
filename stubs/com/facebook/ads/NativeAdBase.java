package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK: the base of native ads, with the media cache choice.
 */
public abstract class NativeAdBase implements Ad
{
	public enum MediaCacheFlag
	{
		ALL
	}
}
