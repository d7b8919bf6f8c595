/*
 * Two Robolectric tests of daniskaapps_KingActivity. The first runs the full setup and checks the
 * permissions it requested. It then drains the main looper so the stubbed ad callback can place
 * its view, clicks the two images and reads back which screen each one started. The second steps
 * through the lifecycle by hand and checks the loading dialog while resumed and after destroy.
 */
package com.dorneria.magnifying.megnifire.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Starts the app's launcher, the start screen, as the system would. */
@RunWith(RobolectricTestRunner.class)
public class KingActivityTest
{
	@Test
	public void startScreenAsksPermissionsShowsTheAdAndOpensBothScreens()
	{
		daniskaapps_KingActivity activity = Robolectric.setupActivity(daniskaapps_KingActivity.class);
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)));

		// The NativeAd stub posts onAdLoaded to the main looper, so until the looper is drained
		// the container holds no ad view.
		ShadowLooper.idleMainLooper();
		ViewGroup adContainer = activity.findViewById(R.id.native_ad_container);
		// "Ad" is the text of the placeholder TextView that the NativeAdView stub renders, so this
		// shows the rendered ad became the container's first child.
		assertEquals("Ad", ((TextView)adContainer.getChildAt(0)).getText().toString());

		activity.findViewById(R.id.image_start).performClick();
		assertEquals(daniskaapps_MagnifierActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes the intent it returns, so this check sees only what the
		// second click started.
		activity.findViewById(R.id.imageus).performClick();
		assertEquals(How_To.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWhileAdsLoadClosesTheLoadingDialog()
	{
		ActivityController<daniskaapps_KingActivity> controller = Robolectric.buildActivity(daniskaapps_KingActivity.class).create().start().resume();
		// Checked before any looper idling, so no posted ad callback has run yet.
		assertTrue(controller.get().progressDialog.isShowing());
		controller.pause().stop().destroy();
		assertFalse(controller.get().progressDialog.isShowing());
		// Runs anything queued within the next five seconds after destroy; a queued callback that
		// throws on the destroyed activity fails the test.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}
}
