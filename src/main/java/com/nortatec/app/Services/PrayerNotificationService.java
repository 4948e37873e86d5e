/*
 * Recomputes today's prayer times from the stored coordinates and re-schedules the day's alarms.
 * This runs when the service is started with a true "reschedule" extra or when rescheduleAlarms is
 * called directly. The service stops itself after each start and asks not to be restarted.
 */
package com.nortatec.app.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;

import java.util.Calendar;
import java.util.TimeZone;

public class PrayerNotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("reschedule", false)) {
            rescheduleAlarms();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    // today's times from the stored location, then the day's alarms
    public static void rescheduleAlarms() {
        String latitude = PrayerUtil.getProperty("latitude", "");
        String longitude = PrayerUtil.getProperty("longitude", "");
        // With no stored location yet, the times and alarms stay as they are.
        if (latitude.equals("") || longitude.equals("")) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // Takes fractional hours from the zone's current offset, daylight saving included, so a
        // half-hour zone such as Asia/Kolkata passes 5.5.
        double timezone = TimeZone.getDefault().getOffset(cal.getTimeInMillis()) / (1000.0 * 60 * 60);
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(Settings.calcMethod);
        prayTime.setAsrJuristic(Settings.asrMethod);
        Settings.prayerTimes = prayTime.getPrayerTimes(cal, Double.parseDouble(latitude), Double.parseDouble(longitude), timezone);
        Settings.prayerTimes.remove(4); // Sunset, so the screens reading prayerTimes keep their 6 times
        Settings.cancelAlarms();
        Settings.scheduleAlarm();
    }
}
