/*
 * Tests for prayer alarm scheduling. Each test sets alarms by toggling the preference, by sending
 * the boot broadcast or by calling Settings directly, then reads the pending alarms and their
 * saved Intents from the shadow AlarmManager. One test fires an alarm and checks the notification
 * that results. Every test calls pinNight first, so all prayers of the day still lie ahead. tidy
 * reuses SalatTimesTest's cleanup to restore shared settings and the default time zone.
 */
package com.nortatec.app;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.preference.*;

import com.nortatec.app.Activities.*;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Services.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.*;

import static com.nortatec.app.SalatTimesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class PrayerAlarmsTest {

    @After
    public void tidy() {
        new SalatTimesTest().tidy();
    }

    static AlarmManager manager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Lists the alarms still pending, in the order they were set. Cancelling or firing an alarm
     * changes the indexes of the alarms after it.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(manager()).getScheduledAlarms();
    }

    /**
     * The index counts into the current pending list, not into the order alarms were first
     * created.
     */
    static Intent intent(int alarm) {
        return shadowOf(alarms().get(alarm).operation).getSavedIntent();
    }

    @Test
    public void alarmsForPrayersToComeAndNotificationWhenOneFires() {
        pinNight();
        SalatTimesActivity a = open().get();
        CheckBoxPreference on = (CheckBoxPreference) SettingsTest.settings().findPreference("alarm_notification");
        // Clearing the box and then ticking it makes turning it on a real change, so scheduling
        // runs even when the stored value was already true.
        on.setChecked(false);
        on.setChecked(true);
        // Five prayer alarms plus one more; the boot test treats that sixth alarm, at index 5, as
        // the daily reschedule.
        assertEquals(6, alarms().size());
        for (int i = 0; i < 5; i++) {
            // Alarm i matches row i, except that row 1 has no alarm. Alarm 0 maps to row 0, alarm
            // 1 to row 2, and alarm 4 to row 5. The format gives a form such as "5:07 PM".
            assertEquals(text(a, i + (i > 0 ? 1 : 0), R.id.prayer_time), String.format("%tl:%<tM %<Tp", alarms().get(i).triggerAtTime));
        }
        // This value selects the silent channel checked below. It is written before the alarm
        // fires, so the receiver reads it at fire time.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("isha_notification", 2).commit();
        // Isha: under Robolectric all share the Intent cancelAlarms passed (last extras)
        shadowOf(manager()).fireAlarm(alarms().get(4));
        // Runs the queued broadcast so the receiver posts its notification before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Isha", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text(a, 5, R.id.prayer_time), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("prayer_silent", n.getChannelId());
        Intent home = shadowOf(n.contentIntent).getSavedIntent();
        // Both the target class and the extra are joined into one string, so a failure shows both
        // values together.
        assertEquals(HomeActivity.class.getName() + " salat", home.getComponent().getClassName() + " " + home.getStringExtra("notification"));
    }

    @Test
    public void bootAndDailyBroadcastScheduleAgain() {
        pinNight();
        var app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The boot receiver starts the service. Running that service must schedule the alarms and
        // then stop itself.
        assertTrue(shadowOf(Robolectric.buildService(PrayerNotificationService.class, started).create().startCommand(0, 1).get()).isStoppedBySelf());
        assertEquals(6, alarms().size());
        var daily = alarms().get(5);
        for (int i = 0; i < 5; i++) {
            // Always cancels index 0 because the list shrinks after each cancel. Five passes
            // remove the prayer alarms and leave only the daily alarm.
            manager().cancel(alarms().get(0).operation);
        }
        // Firing the daily alarm must set all six alarms again.
        shadowOf(manager()).fireAlarm(daily);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, alarms().size());
        Settings.cancelAlarms();
        assertEquals(0, alarms().size());
    }

    @Test
    public void scheduleSkipsSunsetAndPastPrayers() {
        pinNight();
        // At the pinned 01:xx hour, 00:30 is already past. The second slot is never alarmed, and
        // 17:55 sits in the sunset slot. That leaves four alarms. Minutes are stored unpadded, so
        // 12:00 becomes "12:0".
        Settings.prayerTimes = new ArrayList<>(Arrays.asList("00:30", "05:30", "12:00", "15:30", "17:55", "18:00", "19:45"));
        Settings.scheduleAlarm();
        String set = "";
        for (int i = 0; i < 4; i++) {
            set += intent(i).getStringExtra("prayername") + " " + intent(i).getStringExtra("prayertime") + ",";
        }
        assertEquals("Dhuhr 12:0,Asr 15:30,Maghrib 18:0,Isha 19:45,", set);
    }
}
