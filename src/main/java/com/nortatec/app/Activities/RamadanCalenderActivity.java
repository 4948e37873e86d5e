/*
 * Shows a day-by-day Ramadan timetable for one Umm al-Qura year, with a status line saying how far
 * away Ramadan is or which day of it today is. The Hijri calendar cal selects the year.
 * populateList moves cal to Ramadan, copies its dates into the Gregorian gCal, computes prayer
 * times for each day with PrayTime, and refills ramadanCalenderList for the adapter. The previous
 * and next buttons shift cal by one Hijri year, and the reset menu item recreates cal at today;
 * each then rebuilds the list. onResume also rebuilds it on every return to the screen.
 */
package com.nortatec.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.app.Adapters.RamadanCalenderListAdapter;
import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.RamadanCalender;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class RamadanCalenderActivity extends AppCompatActivity
{
	private List<RamadanCalender> ramadanCalenderList = new ArrayList<RamadanCalender>();

	private RecyclerView ramadanClanderRV;
	private RecyclerView.Adapter adapter;
	private LinearLayoutManager mLayoutManager;

	private ImageView nextDateBtn;
	private ImageView prevDateBtn;
	private ImageView resetDateBtn;
	private PrayTime prayTime;

	/**
	 * Today's date with unpadded month and day. It is rewritten at the start of each populateList
	 * run and compared field by field inside the loop.
	 */
	public static String currentdate = new SimpleDateFormat("yyyy-M-d").format(new Date());
	public String[] dateTimeSplitArray;

	UmmalquraCalendar cal = new UmmalquraCalendar();
	String formattedDate;
	ArrayList<String> preyerTimeList;
	/**
	 * The 1-based Ramadan day that matches today, set inside the loop. The scroll uses count - 1
	 * as the adapter position.
	 */
	public int count = 0;
	//This is to get Preyer for the given date
	GregorianCalendar gCal = new GregorianCalendar();
	/**
	 * Timestamps here are in seconds, so the 172800 windows below span 48 hours.
	 */
	public long currentTimestamp = System.currentTimeMillis() / 1000;
	long endTimeStamp;
	long startTimeStamp;
	public int hijri;
	TextView daysLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ramadan_calender);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!Settings.gpsCheck()) {
			Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
		}

		prevDateBtn = (ImageView) findViewById(R.id.prev_date_btn);
		nextDateBtn = (ImageView) findViewById(R.id.next_date_btn);

		daysLeft = (TextView) findViewById(R.id.daysLeft);

		nextDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the Hijri year changes here. populateList sets the month to Ramadan and
				// chooses the day itself, so whatever day and month cal held before do not matter.
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
				gCal.setTime(cal.getTime());
				populateList();
			}
		});

		prevDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
				gCal.setTime(cal.getTime());
				populateList();
			}
		});

		ramadanClanderRV = (RecyclerView) findViewById(R.id.ramadan_calender_rv);
		ramadanClanderRV.setHasFixedSize(true);
		// The adapter shares ramadanCalenderList, which populateList clears and refills before
		// notifying it.
		adapter = new RamadanCalenderListAdapter(ramadanCalenderList, getApplicationContext());
		ramadanClanderRV.setAdapter(adapter);

		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		ramadanClanderRV.setLayoutManager(mLayoutManager);
	}

		/*
		 * Builds the Ramadan timetable shown in the list
		 */
	private void populateList(){

		String[] hijriAdjustLabels = getResources().getStringArray(R.array.hijri_adjustment_names);
		// The selected label is parsed as an integer day shift. If it parses to 1, the first
		// timetable day moves one day earlier.
		hijri = Integer.parseInt(hijriAdjustLabels[Settings.hijriCorrection]);
		currentdate = new SimpleDateFormat("yyyy-M-d").format(new Date()); //today's date GREGORIAN

		currentTimestamp = System.currentTimeMillis() / 1000;

		//sets date to the last day of this Hijri year's Ramadan. needed to capture if this year rammadan has passed or not
		cal.set(Calendar.DATE, 1); // the calendar library rejects days the month lacks (e.g. a 30th in a 29-day Ramadan)
		cal.set(Calendar.MONTH, UmmalquraCalendar.RAMADHAN);
		// lengthOfMonth now gives Ramadan's length, so this selects its last day; the Gregorian
		// time of that day becomes endTimeStamp.
		cal.set(Calendar.DATE, cal.lengthOfMonth());

		gCal.setTime(cal.getTime());
		endTimeStamp = gCal.getTimeInMillis()/1000;

		cal.set(Calendar.DATE, 1);

		gCal.setTime(cal.getTime());
		// The Hijri correction shifts only the start: gCal becomes the first timetable day and
		// sets startTimeStamp, while endTimeStamp keeps the unshifted last day.
		gCal.add(Calendar.DATE, -hijri);
		startTimeStamp = gCal.getTimeInMillis()/1000;

		Calendar toDate = Calendar.getInstance();

		// Compares the Gregorian year of the first day with the current year. If it is the same or
		// later, the line shows a day count, which is replaced by the Eid greeting within 48 hours
		// after the end, or by the gone message after that. If it is earlier, the line shows only
		// the gone message.
		if(gCal.get(Calendar.YEAR) >= toDate.get(Calendar.YEAR)){
			// The count is PrayerUtil.daysBetween from now to the first day, plus one.
			daysLeft.setText(" " +  (PrayerUtil.daysBetween(toDate.getTimeInMillis(), gCal.getTimeInMillis())+1) + " Days Left In Ramadan " + gCal.get(Calendar.YEAR) );
			daysLeft.setPadding(0, 170, 0, 0);
			if(currentTimestamp > endTimeStamp){
				if(currentTimestamp - endTimeStamp > 1 && currentTimestamp - endTimeStamp<= 172800){
					daysLeft.setText(" Eid Mubarak");
				}else {
					daysLeft.setText("Year " + gCal.get(Calendar.YEAR) + " Ramadan has gone.");
				}

			}
		}else if(gCal.get(Calendar.YEAR) < toDate.get(Calendar.YEAR)){
			daysLeft.setText("Year " + gCal.get(Calendar.YEAR) +" Ramadan has gone.");
		}

		TextView headerYear = (TextView) findViewById(R.id.date);
		headerYear.setText("Ramadan Timming "+ gCal.get(Calendar.YEAR));
		prayTime = new PrayTime();

		// timezone offset in hours, with its fraction (e.g. 5.5)
		TimeZone tz = Calendar.getInstance().getTimeZone();
		// The offset is taken once, for the current instant, and the same value is used for every
		// day in the loop.
		double timezone = (tz.getOffset(Calendar.getInstance().getTimeInMillis()))/ (1000.0 * 60 * 60);

		ramadanCalenderList.clear();
		prayTime.setTimeFormat(2);
		prayTime.setCalcMethod(Settings.calcMethod);
		//this is just to show the date in MMM format
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d");

		for(int i = 1; i <= cal.lengthOfMonth(); i++){
			dateTimeSplitArray = currentdate.split("-");//[0] = year [1] = month and [2] = date
			// Calendar months are 0-based, so MONTH + 1 is compared with the month parsed from
			// currentdate. When the row's date equals today, the status line shows that Ramadan
			// day number.
			if(Integer.parseInt(dateTimeSplitArray[0]) == gCal.get(Calendar.YEAR) && Integer.parseInt(dateTimeSplitArray[1]) == gCal.get(Calendar.MONTH) + 1  && Integer.parseInt(dateTimeSplitArray[2]) == gCal.get(Calendar.DATE)){
				daysLeft.setText(i +" day of Ramadan");
				daysLeft.setPadding(0,170,0,0);
				daysLeft.setVisibility(View.VISIBLE);
				count = i;
			}
			// Times are computed for gCal's current day. Entries 0 and 5 of the result are stored
			// together with the day number, the display date, the yyyy-M-d key and today's date.
			preyerTimeList = prayTime.getPrayerTimes(gCal, Settings.latitude, Settings.longitude, timezone);
			formattedDate = dateFormat.format(gCal.getTime());
			ramadanCalenderList.add(new RamadanCalender(i,formattedDate, preyerTimeList.get(0).toString(), preyerTimeList.get(5).toString(),gCal.get(Calendar.YEAR)+"-"+(gCal.get(Calendar.MONTH) + 1)+"-"+ gCal.get(Calendar.DATE), currentdate));
			// Advancing the day field lets the Calendar roll into the next Gregorian month or year
			// when needed.
			gCal.set(Calendar.DATE, gCal.get(Calendar.DATE)+1);
		}
		adapter.notifyDataSetChanged();

		// If today falls between the start and end timestamps, the first background is shown and
		// the list scrolls to today's row. Up to 48 hours after the end, that background is kept.
		// Otherwise the other background is shown.
		if(currentTimestamp >= startTimeStamp && endTimeStamp >= currentTimestamp) {
			ImageView iv = (ImageView) findViewById(R.id.month_of_ramazan_moon);
			iv.setImageResource(R.drawable.ramadan_bg_1);
			ramadanClanderRV.scrollToPosition(count-1);
			daysLeft.setPadding(0, 170, 0, 0);
		}else if(currentTimestamp - endTimeStamp > 1 && currentTimestamp - endTimeStamp <= 172800) {
			ImageView iv = (ImageView) findViewById(R.id.month_of_ramazan_moon);
			iv.setImageResource(R.drawable.ramadan_bg_1);
			ramadanClanderRV.scrollToPosition(count-1);
			daysLeft.setPadding(0, 170, 0, 0);
			daysLeft.setVisibility(View.VISIBLE);
		}
		else
		{

			ImageView iv = (ImageView) findViewById(R.id.month_of_ramazan_moon);
			iv.setImageResource(R.drawable.ramadan_bg_0);
			daysLeft.setPadding(0, 170, 0, 0);
			daysLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			/*
			 * For Action Menu On Action Bar
			 *  */
		getMenuInflater().inflate(R.menu.reset, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//If Home button selected from Action bar
		if (id == android.R.id.home) {
			onBackPressed();
		}
		// The home item also reaches these checks, but neither of them matches it.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
		} else if (id == R.id.reset_prefrence_set) {
			// A new UmmalquraCalendar starts at the current date, so the list returns to this
			// Hijri year.
			cal = new UmmalquraCalendar();
			populateList();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is built here on first display and on every return, so the Hijri correction and
		// the calculation method are read from Settings again each time.
		populateList();
	}
}
