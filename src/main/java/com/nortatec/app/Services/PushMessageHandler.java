/*
 * Handles a push notice. It stores the notice as an unread row in the notification table, raises
 * the unread counter and broadcasts "new_notification". It then makes the notice's mosque the only
 * selected mosque and shows a notification that opens the home screen with every message field as
 * an extra. The inserted row id serves as both the PendingIntent request code and the notification
 * id, so each notice keeps its own entry and tap target.
 */
package com.nortatec.app.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.ArrayList;

public class PushMessageHandler extends GcmListenerService {

    private static final String[] messageKeys = {"notice_type", "notice_id", "notice_title", "notice_desc",
            "google_mosque_id", "lat", "lng", "notice", "first_name", "last_name"};

    @Override
    public void onMessageReceived(String from, Bundle data) {
        ContentValues values = new ContentValues();
        Intent intent = new Intent(this, HomeActivity.class);
        for (String key : messageKeys) {
            // A missing key stores a null value and a null extra.
            values.put(key, data.getString(key));
            intent.putExtra(key, data.getString(key));
        }
        values.put("notice_isRead", 0);
        SQLiteDatabase db = new DbHelper(getApplicationContext()).getWritableDatabase();
        // insert returns -1 on failure, so failed inserts share request code and notification id
        // -1.
        int rowId = (int) db.insert("notification", null, values);
        db.close();

        Settings.notificationCounter++;
        sendBroadcast(new Intent("new_notification"));

        // a new list: selectedMosquesList may be the nearby or favourite list itself
        Settings.selectedMosquesList = new ArrayList<>();
        // parseDouble throws on a missing or non-numeric lat or lng, by which point the row is
        // stored and the broadcast sent.
        Settings.selectedMosquesList.add(new Mosque(data.getString("notice_id"), data.getString("notice_title"),
                data.getString("notice_desc"), Double.parseDouble(data.getString("lat")),
                Double.parseDouble(data.getString("lng")), data.getString("google_mosque_id")));
        Settings.selectedMosquePosition = 0;
        Settings.is_read_notification = false;

        // Uses the same "notification" extra that AlarmReceiver sets to "salat", here carrying the
        // notice type.
        intent.putExtra("notification", data.getString("notice_type"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = AlarmReceiver.newBuilder(this, "notices",
                getString(R.string.notification_channel_notices),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.beep_sound_white)
                .setContentTitle(data.getString("notice_title"))
                .setContentText(data.getString("first_name") + " " + data.getString("last_name") + ": " + data.getString("notice"))
                .setContentIntent(PendingIntent.getActivity(this, rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(rowId, builder.build());
    }
}
