/*
 * Shows a month grid of the Islamic (Umm al-Qura) calendar with the matching Gregorian month, plus
 * a list of fixed Islamic events and their Gregorian dates. Two cursors move together: ical drives
 * the grid and its titles through displayCalendar, and calendar (Gregorian) drives the event list
 * through populateList. The prev/next arrows shift both by one month, while onResume and the reset
 * menu item rebuild both from today. Both paths apply the user's Hijri day offset, read from a
 * string-array resource indexed by Settings.hijriCorrection, and each call displayCalendar before
 * populateList.
 */
package com.nortatec.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.IslamicCalendarAdapter;
import com.nortatec.app.Adapters.IslamicEventListAdapter;
import com.nortatec.app.Libraries.IslamicCalender;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class IslamicCalendarActivity extends AppCompatActivity {
    private RecyclerView.Adapter adapter;
    /**
     * Shared static row figure that displayCalendar reads right after islAdapter.setDate() to size
     * the grid, so whatever that call leaves here sets the grid height.
     */
    public static int numRow;

    private RecyclerView islamicCalendarRV;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list handed to the event RecyclerView adapter; populateList clears and refills this
     * same instance, so the adapter must keep pointing at it.
     */
    private List<IslamicCalender> islamicCalenderList = new ArrayList<IslamicCalender>();

    UmmalquraCalendar islamicEventDates = new UmmalquraCalendar();
    TextView engTitle;
    private String gTitle;
    LinearLayout layoutGridView;

    GridView gridview;
    CalendarView iCalView;
    /**
     * Islamic-date cursor for the displayed month; it is first assigned in onResume, so the arrow
     * listeners rely on onResume having run.
     */
    Calendar ical;
    UmmalquraCalendar islamicCalendar;
    /**
     * Gregorian cursor whose month selects the Hijri year used for the event list; it moves in
     * step with ical.
     */
    Calendar calendar;
    /**
     * Parsed Hijri day offset; a value of 1 moves every shown Gregorian event date one day earlier
     * and ical one day back.
     */
    private int hijri;

    ImageView prev;
    ImageView next;
    TextView title;
    private String iTitle;
    /**
     * Reused by populateList for each event's Gregorian date; displayCalendar builds its own local
     * one for the title instead.
     */
    GregorianCalendar gCal = new GregorianCalendar();

    public IslamicCalendarAdapter islAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_islamic_calendar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Fabric
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo("IslamicCalendar Activity");
        if (!Settings.gpsCheck()) {
            Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
        }

        prev = (ImageView) findViewById(R.id.calcPrev);
        next = (ImageView) findViewById(R.id.calcNext);
        title = (TextView) findViewById(R.id.calc_title);
        engTitle = (TextView) findViewById(R.id.calc_title_english);
        layoutGridView = (LinearLayout) findViewById(R.id.layoutGridView);

        calendar = Calendar.getInstance();
        gridview = (GridView) findViewById(R.id.calendarView);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Subtracting 30 from day 15 gives day -15, which rolls back to about day 14 or 15
                // of the previous month whether that month has 29 or 30 days.
                ical.set(Calendar.DATE, 15); // mid-month, so 30 days back is in the previous month
                ical.add(Calendar.DATE, -30);
                // A lenient Calendar turns month -1 into December of the previous year, so January
                // steps back across the year boundary.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);


                displayCalendar();
                populateList();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ical.set(Calendar.DATE, 15); // mid-month, so 30 days on is in the next month
                ical.add(Calendar.DATE, 30);
                // Month 12 rolls over to January of the next year in the same way.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);

                displayCalendar();
                populateList();
            }
        });
        islamicCalendarRV = (RecyclerView) findViewById(R.id.islamic_event_rv);
        adapter = new IslamicEventListAdapter(islamicCalenderList, getApplicationContext());
        islamicCalendarRV.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        islamicCalendarRV.setLayoutManager(mLayoutManager);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The list is set to 90 percent of the screen height, e.g. 1728 px on a 1920 px screen.
        int listHeight = (displaymetrics.heightPixels * 90) / 100;

        islamicCalendarRV.getLayoutParams().height = listHeight;
    }

    private void populateList() {
        // Converts the Gregorian cursor into Umm al-Qura fields, so each event falls in the Hijri
        // year that contains that Gregorian date.
        islamicEventDates.setTime(calendar.getTime());

        String hijriAdjustLabels[] = getResources().getStringArray(R.array.hijri_adjustment_names);
        // The array entries are numeric labels, and the selected one becomes the day offset; a
        // non-numeric label would throw NumberFormatException here.
        hijri = Integer.parseInt(hijriAdjustLabels[Settings.hijriCorrection]);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        islamicCalenderList.clear();

        for (int i = 0; i <Settings.islamicDate.length; ++i) {

            // Setting day 1 before changing the month stops a lenient roll-over, for example day
            // 30 carrying into the following month when the target month has only 29 days.
            islamicEventDates.set(Calendar.DATE, 1);
            islamicEventDates.set(Calendar.MONTH,Settings.islamicMonth[i]);
            islamicEventDates.set(Calendar.DATE,Settings.islamicDate[i]);


            gCal.setTime(islamicEventDates.getTime());
            // Shifts the converted date by the user's offset, e.g. with hijri = 1 an event on 10
            // Muharram is listed one Gregorian day earlier.
            gCal.add(Calendar.DATE, -hijri);

            // Each row holds the event name, the Hijri label such as "Muharram 10, 1446 AH", and
            // the Gregorian date in "MMM dd, yyyy" form.
            islamicCalenderList.add(new IslamicCalender(Settings.islamicEventName[i]
                    ,Settings.islamicMonthName[i]+" " +
                    Settings.islamicDate[i]+ ", "+ islamicEventDates.get(Calendar.YEAR) + " AH"
                    , dateFormat.format(gCal.getTime())));
        }
        // The list is refilled in place, so the adapter has to be told to redraw all rows.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
         islamicCalendar = new UmmalquraCalendar();

        String hijriAdjustLabels[] = getResources().getStringArray(R.array.hijri_adjustment_names);
        hijri = Integer.parseInt(hijriAdjustLabels[Settings.hijriCorrection]);

        ical = new UmmalquraCalendar();
        calendar = Calendar.getInstance();
        // Stores today's Hijri year, month and day plus the offset in the shared selectedDate map
        // before ical itself is moved back by the same offset.
        PrayerUtil.selectedDate.put("year", ical.get(Calendar.YEAR));
        PrayerUtil.selectedDate.put("month", ical.get(Calendar.MONTH));
        PrayerUtil.selectedDate.put("date", ical.get(Calendar.DATE) + hijri);
        ical.add(Calendar.DATE, -hijri);
        displayCalendar();
        populateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is not part of the else-if chain below, so a Home press still runs those id checks
        // before returning.
        if(id == android.R.id.home){
            onBackPressed();
        }
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);

        }else if (id == R.id.reset_prefrence_set)
        {
            // Reset rebuilds both cursors from today with the offset applied, as onResume does,
            // but leaves PrayerUtil.selectedDate as it is.
            islamicCalendar = new UmmalquraCalendar();
            calendar = Calendar.getInstance();
            ical = new UmmalquraCalendar();
            ical.add(Calendar.DATE, -hijri);
            displayCalendar();
            populateList();
        }


        // Every item is reported as handled, so super.onOptionsItemSelected is never reached.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reset, menu);
        return true;
    }


    /**
     * Rebuilds the grid adapter from the current ical, resizes the grid's container to the number
     * of week rows, and sets the Hijri and Gregorian month titles.
     */
    public void displayCalendar() {



        int year;

        // Copies ical into islamicCalendar so the adapter and the title read one snapshot of the
        // cursor.
        islamicCalendar.setTime(ical.getTime());
        GregorianCalendar gCal = new GregorianCalendar();
        gCal.setTime(islamicCalendar.getTime());
        year = islamicCalendar.get(Calendar.YEAR);
        islamicCalendar.get(Calendar.MONTH);
        islamicCalendar.get(Calendar.DATE);

        // A new adapter is created on every month change and gets the current offset.
        islAdapter = new IslamicCalendarAdapter(
                getApplicationContext(), islamicCalendar, hijri);
        gridview.setAdapter(islAdapter);
        islAdapter.setDate();

        //resize grid view height by number of rows
        int heightValue = (int) Math.ceil(numRow / 7.0) * 50;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightValue, metrics);
        ViewGroup.LayoutParams params = layoutGridView.getLayoutParams();
        params.height = height;
        layoutGridView.setLayoutParams(params);

        // Callers here already run on the UI thread, where runOnUiThread runs the Runnable at
        // once.
        runOnUiThread(new Runnable() {
            public void run() {

                iTitle = islamicCalendar.getDisplayName(Calendar.MONTH,
                        Calendar.LONG,
                        Locale.ENGLISH)
                        + " " + year + " AH";
                // monthNames is indexed by the zero-based Calendar month, so it needs at least 12
                // entries.
                gTitle = Settings.monthNames[gCal.get(Calendar.MONTH)] +  " "+gCal.get(Calendar.YEAR);
                title.setText(iTitle);
                engTitle.setText(gTitle);
            }
        });
    }

}
