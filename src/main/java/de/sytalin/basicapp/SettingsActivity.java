package de.sytalin.basicapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.iww.goz.R;
import de.sytalin.basicapp.services.CheckForUpdateService;

/**
 * Info screen: the versions of the app and of its core and content packages, and a manual update
 * check.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "1" is the version that RequestTask assumes for a package never updated.
        for (String key : new String[]{"version_package", "version_core", "version_content"}) {
            findPreference(key).setSummary(sharedPrefs.getString(key, "1"));
        }

        findPreference("check_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent serviceIntent = new Intent(getApplicationContext(), CheckForUpdateService.class);
                // A manual check also reports that there is no update.
                serviceIntent.putExtra("show_result_for_no_update", true);
                getApplicationContext().startService(serviceIntent);
                // MainActivity shows the answer, so the info screen makes way for it.
                finish();
                return true;
            }
        });
    }
}
