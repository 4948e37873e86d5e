/*
 * Tests for the settings screen. Each list preference's summary must show its entry, and changing
 * the calculation method, the distance unit or the language must change what other screens show.
 * settings opens SettingsActivity and returns its preference fragment, and SalatTimesTest and
 * PrayerAlarmsTest reuse it. tidy restores the shared state, the time zone and the default Locale.
 */
package com.nortatec.app;

import android.preference.*;

import com.nortatec.app.Activities.*;
import com.nortatec.app.Libraries.Settings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static com.nortatec.app.SalatTimesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SettingsTest {
    /**
     * Captured when the class loads, so tidy can restore it after the language test changes it.
     */
    static final Locale LOCALE = Locale.getDefault();

    @After
    public void tidy() {
        new SalatTimesTest().tidy();
        Locale.setDefault(LOCALE);
    }

    /**
     * Each call opens a new SettingsActivity, so each lookup works on fresh preferences.
     */
    static PreferenceFragment settings() {
        SettingsActivity s = AppTestSupport.open(SettingsActivity.class, null).get();
        return (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static ListPreference list(String key) {
        return (ListPreference) settings().findPreference(key);
    }

    @Test
    public void summariesShowValues() {
        for (String key : "calculation_method asr_method hijri_adjustment alarm_sound auto_silent_adjustment travel_mode distance_unit language_setting".split(" ")) {
            ListPreference p = list(key);
            for (int i = 0; i < 2; i++) {
                // Checked once for the initial value and again after setting "1", so both the
                // starting summary and an updated one must end with the entry.
                assertTrue(key + ": " + p.getSummary(), p.getSummary().toString().endsWith(" " + p.getEntry()));
                p.setValue("1");
            }
        }
    }

    @Test
    public void calcMethodChangesSalatTimes() {
        pinNight();
        var c = open();
        SalatTimesActivity a = c.get();
        String fajr = text(a, 0, R.id.prayer_time);
        c.pause().stop();
        // Changed while the times screen is stopped, so the new times must come from its restart.
        list("calculation_method").setValue("3");
        c.restart().resume(); // restart() runs onStart too
        assertTrue(AppTestSupport.waitFor(() -> !fajr.equals(text(a, 0, R.id.prayer_time))));
        assertEquals(Settings.locationName + "\nMuslim World League", text(a, -1, R.id.location_method));
    }

    @Test
    public void distanceUnitReloadsNearbyList() {
        AppTestSupport.device(51.5074, -0.1278);
        var h = AppTestSupport.open(HomeActivity.class, null);
        for (String unit : new String[]{"0 mi approx", "1 km approx"}) {
            // The first character is the stored value, and the rest is the suffix expected on the
            // distance, for example "0" followed by " mi approx".
            list("distance_unit").setValue(unit.substring(0, 1));
            // Pausing and resuming home makes it reload the list with the new unit.
            h.pause().resume();
            assertTrue(unit, AppTestSupport.waitFor(() -> ("" + text(h.get(), 0, R.id.mosque_distance)).endsWith(unit.substring(1))));
        }
    }

    @Test
    public void languageRestartsScreen() {
        PreferenceFragment f = settings();
        ((ListPreference) f.findPreference("language_setting")).setValue("3");
        assertEquals("fr", Settings.defaultLanguage);
        assertTrue(f.getActivity().isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
