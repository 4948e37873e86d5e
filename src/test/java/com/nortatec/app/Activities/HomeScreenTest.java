/*
 * Runs the home screen under Robolectric with device coordinates set through AppTestSupport. The
 * tests check what the tabs, ticker and Hijri date show online and offline, which requests and
 * settings a load produces, drawer navigation, and PrayTime's accuracy, adjustments and names.
 * Each test opens HomeActivity with open(), polls AppTestSupport.waitFor until asynchronous loads
 * show up, and reads views through small helpers; tearDown calls AppTestSupport.tidy after each
 * test. Tests change static Settings fields and Server.client, and restore the client and the
 * default time zone themselves.
 */
package com.nortatec.app.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.TextView;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.loopj.android.http.*;
import com.nortatec.app.AppTestSupport;
import com.nortatec.app.Fragments.MosquesFragment;
import com.nortatec.app.Libraries.*;
import com.nortatec.app.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.*;
import java.time.LocalTime;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeScreenTest {

    /**
     * Central London, used by most tests and by today().
     */
    private static final double LAT = 51.5074, LNG = -0.1278;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @After
    public void tearDown() {
        AppTestSupport.tidy();
    }

    private void open(double lat, double lng) {
        AppTestSupport.device(lat, lng);
        controller = AppTestSupport.open(HomeActivity.class, null);
        home = controller.get();
    }

    /**
     * index is the fragment's place in the manager's list; the tests use 0 for the nearby tab and
     * 1 for favourites.
     */
    private View tab(int index, int id) {
        return home.getSupportFragmentManager().getFragments().get(index).getView().findViewById(id);
    }

    /**
     * Calls the fragment's onRefresh directly, as a finished swipe would, without any gesture.
     */
    private void pull(int index) {
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().getFragments().get(index)).onRefresh();
    }

    /**
     * Returns one string per laid-out row, with "" where the view is hidden, so columns from the
     * same list line up by row and can be concatenated.
     */
    private static List<String> col(View list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            TextView t = ((ViewGroup) list).getChildAt(i).findViewById(id);
            texts.add(t.isShown() ? t.getText().toString() : "");
        }
        return texts;
    }

    /**
     * Needs "HH:mm" or "HH:mm:ss": "14:05" gives 50700.
     */
    private static int secs(String time) {
        return LocalTime.parse(time).toSecondOfDay();
    }

    /**
     * Reads the leading number of a distance such as "1.2 mi approx".
     */
    private static double num(String text) {
        return Double.parseDouble(text.split(" ")[0]);
    }

    // today's six times in London, MWL
    private static List<String> today(Calendar now) {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(3);
        // getOffset gives int milliseconds, so this int division yields whole hours (3600000 gives
        // 1).
        List<String> times = prayTime.getPrayerTimes(now, LAT, LNG, TimeZone.getDefault().getOffset(now.getTimeInMillis()) / 3600000);
        // Drops index 4 as rescheduleAlarms does, leaving six times.
        times.remove(4);
        return times;
    }

    @Test
    public void homeShowsCountdownToNextPrayerAndHijriDate() {
        Settings.calcMethod = 3;
        // The size check at the end then shows that the load replaces the list rather than
        // appending to it.
        Settings.prayerTimeStamps.add(0); // left by an earlier load
        open(LAT, LNG);
        TextView ticker = home.findViewById(R.id.ticker_text);
        // Eight characters means the ticker shows a full "HH:mm:ss" countdown.
        assertTrue(AppTestSupport.waitFor(() -> "United Kingdom".equals(Settings.country) && ticker.length() == 8));
        AppTestSupport.settle();
        Calendar now = Calendar.getInstance();
        // The second of the day at which the countdown runs out; it can pass 86400 when counting
        // past midnight.
        int end = LocalTime.now().toSecondOfDay() + secs(ticker.getText().toString());
        List<String> t = today(now), n = new PrayTime().getTimeNames(now);
        String label = ((TextView) home.findViewById(R.id.next_prayer)).getText().toString();
        // The label's last word must be one of today's names.
        assertTrue(label, n.contains(label.substring(label.lastIndexOf(' ') + 1)));
        // to a time, midnight, or for Asr..Isha 30% of the gap before it
        boolean found = Math.abs(end - 86400) <= 3;
        for (int j = 0, at; j < 6; j++) {
            at = secs(t.get(j));
            // Allows three seconds of slack. For example, Dhuhr at 12:09 and Asr at 15:27 are
            // 11880 s apart, so besides 15:27 an end at 15:27 minus 3564 s, which is 14:27:36,
            // also passes.
            found |= Math.abs(end - at) <= 3 || j > 2 && Math.abs(end - at + 0.3 * (at - secs(t.get(j - 1)))) <= 3;
        }
        assertTrue(t + "" + ticker.getText(), found);
        assertEquals(6, Settings.prayerTimeStamps.size());
        UmmalquraCalendar hijri = new UmmalquraCalendar();
        // Expects "month day, year AH" from UmmalquraCalendar's today.
        assertEquals(hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + hijri.get(Calendar.DATE) + ", "
                + hijri.get(Calendar.YEAR) + " AH", ((TextView) home.findViewById(R.id.hijri_date_text)).getText().toString());
    }

    @Test
    public void newPushTokenIsSentToServerOverHttps() {
        AsyncHttpClient real = Server.client;
        List<String> posts = new ArrayList<>();
        // Wraps the real client: posts are recorded and then forwarded, and gets are forwarded
        // unchanged, so the app still reaches the server.
        Server.client = new AsyncHttpClient() { // notes each post, sends it by the app's client
            @Override
            public RequestHandle post(Context c, String url, RequestParams p, ResponseHandlerInterface h) {
                posts.add(url + " " + p);
                return real.post(c, url, p, h);
            }

            @Override
            public RequestHandle get(Context c, String url, RequestParams p, ResponseHandlerInterface h) {
                return real.get(c, url, p, h);
            }
        };
        try {
            open(LAT, LNG);
            assertTrue(AppTestSupport.waitFor(() -> posts.toString().contains("update_device_token")));
            String sent = posts.stream().filter(s -> s.contains("update_device_token")).findFirst().get();
            // The recorded text is the URL followed by the parameters, so this checks the scheme
            // and that device_id carries Settings.deviceToken.
            assertTrue(sent, sent.startsWith("https://") && sent.contains("device_id=" + Settings.deviceToken));
        } finally {
            // Restoring keeps the recording client out of later tests.
            Server.client = real;
        }
    }

    @Test
    public void halfHourZoneKeepsItsHalfHour() {
        TimeZone zone = TimeZone.getDefault();
        // An offset of 5.5 hours; the wait below only ends if the stored times match ones computed
        // with that half hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            open(28.6139, 77.209);
            PrayTime p = new PrayTime();
            assertTrue(AppTestSupport.waitFor(() -> {
                p.setCalcMethod(Settings.calcMethod);
                p.setAsrJuristic(Settings.asrMethod);
                List<String> t = p.getPrayerTimes(Calendar.getInstance(), 28.6139, 77.209, 5.5);
                t.remove(4);
                return t.equals(Settings.prayerTimes);
            }));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void firstRunChoosesMethodByCountryAndShowsSettings() {
        // Coordinates in Pakistan: the first run should store method "0" and show its name in a
        // dialog.
        open(31.5204, 74.3587);
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Pakistan 0", Settings.country + " " + PreferenceManager.getDefaultSharedPreferences(home).getString("calculation_method", ""));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains(home.getResources().getStringArray(R.array.calc_method_names)[0]));
        // Each "country:method" pair sets the country and recomputes the method; the empty country
        // at the end expects the default 3.
        for (String pair : "United States:2,Saudi Arabia:4,Malaysia:5,Iran:6,United Kingdom:3,:3".split(",")) {
            Settings.country = pair.split(":")[0];
            home.setCalcMethods();
            assertEquals(pair, pair.split(":")[1], "" + Settings.calcMethod);
        }
    }

    @Test
    public void nearbyListsMosquesNearestFirstInMilesOrKm() {
        // Cleared so the wait below sees this run's results and not a previous test's.
        Settings.mosquesList.clear();
        open(LAT, LNG);
        View list = tab(0, R.id.mosques_rv);
        assertTrue(AppTestSupport.waitFor(() -> col(list, R.id.mosque_distance).toString().contains("mi approx")));
        assertEquals("Holborn Prayer Hall", col(list, R.id.mosque_name).get(0));
        List<String> miles = col(list, R.id.mosque_distance), times = col(list, R.id.prayer_time), marks = col(list, R.id.suggest_btn);
        for (int i = 0; i < miles.size(); i++) { // the time, else suggest mark
            String jamaat = Settings.mosquesList.get(i).prayerTime;
            // Each row shows either the formatted jamaat time or the suggest label, so the two
            // columns joined equal the expected text.
            assertEquals(jamaat.isEmpty() ? home.getString(R.string.la_suggest_time) : PrayerUtil.formatetime(jamaat), times.get(i) + marks.get(i));
            // Distances must not decrease down the list.
            assertTrue(i == 0 || num(miles.get(i)) >= num(miles.get(i - 1)));
        }

        Settings.distance_unit = 1;
        // Pause and resume are expected to redraw the list in the new unit, so 1.0 mi should then
        // show about 1.61 km.
        controller.pause().resume();
        assertTrue(AppTestSupport.waitFor(() -> col(list, R.id.mosque_distance).toString().contains("km approx")));
        assertEquals(num(miles.get(0)) / 0.621371, num(col(list, R.id.mosque_distance).get(0)), 0.1);
        Settings.distance_unit = 0;
        // Back in miles, a pull to refresh must show the first row's original text again.
        pull(0);
        assertTrue(AppTestSupport.waitFor(() -> col(list, R.id.mosque_distance).get(0).equals(miles.get(0))));
        ((ViewGroup) list).getChildAt(1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        // Clicking the second row should open the details screen with parent "nearby" and select
        // that mosque.
        assertEquals(MosqueDetailsActivity.class.getName() + " nearby London Central Mosque", details.getComponent().getClassName()
                + " " + details.getStringExtra("parent") + " " + Settings.mosquesList.get(Settings.selectedMosquePosition).name);
    }

    @Test
    public void favouritesTabShowsEmptyMessageThenFavourites() throws Exception {
        open(LAT, LNG);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The tab layout's only child is its strip, and child 1 of the strip is the favourites
        // tab, whose click should move the pager to page 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        TextView empty = (TextView) tab(1, R.id.no_fav_mosques);
        assertTrue(AppTestSupport.waitFor(() -> empty.isShown()));
        assertEquals(home.getString(R.string.la_no_fav_mosques), empty.getText().toString());

        // Marks seed-2 as a favourite for this device directly on the server, outside the app's
        // client.
        new URL("https://api.prayer-app.example/favorite/set_favorite/X-API-KEY/YOUR_API_KEY/?google_mosque_id=seed-2&uid="
                + Settings.deviceId).openStream().close();
        pull(1);
        View list = tab(1, R.id.mosques_rv);
        assertTrue(AppTestSupport.waitFor(() -> col(list, R.id.mosque_name).contains("London Central Mosque")));
        // Exactly one favourite, and the empty message is gone.
        assertEquals("[London Central Mosque]", "" + col(list, R.id.mosque_name));
        assertFalse(empty.isShown());
    }

    @Test
    public void unreachableBackendShowsTodaysPrayerTimesInNearby() {
        AppTestSupport.offline();
        Settings.calcMethod = 3;
        open(LAT, LNG);
        View prayers = tab(0, R.id.prayers_rv);
        // With the backend unreachable, the nearby tab should fall back to six computed prayer
        // rows and hide the mosque list.
        assertTrue(AppTestSupport.waitFor(() -> prayers.isShown() && ((ViewGroup) prayers).getChildCount() == 6));
        assertFalse(tab(0, R.id.mosques_rv).isShown());
        Calendar now = Calendar.getInstance();
        List<String> times = today(now);
        // Formatted the way the rows display them.
        times.replaceAll(PrayerUtil::formatetime);
        assertEquals(times, col(prayers, R.id.prayer_time));
        assertEquals(new PrayTime().getTimeNames(now), col(prayers, R.id.prayer_name));
    }

    @Test
    public void failedLoadsAfterLeavingHomeDoNotCrash() {
        open(LAT, LNG);
        assertTrue(AppTestSupport.waitFor(() -> tab(0, R.id.mosques_rv).isShown() && tab(1, R.id.no_fav_mosques).isShown()));
        SwipeRefreshLayout near = (SwipeRefreshLayout) tab(0, R.id.swipe_refresher), fav = (SwipeRefreshLayout) tab(1, R.id.swipe_refresher);
        AppTestSupport.offline();
        ((MosquesFragment) home.getSupportFragmentManager().getFragments().get(0)).loadMosques();
        pull(1);
        // Both loads fail after the activity is destroyed; the test passes if both spinners stop
        // without a crash.
        controller.pause().stop().destroy();
        assertTrue(AppTestSupport.waitFor(() -> !near.isRefreshing() && !fav.isRefreshing()));
    }

    @Test
    public void everyDrawerItemOpensItsScreen() throws Exception {
        open(LAT, LNG);
        NavigationView nav = home.findViewById(R.id.nav_view);
        String opened = "";
        for (int i = 0; i < nav.getMenu().size(); i++) {
            // Hidden drawer items are skipped, so the expected list holds only visible screens, in
            // menu order.
            if (nav.getMenu().getItem(i).isVisible()) {
                nav.getMenu().performIdentifierAction(nav.getMenu().getItem(i).getItemId(), 0);
                Intent started = shadowOf(home).getNextStartedActivity();
                Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                // Opens each started screen with its own intent and checks that it did not finish
                // at once.
                assertFalse(AppTestSupport.open(screen, started).get().isFinishing());
                opened += " " + screen.getSimpleName().replace("Activity", "");
            }
        }
        assertEquals(" SalatTimes NearbyMosques AddMosque KaabaDirection RamadanCalender IslamicCalendar AllahName topContributors"
                + " About Login", opened);
    }

    // lat lng y m d tz method asr, Fajr..Isha from the adhan 4.4.6 library (same method, high latitudes by twilight angle)
    @Test
    public void agreesWithPublishedTimesWithinTwoMinutes() {
        for (String row : new String[]{"51.5074 -0.1278 2024 3 20 0 3 0 04:09 06:02 12:09 15:27 18:14 20:01",
                "31.5204 74.3587 2024 6 21 5 0 1 03:19 04:58 12:05 17:01 19:11 20:50",
                "21.4225 39.8262 2024 3 20 3 4 0 05:08 06:25 12:28 15:53 18:32 20:02",
                "35.6892 51.3890 2024 12 1 3.5 6 0 05:27 06:56 11:54 14:32 17:11 18:01",
                "59.9139 10.7522 2024 6 21 2 3 0 02:21 03:54 13:20 18:01 22:44 00:12"}) {
            String[] c = row.split(" ");
            PrayTime p = new PrayTime();
            p.setCalcMethod(Integer.parseInt(c[6]));
            p.setAsrJuristic(Integer.parseInt(c[7]));
            // Month minus 1, because Calendar months start at 0.
            List<String> t = p.getPrayerTimes(new GregorianCalendar(Integer.parseInt(c[2]), Integer.parseInt(c[3]) - 1,
                    Integer.parseInt(c[4])), Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[5]));
            t.remove(4);
            for (int i = 0; i < 6; i++) {
                // Gap in whole minutes, wrapped around midnight: 00:01 against 23:59 is 1438,
                // taken as 2.
                int d = Math.abs(secs(t.get(i)) - secs(c[8 + i])) / 60;
                assertTrue(row + t, Math.min(d, 1440 - d) <= 2);
            }
        }
    }

    @Test
    public void offsetsFormatsAndNames() {
        PrayTime prayTime = new PrayTime();
        prayTime.setCalcMethod(3);
        // A Friday, so the third name is Jumma.
        Calendar friday = new GregorianCalendar(2024, Calendar.MARCH, 22);
        List<String> plain = prayTime.getPrayerTimes(friday, LAT, LNG, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.isAdjustTimeState, true).putInt("fajrAdjustment", 40).putInt("ishaAdjustment", 25).commit();
        List<String> moved = prayTime.getPrayerTimes(friday, LAT, LNG, 0);
        // Adjustments of 40 and 25 move Fajr by +600 s and Isha by -300 s, consistent with the
        // stored value minus 30 minutes.
        assertEquals(600, secs(moved.get(0)) - secs(plain.get(0)));
        assertEquals(-300, secs(moved.get(6)) - secs(plain.get(6)));
        // Only index 0 (Fajr) and index 6 (Isha, with sunset still at 4 here) move; the middle
        // five stay.
        assertEquals(plain.subList(1, 6), moved.subList(1, 6));
        assertEquals("[Fajr, Sunrise, Jumma, Asr, Maghrib, Isha]", "" + prayTime.getTimeNames(friday));
        // Runs midnight, noon, the last minute of the day and the placeholder text through
        // formatetime.
        assertEquals("12:05 AM 12:00 PM 11:59 PM --:--", PrayerUtil.formatetime("00:05") + " " + PrayerUtil.formatetime("12:00")
                + " " + PrayerUtil.formatetime("23:59") + " " + PrayerUtil.formatetime("--:--"));
    }
}
