/*
 * Collects static helpers for screens and services: toggling a loading view on a live activity's
 * UI thread, turning 24-hour times into 12-hour text, keeping string settings in one private
 * preferences file, and computing the Kaaba direction and whole-day spans. getProperty and
 * setProperty reach that file through properties(), so the application context or the session
 * context must be set before either is called.
 */
package com.nortatec.app.Libraries;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PrayerUtil {

    public static final String PREFS_NAME = "PrayerUtilProps";
    private static final double KAABA_LAT = 21.42252, KAABA_LNG = 39.82621;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    // "year", "month" and "date" of the day picked in the Islamic calendar
    public static Map<String, Integer> selectedDate = new HashMap<>();

    public static void showLoader(RelativeLayout loader, WeakReference<Activity> ref) {
        setVisibility(loader, ref, View.VISIBLE);
    }

    public static void hideLoader(RelativeLayout loader, WeakReference<Activity> ref) {
        setVisibility(loader, ref, View.GONE);
    }

    /**
     * The activity is held weakly, so a call after the screen has closed, or while it is
     * finishing, does nothing; posting through runOnUiThread lets callers on background threads
     * use it.
     */
    private static void setVisibility(final View loader, WeakReference<Activity> ref, final int visibility) {
        Activity activity = ref.get();
        if (loader == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(visibility);
            }
        });
    }

    // "HH:mm" or "HH:mm:ss" to "h:mm AM/PM"; anything else ("--:--") is returned as given.
    public static String formatetime(String time) {
        // Seconds are ignored, so "14:05:30" gives "2:05 PM". Text without a colon, a non-numeric
        // part or null input throws inside the try and comes back unchanged.
        try {
            String[] parts = time.trim().split(":");
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
                return time;
            }
            // Hours 0 and 12 both print as 12, so "00:05" becomes "12:05 AM" and "12:00" becomes
            // "12:00 PM".
            return String.format(Locale.US, "%d:%02d %s", hours % 12 == 0 ? 12 : hours % 12, minutes, hours < 12 ? "AM" : "PM");
        } catch (RuntimeException e) {
            return time;
        }
    }

    private static SharedPreferences properties() {
        Context context = MyApplication.getAppContext() != null ? MyApplication.getAppContext() : UserSession.context;
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getProperty(String key, String defaultValue) {
        return properties().getString(key, defaultValue);
    }

    public static void setProperty(String key, String value) {
        properties().edit().putString(key, value).apply();
    }

    // Compass bearing to the Kaaba, negated (counter-clockwise degrees from north).
    public static double getDirection(double lat, double lng) {
        double phi = Math.toRadians(lat), kaabaPhi = Math.toRadians(KAABA_LAT);
        double dLng = Math.toRadians(KAABA_LNG - lng);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(kaabaPhi),
                Math.cos(phi) * Math.sin(kaabaPhi) - Math.sin(phi) * Math.cos(kaabaPhi) * Math.cos(dLng)));
        // On the same longitude, a point south of the Kaaba gives 0 (due north), and a point north
        // of it gives an atan2 of 180, returned as -180.
        return -bearing;
    }

    // Whole days elapsed from fromMs to toMs.
    public static long daysBetween(long fromMs, long toMs) {
        // Integer division truncates toward zero: 36 hours gives 1, and -36 hours gives -1.
        return (toMs - fromMs) / DAY_MS;
    }
}
