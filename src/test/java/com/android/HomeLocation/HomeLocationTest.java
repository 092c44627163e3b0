/*
 * Opens the settings activity under Robolectric and checks that its "settings" checkbox mirrors
 * the display_home_location system setting. The setting is read when the activity opens and
 * written on each click.
 */
package com.android.HomeLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {
    private static final String KEY = "display_home_location";

    private HomeLocation activity;

    private CheckBoxPreference open() {
        activity = Robolectric.setupActivity(HomeLocation.class);
        return (CheckBoxPreference) activity.findPreference("settings");
    }

    /**
     * Reads the stored value, answering -1 when the key was never written, so a result of 0 or 1
     * proves a click wrote it.
     */
    private int stored() {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), KEY, -1);
    }

    @Test
    public void checkboxStartsFromTheStoredSettingWithUnsetAsOn() {
        // Nothing is stored yet, so the checkbox starts ticked; after 0 is stored, a freshly
        // opened activity shows it unticked.
        assertTrue(open().isChecked());
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), KEY, 0);
        assertFalse(open().isChecked());
    }

    @Test
    public void untickingAndTickingStoreZeroAndOne() {
        CheckBoxPreference settings = open();
        settings.performClick(activity.getPreferenceScreen());
        assertFalse(settings.isChecked());
        assertEquals(0, stored());
        settings.performClick(activity.getPreferenceScreen());
        assertEquals(1, stored());
    }
}
