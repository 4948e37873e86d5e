/*
 * Checks the Ramadan and Islamic calendar screens against dates built independently with
 * java.time's HijrahDate and the app's own PrayTime calculator. Every test launches its screen
 * through open(). open() first sets the default time zone to UTC, puts the user in London and sets
 * the Hijri correction, so the screen and the expected rows compute times for the same place and
 * zone 0. Screens are read back as strings: rows() joins the texts in each RecyclerView row with
 * "|", and assertMonth() walks the month grid cell by cell. restore() puts the correction and
 * default zone back after each test, because both are process-wide statics.
 */
package com.nortatec.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nortatec.app.Activities.IslamicCalendarActivity;
import com.nortatec.app.Activities.RamadanCalenderActivity;
import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static java.time.temporal.ChronoField.DAY_OF_MONTH;
import static java.time.temporal.ChronoField.DAY_OF_WEEK;
import static java.time.temporal.ChronoField.YEAR;
import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.MONTHS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Expected dates from java.time's Umm al-Qura calendar, HijrahDate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CalendarsTest {
    /**
     * The current Hijri year, read when JUnit creates the instance for each test; every expected
     * Ramadan and event date is reckoned from it.
     */
    private final int year = HijrahDate.now().get(YEAR);

    /**
     * The settings are static and the zone is the JVM default, so they are set before the activity
     * is launched and its first load already sees them.
     */
    private static <T extends Activity> T open(Class<T> type, int hijriCorrection) {
        // UTC matches the zone 0 that ramadanRow() passes to PrayTime, so the screen and the
        // expectation agree on clock times.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Settings.latitude = 51.5074; // London, clock zone UTC
        Settings.longitude = -0.1278;
        Settings.hijriCorrection = hijriCorrection;
        return AppTestSupport.open(type, null).get();
    }

    /**
     * Undoes the static state that open() changed; setDefault(null) makes the JVM fall back to its
     * own default zone, so later tests in the same process are not left in UTC.
     */
    @After
    public void restore() {
        AppTestSupport.tidy();
        Settings.hijriCorrection = 0;
        TimeZone.setDefault(null);
    }

    /**
     * Reads every row as one string of the form "day|date|time|time|". It idles the main looper
     * first so that posted adapter work is laid out. It then reads children by adapter position,
     * which works only while every item is an attached child; the tall h2400dp screen makes room
     * for a 30-row month.
     */
    private static List<String> rows(Activity activity, int listId) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            String row = "";
            for (int j = 0; j < item.getChildCount(); j++) row += ((TextView) item.getChildAt(j)).getText() + "|";
            rows.add(row);
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row the Ramadan screen should show for one day: the day number, the Gregorian
     * date as "EEE MMM d", then the first and sixth entries of PrayTime's list for London in zone
     * 0. GregorianCalendar months are zero-based, hence getMonthValue() - 1.
     */
    private static String ramadanRow(int day, LocalDate date) {
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(2);
        prayTime.setCalcMethod(Settings.calcMethod);
        GregorianCalendar calendar = new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        List<String> times = prayTime.getPrayerTimes(calendar, 51.5074, -0.1278, 0);
        return day + "|" + date.format(DateTimeFormatter.ofPattern("EEE MMM d")) + "|" + times.get(0) + "|" + times.get(5) + "|";
    }

    /**
     * The Gregorian date of 1 Ramadan (Hijri month 9) in the given Hijri year under Umm al-Qura.
     */
    private static LocalDate ramadan(int year) {
        return LocalDate.from(HijrahDate.of(year, 9, 1));
    }

    @Test
    public void ramadanCalendar() {
        RamadanCalenderActivity screen = open(RamadanCalenderActivity.class, 0);
        List<String> expected = new ArrayList<>();
        // Ramadan has 29 or 30 days depending on the year, so the expected length comes from
        // HijrahDate rather than from a constant.
        for (int day = 1; day <= HijrahDate.of(year, 9, 1).lengthOfMonth(); day++) {
            expected.add(ramadanRow(day, ramadan(year).plusDays(day - 1)));
        }
        assertEquals(expected, rows(screen, R.id.ramadan_calender_rv));
        // Next moves the screen to the following year's Ramadan, which lies after today, so the
        // screen shows a countdown; the day count uses LocalDate.now() in the UTC zone set by
        // open().
        screen.findViewById(R.id.next_date_btn).performClick();
        LocalDate next = ramadan(year + 1);
        assertEquals(" " + DAYS.between(LocalDate.now(), next) + " Days Left In Ramadan " + next.getYear(), text(screen, R.id.daysLeft));
        // Two presses back from year + 1 land on year - 1, whose Ramadan is over, so the screen
        // reports it as gone instead of counting days.
        screen.findViewById(R.id.prev_date_btn).performClick();
        screen.findViewById(R.id.prev_date_btn).performClick();
        assertEquals("Year " + ramadan(year - 1).getYear() + " Ramadan has gone.", text(screen, R.id.daysLeft));
        // The reset menu item must bring back the current year's rows exactly as they were first
        // shown.
        shadowOf(screen).clickMenuItem(R.id.reset_prefrence_set);
        assertEquals(expected, rows(screen, R.id.ramadan_calender_rv));
    }

    /**
     * Checks that a device zone with a half-hour offset shifts the shown times by the full 5 h 30
     * min.
     */
    @Test
    public void ramadanTimesInHalfHourZone() {
        // The first open only applies open()'s London settings; the second screen is created after
        // the default zone is switched, so it is the one that reads +5:30.
        open(RamadanCalenderActivity.class, 0);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30, London's times in it
        RamadanCalenderActivity screen = AppTestSupport.open(RamadanCalenderActivity.class, null).get();
        String[] utc = ramadanRow(1, ramadan(year)).split("[|:]"), shown = rows(screen, R.id.ramadan_calender_rv).get(0).split("[|:]");
        // Both sides are reduced to minutes on a 12-hour clock: the UTC time plus 330 minutes,
        // modulo 720, against the shown hour modulo 12. For a UTC fajr of 05:10, 310 + 330 = 640,
        // so the row must show 10:40; the modulo also lets 12 o'clock compare as 0.
        assertEquals((Integer.parseInt(utc[2]) * 60 + Integer.parseInt(utc[3]) + 330) % 720, Integer.parseInt(shown[2]) % 12 * 60 + Integer.parseInt(shown[3]));
    }

    /**
     * Checks the grid for the month that contains inMonth. The grid holds seven weekday headers,
     * then blank cells up to the first day's column, then one cell per day with the Hijri day and
     * the Gregorian day of the month. White text marks today only when today is true. The child
     * count must equal the last day's cell plus one, so nothing follows the last day.
     */
    private static void assertMonth(IslamicCalendarActivity screen, HijrahDate inMonth, boolean today) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) screen.findViewById(R.id.calendarView);
        HijrahDate first = inMonth.with(DAY_OF_MONTH, 1);
        // Columns start on Sunday: ISO Sunday (7) % 7 is 0 and Monday is 1. A month that starts on
        // a Wednesday (3) puts day 1 in cell 10, after the 7 headers and 3 blanks.
        int cell = 7 + first.get(DAY_OF_WEEK) % 7; // under its weekday
        assertEquals(cell + first.lengthOfMonth(), grid.getChildCount());
        for (int day = 1; day <= first.lengthOfMonth(); day++, cell++) {
            TextView hijri = (TextView) grid.getChildAt(cell).findViewById(R.id.date_label);
            assertEquals(day + "|" + LocalDate.from(first.plus(day - 1, DAYS)).getDayOfMonth() + "|" + (today && day == inMonth.get(DAY_OF_MONTH)),
                    hijri.getText() + "|" + ((TextView) grid.getChildAt(cell).findViewById(R.id.gdate_label)).getText() + "|"
                            + (hijri.getCurrentTextColor() == Color.WHITE));
        }
        // The title's leading non-digits, the month name, become one space, so only the Hijri year
        // followed by AH is compared.
        assertEquals(" " + first.get(YEAR) + " AH", text(screen, R.id.calc_title).replaceAll("^\\D+", " "));
    }

    /**
     * Expected rows for the first eight Islamic events of the current Hijri year, built from the
     * same Settings tables the screen uses. islamicMonth is zero-based, hence + 1. The Gregorian
     * date is moved back by correction days, for example 1 day for the setting used in
     * hijriCorrection().
     */
    private void assertEvents(Activity screen, int correction) {
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            LocalDate date = LocalDate.from(HijrahDate.of(year, Settings.islamicMonth[i] + 1, Settings.islamicDate[i]));
            expected.add(Settings.islamicEventName[i] + "|" + Settings.islamicMonthName[i] + " " + Settings.islamicDate[i] + ", "
                    + year + " AH|" + date.minusDays(correction).format(DateTimeFormatter.ofPattern("MMM dd, yyyy")) + "|");
        }
        assertEquals(expected, rows(screen, R.id.islamic_event_rv));
    }

    @Test
    public void islamicCalendar() {
        IslamicCalendarActivity screen = open(IslamicCalendarActivity.class, 0);
        HijrahDate today = HijrahDate.now();
        assertMonth(screen, today, true);
        assertEvents(screen, 0);
        // Twelve steps from the current month pass Muharram, so the year in the title and in the
        // grid must roll over.
        for (int i = 1; i <= 12; i++) { // across the Hijri new year
            screen.findViewById(R.id.calcNext).performClick();
            assertMonth(screen, today.plus(i, MONTHS), false);
        }
        // Twenty-four steps back from 12 months ahead end 12 months before today.
        for (int i = 0; i < 24; i++) screen.findViewById(R.id.calcPrev).performClick();
        assertMonth(screen, today.minus(12, MONTHS), false);
        // Reset returns to today's month with today highlighted again.
        shadowOf(screen).clickMenuItem(R.id.reset_prefrence_set);
        assertMonth(screen, today, true);
    }

    /**
     * Passes the adapter views from other positions as convertView, as the grid does when it
     * scrolls, and checks that they are fully rebound.
     */
    @Test
    public void recycledCellsAreRebound() {
        IslamicCalendarActivity screen = open(IslamicCalendarActivity.class, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) screen.findViewById(R.id.calendarView);
        HijrahDate today = HijrahDate.now();
        // first + d is the cell of day d, one less than assertMonth's start. day = today % 28 + 1
        // never equals today's date: 5 gives 6, 28 gives 1, 30 gives 3. So today's highlighted
        // cell is reused for a day that must lose the white text.
        int first = 6 + today.with(DAY_OF_MONTH, 1).get(DAY_OF_WEEK) % 7, day = today.get(DAY_OF_MONTH) % 28 + 1;
        TextView cell = grid.getAdapter().getView(first + day, grid.getChildAt(first + today.get(DAY_OF_MONTH)), grid).findViewById(R.id.date_label);
        assertEquals(day + "|false", cell.getText() + "|" + (cell.getCurrentTextColor() == Color.WHITE));
        // Position 1 is the Monday header, converted from a day cell, so the header must come back
        // from a view of the other kind.
        TextView header = grid.getAdapter().getView(1, grid.getChildAt(first + 1), grid).findViewById(R.id.weekday_label);
        assertEquals("Mon", header.getText().toString());
    }

    /**
     * A correction setting of 3 puts every expected date one day earlier than Umm al-Qura's, both
     * for the first Ramadan row and for the event list.
     */
    @Test
    public void hijriCorrection() {
        RamadanCalenderActivity ramadan = open(RamadanCalenderActivity.class, 3); // "+1"
        assertEquals(ramadanRow(1, ramadan(year).minusDays(1)), rows(ramadan, R.id.ramadan_calender_rv).get(0));
        assertEvents(open(IslamicCalendarActivity.class, 3), 1);
    }
}
