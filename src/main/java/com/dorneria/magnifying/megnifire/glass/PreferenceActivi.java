package com.dorneria.magnifying.megnifire.glass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class PreferenceActivi extends PreferenceActivity
{
	static PreferenceActivi instance;
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Static reference to the most recently created instance, cleared again on destroy.
        instance = this;
        
        addPreferencesFromResource(R.xml.mag_preference);

        // The keys must match the XML; findPreference returns null for a key that is not there.
        Preference galleryPref = findPreference("key_open_gallery");
        galleryPref.setOnPreferenceClickListener(new GalleryClickListener());

        Preference policyPref = findPreference("key_view_privacy_policy");
        policyPref.setOnPreferenceClickListener(new PrivacyPolicyClickListener());
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
    
    final class GalleryClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public final boolean onPreferenceClick(Preference preference) 
        {
            try
            {
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_VIEW);
                galleryIntent.setType("image/*");
                PreferenceActivi.this.startActivity(galleryIntent);
            }
            catch( Exception exception )
            {
            }
            
            // Returning true marks the click as handled, whether or not an app was started.
            return true;
        }
    }

    final class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            String url = "https://policy.example/p/blog-page.html";
            if( !url.startsWith("http://") && !url.startsWith("https://") )
            	url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PreferenceActivi.this.startActivity(browserIntent);
            return true;
        }
    }

}
