/*
 * render ignores nativeAd; the SDK's version fills a template from the ad's content.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad network's SDK: renders a native ad as a plain placeholder, a solid grey
 * box with the word "Ad".
 */
public class NativeAdView
{
	public static View render(Context context, NativeAd nativeAd)
	{
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextSize(24);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}
}
