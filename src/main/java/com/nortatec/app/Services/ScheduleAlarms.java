/*
 * Re-schedules the day's prayer alarms on any broadcast it receives, without reading the intent.
 */
package com.nortatec.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleAlarms extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrayerNotificationService.rescheduleAlarms();
    }
}
