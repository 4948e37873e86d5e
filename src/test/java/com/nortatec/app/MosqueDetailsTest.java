/*
 * Drives the mosque details screen and the screens reached from it: suggestion history, login, the
 * notice board and the home drawer. open() puts a single mosque in Settings.tempMosquesList and
 * launches the details screen as if from the map. It then waits for the five prayer rows and steps
 * to the wanted date with the next-day arrow, so each test starts on a fixed day. Expected prayer
 * times are recomputed with PrayTime from the activity's own calendar and zone. Rows are read
 * through the static rows(), row() and text() helpers, which NoticeBoardTest also reuses; setUp()
 * places the user in Lahore and tidy() calls AppTestSupport.tidy() after each test.
 */
package com.nortatec.app;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatec.app.Activities.*;
import com.nortatec.app.Libraries.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MosqueDetailsTest {
    /**
     * A mosque a few kilometres from the Lahore position that setUp() gives the user; its +5 zone
     * and its jamaat times are what several tests check.
     */
    static final Mosque LAHORE = new Mosque("8", "Badshahi", "", 31.5881, 74.3107, "seed-8");

    /**
     * The device fix and the Settings position are set to the same point, so the screen's distance
     * and its idea of the user's place agree.
     */
    @Before
    public void setUp() {
        AppTestSupport.device(31.5204, 74.3587);
        Settings.latitude = 31.5204;
        Settings.longitude = 74.3587;
    }

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    // opened as from the nearby-mosques map, then the next-day arrow to the day
    static MosqueDetailsActivity open(Mosque m, final int y, int month, int d) {
        // The list holds only this mosque, and position 0 points at it, as a tap on the map would
        // leave them.
        Settings.tempMosquesList.clear();
        Settings.tempMosquesList.add(m);
        Settings.selectedMosquePosition = 0;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MosqueDetailsActivity.class).putExtra("parent", "maps");
        final MosqueDetailsActivity a = AppTestSupport.open(MosqueDetailsActivity.class, i).get();
        assertTrue(AppTestSupport.waitFor(() -> rows(a).getChildCount() == 5)); // the mosque's time zone is in
        // Setting the day before and pressing next makes the date change go through the same
        // reload as a user's tap. Calendar is lenient, so d = 1 works: set(2024, JANUARY, 0) is 31
        // December 2023, and next gives 1 January 2024.
        a.cal.set(y, month, d - 1);
        a.findViewById(R.id.next_date_btn).performClick();
        // The date header ending in the year shows that the reload for the new day has finished;
        // settle() then lets the remaining queued work run.
        assertTrue(loaded(a) && text(a, -1, R.id.date).endsWith(" " + y));
        AppTestSupport.settle();
        return a;
    }

    /**
     * True once the loading panel is hidden within the wait of AppTestSupport.waitFor; used after
     * reloads here and by NoticeBoardTest.
     */
    static boolean loaded(Activity a) {
        return AppTestSupport.waitFor(() -> !a.findViewById(R.id.loadingPanel).isShown());
    }

    static RecyclerView rows(Activity a) {
        return (RecyclerView) a.findViewById(a instanceof PrayerSuggestionsActivity ? R.id.suggestions_rv : R.id.jamaat_prayers_rv);
    }

    /**
     * A negative row reads from the whole window; otherwise the helper reads from that child of
     * the list, which exists only while the row is laid out.
     */
    static View row(Activity a, int row, int id) {
        return (row < 0 ? a.getWindow().getDecorView() : rows(a).getChildAt(row)).findViewById(id);
    }

    static String text(Activity a, int row, int id) {
        return ((TextView) row(a, row, id)).getText().toString();
    }

    // fajr, sunrise, dhuhr, asr, sunset, maghrib, isha
    static String time(MosqueDetailsActivity a, Mosque m, int index) {
        // Uses the activity's cal and timeZone, so the expectation follows whatever day and zone
        // the screen is on, including after prev and next.
        PrayTime p = new PrayTime();
        p.setCalcMethod(Settings.calcMethod);
        return p.getPrayerTimes(a.cal, m.position.latitude, m.position.longitude, a.timeZone).get(index);
    }

    /**
     * Parses "H:MM" into minutes of the day; for example, "13:05" gives 13 * 60 + 5 = 785.
     */
    static int mins(String time) {
        return Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
    }

    @Test
    public void detailsShowDayInMosqueZoneJamaatAndRouteDistance() {
        // 19 December 2024 at the Lahore mosque, whose zone must come out as +5.
        MosqueDetailsActivity a = open(LAHORE, 2024, Calendar.DECEMBER, 19);
        assertEquals(5.0, a.timeZone, 0);
        assertEquals("Thursday, 19 December 2024", text(a, -1, R.id.date));
        for (int r = 0; r < 5; r++) {
            // Rows 0 to 4 map to PrayTime indices 0, 2, 3, 5 and 6, which skips sunrise and
            // sunset.
            assertEquals(PrayerUtil.formatetime(time(a, LAHORE, new int[]{0, 2, 3, 5, 6}[r])), text(a, r, R.id.prayer_time));
        }
        assertEquals("Dhuhr", text(a, 1, R.id.prayer_name));
        assertEquals("--:--", text(a, 0, R.id.jamaat_time)); // 05:00 is before Lahore's fajr in December
        assertEquals("1:30 PM", text(a, 1, R.id.jamaat_time));
        String[] d = text(a, -1, R.id.mosque_distance).split(" ");
        float[] metres = new float[1];
        Location.distanceBetween(31.5204, 74.3587, 31.5881, 74.3107, metres);
        assertEquals("mi", d[1]);
        // Metres become miles by dividing by 1609.344; the shown figure may be up to 0.15 mi from
        // the straight-line distance.
        assertEquals(metres[0] / 1609.344, Double.parseDouble(d[0]), 0.15);
    }

    @Test
    public void routeGivenInMetresShowsInTheUsersUnit() {
        Settings.latitude = 55.9533; // Edinburgh, where no other test looks for mosques
        Settings.longitude = -3.1883;
        // 289 m / 1609.344 = 0.18 mi, which the screen must round to one decimal as 0.2 mi.
        Mosque near = new Mosque("10", "Near", "", 55.9559, -3.1883, "test-near"); // a 289 m route
        final MosqueDetailsActivity a = open(near, 2024, Calendar.DECEMBER, 19);
        assertTrue(AppTestSupport.waitFor(() -> text(a, -1, R.id.mosque_distance).equals("0.2 mi")));
    }

    /**
     * A mosque zone of 0 makes displayPrayerTimes() take the device's +5:30; the finally block
     * restores the device zone even when an assertion fails.
     */
    @Test
    public void utcMosqueZoneFallsBackToTheDevicesHalfHourZone() {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try { // a zone of 0 (UTC, or no answer) takes the device's
            MosqueDetailsActivity a = open(new Mosque("1", "Holborn", "", 51.5152, -0.1190, "seed-1"), 2024, Calendar.DECEMBER, 19);
            a.timeZone = 0;
            a.displayPrayerTimes();
            assertEquals(5.5, a.timeZone, 0);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void previousAndNextDayReloadTimesAndJamaat() {
        // Starts on 1 January 2024, steps back to 31 December 2023, then forward again. expect[i]
        // joins the date header, which is not read on the first pass, with dhuhr's jamaat.
        MosqueDetailsActivity a = open(LAHORE, 2024, Calendar.JANUARY, 1);
        String[] expect = {"1:30 PM", "Sunday, 31 December 2023--:--", "Monday, 1 January 20241:30 PM"};
        for (int i = 0; i < 3; i++) {
            if (i > 0) a.findViewById(i == 1 ? R.id.prev_date_btn : R.id.next_date_btn).performClick();
            assertTrue(loaded(a)); // no suggestions before 1 January 2024
            assertEquals(PrayerUtil.formatetime(time(a, LAHORE, 2)), text(a, 1, R.id.prayer_time));
            assertEquals(expect[i], (i > 0 ? text(a, -1, R.id.date) : "") + text(a, 1, R.id.jamaat_time));
        }
    }

    /**
     * Resource id of the drawable on the star button, which tells favorite from unfavorite.
     */
    static int star(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.fav_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starTogglesAFavouriteThatStaysAndIsListed() {
        Mosque m = new Mosque("5", "Finsbury", "", 51.5637, -0.1063, "seed-5");
        MosqueDetailsActivity a = open(m, 2024, Calendar.DECEMBER, 19);
        assertEquals(R.drawable.unfavorite, star(a));
        a.findViewById(R.id.fav_btn).performClick();
        AppTestSupport.settle();
        assertEquals(R.drawable.favorite, star(a));
        // A fresh details screen for the same mosque must still show the star, so the favourite
        // outlives the activity.
        assertEquals(R.drawable.favorite, star(open(m, 2024, Calendar.DECEMBER, 19)));
        AppTestSupport.device(51.5074, -0.1278);
        // Home, opened with the device in London, must load this mosque as the only favourite.
        AppTestSupport.open(HomeActivity.class, null);
        assertTrue(AppTestSupport.waitFor(() -> Settings.favMosquesList.size() == 1
                && Settings.favMosquesList.get(0).googleMosqueID.equals("seed-5")));
    }

    @Test
    public void noticeBoardActionOpensTheBoard() {
        MosqueDetailsActivity a = open(LAHORE, 2024, Calendar.DECEMBER, 19);
        a.findViewById(R.id.action_notice_board).performClick(); // shown on the toolbar
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NoticeBoardActivity.class.getName() + " mosqueDetails", next.getComponent().getClassName() + " " + next.getStringExtra("parent"));
    }

    /**
     * Opens the time picker on row 1 (dhuhr), sets it to mins split into hours and minutes (for
     * example, 790 becomes 13:10), and confirms.
     */
    static void pickTime(MosqueDetailsActivity a, int mins) {
        row(a, 1, R.id.set_time_btn).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(mins / 60, mins % 60);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    /**
     * Fills in and submits the login form, and returns the same activity so callers can check
     * isFinishing().
     */
    static LoginActivity submit(final LoginActivity l, String email, String password) {
        ((TextView) l.findViewById(R.id.login_email)).setText(email);
        ((TextView) l.findViewById(R.id.login_password)).setText(password);
        l.findViewById(R.id.login_btn).performClick();
        AppTestSupport.settle();
        return l;
    }

    /**
     * A successful login finishes the login screen. A null intent opens a plain login screen;
     * otherwise the intent the app started is used.
     */
    static void login(Intent intent, String email) {
        intent = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        assertTrue(submit(AppTestSupport.open(LoginActivity.class, intent).get(), email, "salam123").isFinishing());
    }

    @Test
    public void suggestingATimeNeedsLoginAWindowAndOnlyOnce() {
        Mosque m = new Mosque("3", "Brick Lane", "", 51.5205, -0.0716, "seed-3");
        final MosqueDetailsActivity a = open(m, 2024, Calendar.DECEMBER, 19);
        // inside falls 10 minutes after dhuhr, so within its window; outside falls 10 minutes
        // after asr, past that window.
        int inside = mins(time(a, m, 2)) + 10, outside = mins(time(a, m, 3)) + 10;
        // The first pick, made while logged out, raises a dialog whose positive button starts the
        // login screen used next.
        pickTime(a, inside);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        login(shadowOf(a).getNextStartedActivity(), "yusuf@example.org");

        pickTime(a, inside);
        final String shown = PrayerUtil.formatetime(inside / 60 + ":" + inside % 60);
        assertTrue(AppTestSupport.waitFor(() -> text(a, 1, R.id.jamaat_time).equals(shown)));
        // After login the inside time is accepted and shown as the jamaat. A time in asr's window
        // is turned away with a snackbar. A second time from the same user for the same prayer and
        // day is refused with a toast.
        pickTime(a, outside);
        assertEquals("Incorrect Time for the prayer", text(a, -1, R.id.snackbar_text));
        pickTime(a, inside + 5);
        assertEquals("Already Suggested Time", ShadowToast.getTextOfLatestToast());

        // History is opened with the prayer key "zuhar" and the day as yyyy-MM-dd.
        row(a, 1, R.id.suggest_btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("zuhar 2024-12-19", i.getStringExtra("prayer") + " " + i.getStringExtra("day"));
        final PrayerSuggestionsActivity h = AppTestSupport.open(PrayerSuggestionsActivity.class, i).get();
        assertTrue(AppTestSupport.waitFor(() -> rows(h).getChildCount() == 1));
        assertEquals(shown + "|Yusuf Patel|0", suggestion(h, 0));
        assertFalse(row(h, 0, R.id.vote_btn).isEnabled()); // one's own suggestion
    }

    /**
     * Opens the details for the Holborn mosque on the given date and taps the suggest button of
     * row 0. It then opens the history screen from the intent that tap started, and waits until
     * loading ends and count rows are shown.
     */
    static PrayerSuggestionsActivity history(int y, int month, int d, final int count) {
        MosqueDetailsActivity a = open(new Mosque("1", "Holborn", "", 51.5152, -0.1190, "seed-1"), y, month, d);
        row(a, 0, R.id.suggest_btn).performClick();
        final PrayerSuggestionsActivity h = AppTestSupport.open(PrayerSuggestionsActivity.class,
                shadowOf(a).getNextStartedActivity()).get();
        assertTrue(AppTestSupport.waitFor(() -> !h.findViewById(R.id.loadingPanel).isShown() && rows(h).getChildCount() == count));
        return h;
    }

    /**
     * One history row as time|name|votes.
     */
    static String suggestion(Activity h, int r) {
        return text(h, r, R.id.suggested_time) + "|" + text(h, r, R.id.suggested_by) + "|" + text(h, r, R.id.vote_count);
    }

    /**
     * Voting on the first suggestion swaps its button for the voted mark. Reopening keeps the mark
     * while the other row stays votable, and a day with no suggestions shows the data error.
     */
    @Test
    public void historyListsSuggestionsWithVotesAndVotingMarksTheRow() {
        login(null, "ali@example.org");
        final PrayerSuggestionsActivity h = history(2024, Calendar.JANUARY, 1, 2);
        assertEquals("Fajr suggestions", text(h, -1, R.id.prayer_name));
        assertEquals("5:30 AM|Sara Ahmed|2", suggestion(h, 0));
        assertEquals("5:45 AM|Omar Farooq|0", suggestion(h, 1));
        row(h, 0, R.id.vote_btn).performClick();
        assertTrue(AppTestSupport.waitFor(() -> row(h, 0, R.id.already_voted).isShown()));
        assertFalse(row(h, 0, R.id.vote_btn).isShown());
        PrayerSuggestionsActivity again = history(2024, Calendar.JANUARY, 1, 2);
        assertTrue(row(again, 0, R.id.already_voted).isShown() && row(again, 1, R.id.vote_btn).isShown());
        assertTrue(history(2023, Calendar.DECEMBER, 31, 0).findViewById(R.id.data_error).isShown());
    }

    /**
     * Once offline, a vote must still end the loader and leave the button usable, and reopening
     * the history shows the no-internet message.
     */
    @Test
    public void offlineVoteAndSuggestionsEndTheLoader() {
        login(null, "ali@example.org");
        PrayerSuggestionsActivity h = history(2024, Calendar.JANUARY, 1, 2);
        AppTestSupport.offline();
        row(h, 1, R.id.vote_btn).performClick();
        assertTrue(loaded(h) && row(h, 1, R.id.vote_btn).isShown());
        h = AppTestSupport.open(PrayerSuggestionsActivity.class, h.getIntent()).get();
        assertTrue(loaded(h) && h.findViewById(R.id.no_internet_error).isShown());
    }

    /**
     * Each triple in cases holds an email, a password and the expected toast; none of the three
     * logs in or finishes the screen.
     */
    @Test
    public void loginShowsEmailInDrawerAndLogoutUndoes() {
        LoginActivity l = AppTestSupport.open(LoginActivity.class, null).get();
        String[] cases = {"sara@example", "salam123", "Please enter a valid email address", "sara@example.org", "",
                "Please enter your password", "sara@example.org", "salam12", "Wrong email or password"};
        for (int i = 0; i < cases.length; i += 3) {
            submit(l, cases[i], cases[i + 1]); // the form's errors send nothing: no server message after them
            assertEquals(cases[i + 2], ShadowToast.getTextOfLatestToast());
            assertFalse(l.isFinishing() || UserSession.isLogin());
        }
        assertTrue(submit(l, "sara@example.org", "salam123").isFinishing());
        // After a real login the drawer shows the email as the logout item's title and hides
        // login; logging out from the drawer swaps them back and ends the session.
        ActivityController<HomeActivity> home = AppTestSupport.open(HomeActivity.class, null);
        Menu menu = ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu();
        MenuItem in = menu.findItem(R.id.nav_login), out = menu.findItem(R.id.nav_logout);
        assertEquals("sara@example.org", out.getTitle().toString());
        assertTrue(out.isVisible() && !in.isVisible());
        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertTrue(in.isVisible() && !out.isVisible());
        assertFalse(UserSession.isLogin());
    }
}
