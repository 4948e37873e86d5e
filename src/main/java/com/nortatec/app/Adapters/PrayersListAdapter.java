/*
 * Shows the day's prayers from static lists in Settings rather than from a list passed in, one row
 * per entry of Settings.prayerNamesExtended. Each row shows the name, a formatted time, an Arabic
 * name, and an alarm icon chosen by a notification-type index stored in default SharedPreferences.
 * The row count follows the size of prayerNamesExtended, or 0 when it is null, so Settings must be
 * filled before the list can show anything.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

public class PrayersListAdapter extends RecyclerView.Adapter<PrayersListAdapter.ViewHolder> {

    Context context;
    SharedPreferences sharedPref;

    public PrayersListAdapter(Context c) {

        this.context = c;
        // The default SharedPreferences are fetched once here, and every later bind reads the
        // stored notification ints from this instance.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prayer_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.prayerName.setText(Settings.prayerNamesExtended.get(position));
        // prayerTimes and arabicPrayerNamesExtended are indexed by the same position, so each must
        // hold at least as many entries as prayerNamesExtended.
        holder.prayerTime.setText(PrayerUtil.formatetime(Settings.prayerTimes.get(position)));
        holder.prayerArabic.setText(Settings.arabicPrayerNamesExtended[position]);

        // A saturation of 0 makes the alarm icon greyscale, whichever image is set below.
        int saturation = 0;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        holder.alarmIcon.setColorFilter(filter);

        Log.d("Position", "" + position);
        // Rows 1 and 5 do not map directly to a notification setting index
        if (position == 1) {
            // Row 1 always uses image index 3 and reads no preference.
            holder.alarmIcon.setImageResource(Settings.notificationTypeImg[3]);
        } else if (position == 5) {
            // Row 5 reads the key at prayerNotificationNames[6], while every other row reads the
            // key at its own position; for example, row 4 reads index 4. The stored int, 0 when
            // unset, indexes notificationTypeImg, so it must be in range.
            holder.alarmIcon.setImageResource(Settings.notificationTypeImg[sharedPref.getInt(Settings.prayerNotificationNames[6], 0)]);
        } else {
            holder.alarmIcon.setImageResource(Settings.notificationTypeImg[sharedPref.getInt(Settings.prayerNotificationNames[position], 0)]);
        }


    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView prayerName, prayerTime, prayerArabic;
        ImageView alarmIcon;

        public ViewHolder(View itemView, Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            prayerName = (TextView) itemView.findViewById(R.id.prayer_name);
            prayerTime = (TextView) itemView.findViewById(R.id.prayer_time);
            prayerArabic = (TextView) itemView.findViewById(R.id.prayer_arabic);
            alarmIcon = (ImageView) itemView.findViewById(R.id.prayer_alarm_icon);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getItemCount() {
        // A null prayerNamesExtended gives an empty list instead of a NullPointerException.
        return Settings.prayerNamesExtended == null ? 0 : Settings.prayerNamesExtended.size();
    }

}
