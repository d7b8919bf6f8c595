package com.dorneria.magnifying.megnifire.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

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

		ShadowLooper.idleMainLooper();
		ViewGroup adContainer = activity.findViewById(R.id.native_ad_container);
		assertEquals("Ad", ((TextView)adContainer.getChildAt(0)).getText().toString());

		activity.findViewById(R.id.image_start).performClick();
		assertEquals(daniskaapps_MagnifierActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.imageus).performClick();
		assertEquals(How_To.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
