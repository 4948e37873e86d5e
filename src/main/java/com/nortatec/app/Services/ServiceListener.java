/*
 * Handles an incoming broadcast by starting or stopping PrayerNotificationService, chosen by the
 * alarm_notification preference, with extras flagging the alarm as already fired and asking for a
 * reschedule.
 */
package com.nortatec.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ServiceListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing preference reads as true, so the service starts unless the setting was
        // explicitly turned off.
        boolean alarmNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alarm_notification", true);
        Intent anIntent = new Intent(context, PrayerNotificationService.class);
        anIntent.putExtra("isAlreadyFired", true);
        anIntent.putExtra("reschedule", true);
        if(alarmNotification){
            context.startService(anIntent);
        }else{
            context.stopService(anIntent);
        }
    }
}
