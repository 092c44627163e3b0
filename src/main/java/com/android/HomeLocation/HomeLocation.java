/*
 * Shows one checkbox preference that controls the system setting display_home_location, stored as
 * 1 for on and 0 for off. onCreate loads the checkbox from that setting, treating a missing value
 * as on, and registers the activity as listener so that each toggle is written back through
 * handleDisplayHomeLocationChange.
 */
package com.android.HomeLocation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

public class HomeLocation extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    private CheckBoxPreference settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.home_location);
        settings = (CheckBoxPreference) findPreference("settings");

        // The setting is stored as an int: 1 means on, 0 means off
        final boolean displayOn = Settings.System.getInt(
                getContentResolver(),
                "display_home_location", 1) == 1;
        settings.setChecked(displayOn);
        settings.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        if (preference == settings) {
            handleDisplayHomeLocationChange(preference, objValue);
        }
        // Returning true lets every change be saved to the preference, whichever preference sent
        // it.
        return true;
    }

    private void handleDisplayHomeLocationChange(Preference preference,
            Object objValue) {
        // A CheckBoxPreference passes its new state as a Boolean, so toString gives "true" or
        // "false", and true is stored as 1.
        final boolean value = Boolean.parseBoolean(objValue.toString());
        Settings.System.putInt(getContentResolver(),
                "display_home_location", value ? 1 : 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
