/*
 * Shows six computed prayer rows, each built from the shared Settings prayer names and times, a
 * countdown taken from the remaining-seconds list, an Arabic name and a notification icon. Each
 * row's notification type is stored as an int (0 to 2) in the default SharedPreferences. Tapping
 * the icon advances that value, commits it and rebinds every row through notifyDataSetChanged. The
 * row whose position equals Settings.nextPrayer is highlighted. Row 1 has a fixed icon and no
 * click action, and row 5 reads and writes the preference key at index 6 instead of 5.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.nortatec.app.Services.PrayerNotificationService;

import java.util.List;

public class ComputedPrayersListAdapter extends RecyclerView.Adapter<ComputedPrayersListAdapter.ViewHolder> {

    /**
     * Seconds remaining for each row, indexed by row position; a value of zero or less shows
     * "--:--:--".
     */
    private List<Integer> remaingTimeList;
    Context context;
    Intent intent = new Intent(UserSession.context, PrayerNotificationService.class);
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;

    public ComputedPrayersListAdapter(List<Integer> remaingTimeList, Context context) {
        this.remaingTimeList = remaingTimeList;
        this.context = context;
        // One editor is created here and shared by every row's click listener, each of which
        // commits through it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedEditor = sharedPref.edit();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.computed_prayer_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final int pos = position;
        holder.prayerName.setText(Settings.prayerNamesExtended.get(pos));

        holder.prayerTime.setText(PrayerUtil.formatetime(Settings.prayerTimes.get(pos)));
        // Row 1 always shows notificationTypeImg[3] and is not clickable. The line at the end of
        // this method sets this again, because setOnClickListener makes the view clickable.
        if(position == 1){
            holder.notificationBtn.setImageResource(Settings.notificationTypeImg[3]);
            holder.notificationBtn.setClickable(false);
            holder.notificationBtn.setFocusable(false);
        } else if(pos == 5){
            // Row 5 uses key index 6. The click handler writes the same key, so the icon shown and
            // the value toggled stay in step.
            holder.notificationBtn.setImageResource(Settings.notificationTypeImg[sharedPref.getInt(Settings.prayerNotificationNames[6], 0)]);
        } else if (pos == Settings.nextPrayer){
            // The next-prayer row draws from iconArray instead of notificationTypeImg, indexed by
            // the same stored value 0 to 2.
            holder.notificationBtn.setImageResource(Settings.iconArray[sharedPref.getInt(Settings.prayerNotificationNames[pos], 0)]);

        } else {
            holder.notificationBtn.setImageResource(Settings.notificationTypeImg[sharedPref.getInt(Settings.prayerNotificationNames[pos], 0)]);
        }

        // The icon is dimmed to half opacity when notifications are off globally; the next-prayer
        // branch below resets it to full opacity.
        if(!Settings.alarm_notification){
            holder.notificationBtn.setAlpha((float)0.5);
        } else {
            holder.notificationBtn.setAlpha((float)1.0);
        }
        Resources resource = context.getResources();
        // Views are recycled, so both branches set every colour; otherwise a reused holder would
        // keep the highlight from its previous row.
        if(pos == Settings.nextPrayer){
            holder.parentView.setBackgroundResource(R.color.colorAccent);
            holder.prayerArabic.setTextColor(resource.getColor(R.color.white));
            holder.prayerName.setTextColor(resource.getColor(R.color.white));
            holder.prayerTime.setTextColor(resource.getColor(R.color.white));
            holder.remaingingTime.setTextColor(resource.getColor(R.color.white));
            holder.notificationBtn.setAlpha((float)1.0);
        } else {
            holder.parentView.setBackgroundResource(R.color.white);
            holder.prayerArabic.setTextColor(resource.getColor(R.color.common_plus_signin_btn_text_light_disabled));
            holder.prayerName.setTextColor(resource.getColor(R.color.grey1));
            holder.prayerTime.setTextColor(resource.getColor(R.color.grey1));
            holder.remaingingTime.setTextColor(resource.getColor(R.color.grey1));
        }

        if(remaingTimeList.get(pos) > 0){
            // Example: 3725 seconds gives hour 1, min 2, secs 5, shown as "01:02:05"; values under
            // 10 get a leading zero.
            int hour = remaingTimeList.get(pos) / 3600;
            int min = ((remaingTimeList.get(pos) - (hour * 3600)) / 60);
            int secs = remaingTimeList.get(pos) - (hour * 3600) - (min * 60);
            holder.remaingingTime.setText((hour > 9 ? hour : "0" + hour) + ":" + (min > 9 ? min : "0" + min) + ":" + (secs > 9 ? secs : "0" + secs));
        } else {
            holder.remaingingTime.setText("--:--:--");
        }
        // A row named "jumma" in any case takes Arabic name index 6; every other row uses its own
        // position.
        if(Settings.prayerNamesExtended.get(pos).toLowerCase().equals("jumma")){
            holder.prayerArabic.setText(Settings.arabicPrayerNames[6]);
        } else {
            holder.prayerArabic.setText(Settings.arabicPrayerNames[pos]);
        }

        holder.notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Settings.alarm_notification) {
                    if(pos == 5){
                        // The stored value cycles 0, 1, 2, 0 through +1 mod 3. A missing key reads
                        // as 0, so the first tap stores 1.
                        sharedEditor.putInt(Settings.prayerNotificationNames[6], (sharedPref.getInt(Settings.prayerNotificationNames[6], 0) + 1)%3);
                    } else {
                        sharedEditor.putInt(Settings.prayerNotificationNames[pos], (sharedPref.getInt(Settings.prayerNotificationNames[pos], 0) + 1) % 3);
                    }
                    sharedEditor.commit();
                    // Rebinds all rows so the icon is redrawn from the newly committed value.
                    notifyDataSetChanged();
                }else {
                    Snackbar.make(v, "Enable Prayer Notification from setting screen", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        holder.notificationBtn.setClickable(pos != 1); // setOnClickListener made it clickable again
    }

    @Override
    public int getItemCount() {
        // The count is fixed at six once prayerTimes is set, and zero while it is null. The names
        // list and the remaining-time list must therefore hold at least six entries.
        return Settings.prayerTimes == null ? 0 : 6;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView prayerName, prayerTime, prayerArabic, remaingingTime;
        ImageView notificationBtn;
        LinearLayout parentView;
        Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            // Item clicks reach the empty onClick below; only the notification icon reacts to
            // taps.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            prayerName = (TextView) itemView.findViewById(R.id.prayer_name);
            prayerTime = (TextView) itemView.findViewById(R.id.prayer_time);
            prayerArabic = (TextView) itemView.findViewById(R.id.prayer_arabic);
            remaingingTime = (TextView) itemView.findViewById(R.id.remaining_time);

            notificationBtn = (ImageView) itemView.findViewById(R.id.notification_btn);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
