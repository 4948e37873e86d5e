/*
 * At process start, records the application context for static use and loads every setting from
 * the default shared preferences into Settings. It then restores the last saved location through
 * PrayerUtil, refreshes the user session and makes sure a device id exists. List preferences are
 * stored as index strings, so each one is parsed to an int.
 */
package com.nortatec.app.Libraries;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nortatec.app.R;

import java.util.UUID;

public class MyApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        UserSession.context = appContext;

        // Same keys and types as SettingsFragment: list values are index strings.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Settings.calcMethod = Integer.parseInt(pref.getString("calculation_method", "2"));
        Settings.asrMethod = Integer.parseInt(pref.getString("asr_method", "0"));
        Settings.hijriCorrection = Integer.parseInt(pref.getString("hijri_adjustment", "0"));
        Settings.alarm_notification = pref.getBoolean("alarm_notification", true);
        Settings.alarm_sound = Integer.parseInt(pref.getString("alarm_sound", "0"));
        Settings.travel_mode = Integer.parseInt(pref.getString("travel_mode", "0"));
        Settings.distance_unit = Integer.parseInt(pref.getString("distance_unit", "0"));
        Settings.isAutoSilent = pref.getBoolean("auto_silent", false);
        Settings.autoSilentAdjustment = Integer.parseInt(pref.getString("auto_silent_adjustment", "2"));
        // The stored language index selects a short key from select_language_short_key, and index
        // 6 is used when nothing is stored.
        Settings.defaultLanguage = getResources().getStringArray(R.array.select_language_short_key)
                [Integer.parseInt(pref.getString("language_setting", "6"))];

        // Last known place; the old position is where its name was looked up.
        Settings.latitude = Settings.oldlatitude = Double.parseDouble(PrayerUtil.getProperty("latitude", "0"));
        // Until a location has been saved, both coordinates read as 0.
        Settings.longitude = Settings.oldlongitude = Double.parseDouble(PrayerUtil.getProperty("longitude", "0"));
        Settings.locationName = PrayerUtil.getProperty("locationName", "");
        Settings.country = PrayerUtil.getProperty("country", "");

        UserSession.updateUserSession();

        String deviceId = PrayerUtil.getProperty("deviceId", "");
        // The id is generated only once. The first launch saves a random UUID and later launches
        // read it back, so the id stays the same across restarts.
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            PrayerUtil.setProperty("deviceId", deviceId);
        }
        Settings.deviceId = deviceId;
    }
}
