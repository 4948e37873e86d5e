/*
 * Posts the notification for a prayer when its alarm fires. The intent's "H:M" time is zero-padded
 * and shown as 12-hour text. The per-prayer sound setting picks the channel, ringtone, icon and
 * channel label. Every alarm uses notification id 0, so each one replaces the last. newBuilder is
 * shared with push notices.
 */
package com.nortatec.app.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String[] channelIds = {"prayer_beep", "prayer_athan", "prayer_silent"};

    @Override
    public void onReceive(Context context, Intent intent) {
        String prayerName = intent.getStringExtra("prayername");
        // Padding turns "5:7" into "05:07" before formatetime, which gives "5:07 AM". A missing
        // extra or a non-numeric part throws here.
        String[] time = intent.getStringExtra("prayertime").split(":");
        String prayerTime = PrayerUtil.formatetime(String.format(Locale.US, "%02d:%02d",
                Integer.parseInt(time[0]), Integer.parseInt(time[1])));
        int sound = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(prayerName.toLowerCase(Locale.US) + "_notification", 0);
        // Setting 0 uses the default notification tone, 1 the default alarm tone and 2 no sound.
        // The same value indexes channelIds, the icon array and the sound-name array, so it must
        // stay between 0 and 2.
        Uri soundUri = sound == 2 ? null : RingtoneManager.getDefaultUri(
                sound == 0 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM);
        String channelName = context.getString(R.string.notification_channel_prayer) + " ("
                + context.getResources().getStringArray(R.array.alarm_sound_names)[sound] + ")";

        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.putExtra("notification", "salat");
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Settings.is_read_notification = false;

        NotificationCompat.Builder builder = newBuilder(context, channelIds[sound], channelName, soundUri)
                .setSmallIcon(Settings.iconArray[sound])
                .setContentTitle(prayerName)
                .setContentText(prayerTime)
                .setContentIntent(PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }

    static NotificationCompat.Builder newBuilder(Context context, String channelId, String channelName, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel is created, the app cannot change its sound, which is why each sound
            // setting has its own channel id. Recreating an existing id keeps its original sound.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Auto-cancel removes the notification when it is tapped. setSound still matters below
        // Android 8, where channels do not exist.
        return new NotificationCompat.Builder(context, channelId).setSound(sound).setAutoCancel(true);
    }
}
