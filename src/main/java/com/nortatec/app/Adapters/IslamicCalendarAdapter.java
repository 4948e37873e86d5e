/*
 * Builds a Hijri month grid for a BaseAdapter. The first seven cells are weekday headers, followed
 * by blank cells up to the month's first weekday, then one cell per Hijri day that also shows the
 * matching Gregorian day. The constructor works out the layout and sizes the arrays, then stores
 * the cell count in IslamicCalendarActivity.numRow. setDate must be called afterwards to fill the
 * arrays before day cells show numbers. The cell matching PrayerUtil.selectedDate is highlighted.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatec.app.Activities.IslamicCalendarActivity;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.R;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IslamicCalendarAdapter extends BaseAdapter {

    /**
     * Hijri day labels indexed by cell; header and padding cells stay null.
     */
    public String[] days;

    public String[] gregorianDates;
    private String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private Context mContext;
    private UmmalquraCalendar islCalendar;
    private GregorianCalendar gregorianCalendar;
    private Calendar calendar;
    private int maxDay, gregorianFirstDay, gregorianLastDay, firstDay, lastDay, hijri, maxIndex;
    static final int FIRST_DAY_OF_WEEK = 0;

    /**
     * hijri is a day offset that shifts both the Gregorian start date and the first weekday.
     */
    public IslamicCalendarAdapter(Context c, UmmalquraCalendar uCalendar, int hijri) {
        mContext = c;
        this.hijri = hijri;
        this.maxDay = uCalendar.lengthOfMonth();
        this.islCalendar = uCalendar;
        // Moves the calendar passed in to day 1, which also changes the caller's object.
        islCalendar.set(Calendar.DAY_OF_MONTH, 1);
        gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(uCalendar.getTime());
        // The Gregorian date of Hijri day 1 is moved back by hijri days; for example, the 10th
        // with hijri 1 becomes the 9th. A result of 0 or less rolls into the previous month,
        // because GregorianCalendar is lenient by default.
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, gregorianCalendar.get(Calendar.DAY_OF_MONTH) - hijri);
        gregorianFirstDay = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        // This is the length of the Gregorian month that contains the shifted start date, which
        // setDate uses to wrap day numbers.
        gregorianLastDay = gregorianCalendar.getActualMaximum(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). After the offset is subtracted, the
        // result is wrapped back into that range; for example, Sunday with hijri 1 gives 0, which
        // becomes 7.
        firstDay = islCalendar.get(Calendar.DAY_OF_WEEK)-hijri;
        if(firstDay > 7)
            firstDay = firstDay - 7;
        else if (firstDay < 1)
            firstDay = firstDay + 7;
        // Leaves islCalendar on the month's last day; getView compares its YEAR and MONTH with the
        // selected date.
        islCalendar.set(Calendar.DAY_OF_MONTH, maxDay);
        // The grid holds 7 headers, firstDay-1 blanks and maxDay days. For example, firstDay 3 and
        // a 30-day month give 39 cells, with day 1 at index 9.
        maxIndex = firstDay+6+maxDay;
        days = new String[maxIndex];
        gregorianDates = new String[maxIndex];
        IslamicCalendarActivity.numRow = maxIndex;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater lf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position < weekDays.length) {
            // Headers are always inflated fresh because only the weekend branch sets a colour; a
            // reused header could otherwise keep the grey text.
            convertView = lf.inflate(R.layout.calendar_header, null); // always new: only the weekend sets a colour
            TextView weekLabels = (TextView) convertView.findViewById(R.id.weekday_label);
            weekLabels.setText(weekDays[position]);
            // The Sunday and Saturday columns are greyed.
            if(position == 0 || position == 6) {
                weekLabels.setTextColor(mContext.getResources().getColor(R.color.weekday_disable));
            }
        } else {
            // A recycled view is reused only if it is a date cell; header views have no
            // date_label.
            if (convertView == null || convertView.findViewById(R.id.date_label) == null)
                convertView = lf.inflate(R.layout.calendar_item, null);
            TextView dateLabels = (TextView) convertView.findViewById(R.id.date_label);
            TextView GDateLabels = (TextView) convertView.findViewById(R.id.gdate_label);
            dateLabels.setText(days[position]);
            GDateLabels.setText(gregorianDates[position]);
            View dateSelected = convertView.findViewById(R.id.selected_date);
            try {
                // The cell is highlighted only when its day number, year and month all match the
                // selected date. Padding cells have null days and take the normal style. If an
                // exception is thrown, it is logged and the cell keeps its previous style.
                if(days[position] != null && Integer.parseInt(days[position]) == PrayerUtil.selectedDate.get("date") && PrayerUtil.selectedDate.get("year") == islCalendar.get(Calendar.YEAR) && PrayerUtil.selectedDate.get("month") == islCalendar.get(Calendar.MONTH)) {
                    dateSelected.setBackgroundResource(R.drawable.date_selected);
                    dateLabels.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    dateSelected.setBackgroundResource(R.drawable.normal_date);
                    dateLabels.setTextColor(mContext.getResources().getColor(R.color.selected_date));
                }
            } catch (Exception e){
                Log.d("error", e.getMessage());
            }
        }
        return convertView;
    }


    public void setDate() {
        try {
            int i, dayNumber = 1;
            int dayCount;
            // Fills maxDay consecutive cells starting at index firstDay+6, the first cell after
            // the headers and blanks.
            for (i = firstDay + 6, dayCount = maxDay + i; i < dayCount; i++) {

                days[i] = Integer.toString(dayNumber);

                // After passing the end of the Gregorian month, the number wraps by modulo; in a
                // 30-day month, 31 shows as 1 and 32 as 2. gregorianFirstDay keeps its advanced
                // value, so a second call starts from where the first ended.
                if(gregorianFirstDay > gregorianLastDay){
                    gregorianDates[i] = "" + (gregorianFirstDay%gregorianLastDay);
                } else {
                    gregorianDates[i] = Integer.toString(gregorianFirstDay);
                }
                dayNumber++;
                gregorianFirstDay++;
            }

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

}
