package com.facebook.ads;

/**
 * Stand-in for the ad network's SDK, which is not rebuilt here: an ad handed to the listeners.
 */
public interface Ad
{
}
