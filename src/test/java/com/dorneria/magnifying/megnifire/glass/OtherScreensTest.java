/*
 * Two Robolectric tests of the secondary screens. How_To is checked by walking down from its
 * content root to the first text view. PreferenceActivi is checked for its entry count, and the
 * click listeners of two of its entries are called directly so the intents they start can be read
 * back from the activity's shadow.
 */
package com.dorneria.magnifying.megnifire.glass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest
{
	@Test
	public void howToShowsItsText()
	{
		How_To activity = Robolectric.setupActivity(How_To.class);
		// The content root's first child must be a ViewGroup whose own first child is the text
		// view; changing that nesting breaks these casts.
		ViewGroup scroll = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView)scroll.getChildAt(0);
		assertEquals(activity.getString(R.string.how_to_text), text.getText().toString());
	}

	@Test
	public void settingsListFourEntriesAndOpenGalleryAndPolicy()
	{
		PreferenceActivi activity = Robolectric.setupActivity(PreferenceActivi.class);
		assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());

		Preference gallery = activity.findPreference("key_open_gallery");
		// Calling the listener directly skips the list view, so only what the listener does is
		// tested.
		gallery.getOnPreferenceClickListener().onPreferenceClick(gallery);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The gallery is opened by MIME type alone; no data URI is checked.
		assertEquals("image/*", intent.getType());

		Preference policy = activity.findPreference("key_view_privacy_policy");
		policy.getOnPreferenceClickListener().onPreferenceClick(policy);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://policy.example/p/blog-page.html", intent.getDataString());
	}
}
