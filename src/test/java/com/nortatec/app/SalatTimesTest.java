/*
 * Tests for the prayer times screen and the adjustment screen. pinNight sets the default time zone
 * and the coordinates so the local time is 01:xx and every prayer is still ahead. open waits until
 * all six rows have times, and text reads a view either from a list row or from the header. The
 * screens are driven through menus, dialogs and sliders. Each test then checks the shown times,
 * the countdown, the stored preferences and the pending alarms. Other test classes reuse these
 * helpers and tidy.
 */
package com.nortatec.app;

import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.nortatec.app.Activities.*;
import com.nortatec.app.Libraries.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SalatTimesTest {
    /**
     * Captured once when the class loads, so tidy can undo the zone changes that pinNight and
     * other tests make.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void tidy() {
        AppTestSupport.tidy();
        TimeZone.setDefault(ZONE);
    }

    // 01:xx now in a whole-hour zone, at its meridian: all five prayers to come
    static void pinNight() {
        // u = millis / 3600000 % 24 is the UTC hour, and h = (25 - u) % 24 is the offset that
        // makes the local hour 1. For u = 10, h = 15, which is folded to -9, and 10 - 9 = 1. For u
        // = 0, h = 1.
        int h = (int) ((25 - System.currentTimeMillis() / 3600000 % 24) % 24);
        h = h > 12 ? h - 24 : h;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", h)));
        Settings.latitude = 21.4;
        // 15 degrees per hour puts the location on the zone's meridian, so solar noon falls near
        // 12:00 local time.
        Settings.longitude = 15 * h;
        // Writes the same coordinates into PrayerUtil's properties as well as into Settings.
        PrayerUtil.setProperty("latitude", "21.4");
        PrayerUtil.setProperty("longitude", "" + 15 * h);
    }

    static ActivityController<SalatTimesActivity> open() {
        ActivityController<SalatTimesActivity> c = AppTestSupport.open(SalatTimesActivity.class, null);
        // Waits until the menu item exists and row 5 is bound, which means all six times are on
        // screen.
        assertTrue(AppTestSupport.waitFor(() -> c.get().item != null && text(c.get(), 5, R.id.prayer_time) != null));
        return c;
    }

    /**
     * A negative i reads the view from the whole window, which is the header. Otherwise it reads
     * the i-th child of the screen's list, chosen by activity type. It returns null while that row
     * is not laid out yet.
     */
    static String text(android.app.Activity a, int i, int id) {
        View v = a.getWindow().getDecorView();
        v = i < 0 ? v : ((ViewGroup) v.findViewById(a instanceof SalatTimesActivity ? R.id.jamaat_prayers_rv
                : a instanceof HomeActivity ? R.id.mosques_rv : R.id.recyclerview)).getChildAt(i);
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sixTimesCountDownWithNextPrayerLocationMethod() {
        pinNight();
        SalatTimesActivity a = open().get();
        // Only the next prayer counts down; later rows show the placeholder.
        assertEquals("--:--:--", text(a, 1, R.id.remaining_time));
        String left = text(a, 0, R.id.remaining_time);
        // The remaining time must equal Fajr minus the current time, to within 5 seconds.
        assertEquals(LocalTime.parse(Settings.prayerTimes.get(0)).toSecondOfDay() - LocalTime.now().toSecondOfDay(), LocalTime.parse(left).toSecondOfDay(), 5);
        // The HH:mm:ss text has a fixed width, so string order is time order and a smaller value
        // means the count has moved on.
        assertTrue(AppTestSupport.waitFor(() -> text(a, 0, R.id.remaining_time).compareTo(left) < 0));
        assertEquals("Next Prayer Fajr", text(a, -1, R.id.prayer_name));
        assertEquals(text(a, 0, R.id.prayer_time), text(a, -1, R.id.prayer_time));
        assertEquals(Settings.locationName + "\nISNA (North America)", text(a, -1, R.id.location_method));
    }

    @Test
    public void countdownOnReturnCountsFromNowNotFromOpening() {
        pinNight();
        ActivityController<SalatTimesActivity> c = open();
        c.pause().stop();
        // Keeps the screen stopped for 8 seconds, so a countdown resumed from its opening value
        // would be off by about that much.
        long back = System.currentTimeMillis() + 8000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > back);
        SalatTimesActivity a = c.restart().resume().get();
        int fajr = LocalTime.parse(Settings.prayerTimes.get(0)).toSecondOfDay();
        assertTrue(AppTestSupport.waitFor(() -> Math.abs(fajr - LocalTime.now().toSecondOfDay()
                - LocalTime.parse(text(a, 0, R.id.remaining_time)).toSecondOfDay()) <= 3));
    }

    @Test
    public void halfHourZoneKeepsItsHalfHour() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Settings.latitude = 21.4;
        Settings.longitude = 82.5;
        SalatTimesActivity a = open().get();
        PrayTime p = new PrayTime();
        p.setCalcMethod(Settings.calcMethod);
        p.setAsrJuristic(Settings.asrMethod);
        // The 5.5 offset matches Kolkata's half-hour zone. Dropping entry 4 leaves the six times
        // that the rows show.
        List<String> t = p.getPrayerTimes(Calendar.getInstance(), 21.4, 82.5, 5.5);
        t.remove(4);
        for (int i = 0; i < 6; i++) {
            assertEquals(PrayerUtil.formatetime(t.get(i)), text(a, i, R.id.prayer_time));
        }
    }

    @Test
    public void bellPicksSoundOrTurnsOffAndIconFollows() {
        pinNight();
        SalatTimesActivity a = open().get();
        shadowOf(a).clickMenuItem(R.id.salat_prefrence_set);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(R.drawable.athan_sound_white, shadowOf(a.item.getIcon()).getCreatedFromResId());
        // Button -2 is the dialog's negative button and expects alarms off: no alarms and an icon
        // alpha of 100. Button -1 is the positive button and expects alarms on: six alarms and a
        // different alpha.
        for (int button = -2, on = 0; button < 0; button++, on = 1) {
            shadowOf(a).clickMenuItem(R.id.salat_prefrence_set);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            AppTestSupport.waitFor(() -> true);
            assertEquals(on == 1, Settings.alarm_notification);
            assertEquals(on == 1, a.item.getIcon().getAlpha() != 100);
            assertEquals(on * 6, PrayerAlarmsTest.alarms().size());
        }
    }

    @Test
    public void rowRebindKeepsTheOtherPrayersAdjustment() {
        pinNight();
        open(); // the times the alarms are set from
        var a = AppTestSupport.open(AdjustNamazTimeActivity.class, null).get();
        android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.recyclerview);
        assertTrue(AppTestSupport.waitFor(() -> rv.getChildCount() == 5));
        var prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(a);
        prefs.edit().putInt("fajrAdjustment", 25).putInt("asrAdjustment", 40).commit();
        // Rebinds the first row's holder at position 2. Neither stored adjustment may be
        // overwritten, so both 25 and 40 must survive.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(rv.getChildAt(0)), 2);
        assertEquals(25 + "|" + 40, prefs.getInt("fajrAdjustment", 0) + "|" + prefs.getInt("asrAdjustment", 0));
    }

    @Test
    public void adjustCheckboxSliderMovesPrayerResetZeroes() {
        pinNight();
        open();
        // The expected Asr text is taken before any change: row 3's time plus the 7 minutes set
        // below.
        String asr = PrayerUtil.formatetime(LocalTime.parse(Settings.prayerTimes.get(3)).plusMinutes(7).toString());
        var a = AppTestSupport.open(AdjustNamazTimeActivity.class, null).get();
        ViewGroup rv = a.findViewById(R.id.recyclerview);
        // The sliders stay disabled until the checkbox is ticked.
        assertTrue(AppTestSupport.waitFor(() -> rv.getChildCount() == 5 && !rv.getChildAt(2).findViewById(R.id.mseek_Bar).isEnabled()));
        a.findViewById(R.id.checked).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rv.getChildAt(2).findViewById(R.id.mseek_Bar).isEnabled()));
        ((SeekBar) rv.getChildAt(2).findViewById(R.id.mseek_Bar)).setProgress(37);
        assertEquals("7 Min", text(a, 2, R.id.min_count));
        // Reopening the times screen must show Asr moved by the adjustment.
        assertEquals(asr, text(open().get(), 3, R.id.prayer_time));
        shadowOf(a).clickMenuItem(R.id.reset_adjust_namaz_time);
        assertTrue(AppTestSupport.waitFor(() -> text(a, 2, R.id.min_count).equals("0 Min")));
        for (int i = 0; i < 5; i++) {
            assertEquals(30, ((SeekBar) rv.getChildAt(i).findViewById(R.id.mseek_Bar)).getProgress());
        }
    }
}
