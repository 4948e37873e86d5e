/*
 * Shows a mosque's Jamaat rows: five rows read from lists indexed by prayer slot, skipping slot 1,
 * each with the prayer time, Jamaat time and Arabic name. The set-time button opens a 24-hour
 * picker seeded with the current Jamaat time, or with the prayer time when there is none. If the
 * chosen time lies strictly between this prayer's start and the next, it is passed to
 * MosqueDetailsActivity.suggestTime. The history button calls goToSuggestions. Both buttons cast
 * the context, so it must be a MosqueDetailsActivity.
 */
package com.nortatec.app.Adapters;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nortatec.app.Activities.MosqueDetailsActivity;
import com.nortatec.app.Libraries.CustomTimePickerDialog;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;

import java.util.ArrayList;
import java.util.List;

public class JamaatPrayersListAdapter extends RecyclerView.Adapter<JamaatPrayersListAdapter.ViewHolder> {

    Context context;
    private List<String> prayerTimeList, jamaatTimeList;
    private List<Integer> prayerTimeMinsList;
    /**
     * Holds the set-time and history buttons of the row at position 0, replaced each time that row
     * binds; other code reads them.
     */
    public ArrayList<View> targeViewsArray;

    public JamaatPrayersListAdapter(List<String> prayerTimeList, List<String> jamaatTimeList, List<Integer> prayerTimeMinsList, Context context) {
        this.jamaatTimeList = jamaatTimeList;
        this.prayerTimeList = prayerTimeList;
        this.prayerTimeMinsList = prayerTimeMinsList;
        this.context = context;
        targeViewsArray = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jamaat_prayer_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Maps row to slot as 0 to 0, 1 to 2, 2 to 3, 3 to 4 and 4 to 5, so slot 1 is never shown.
        final int i = position > 0 ? position + 1 : 0;
        if(position == 0){
            // Cleared first so the list holds only the latest row-0 buttons instead of growing on
            // every rebind.
            targeViewsArray.clear();
            targeViewsArray.add(holder.setTimeBtn);
            targeViewsArray.add(holder.historyBtn);

        }
        holder.prayerName.setText(Settings.prayerNamesExtended.get(i));
        holder.prayerTime.setText(PrayerUtil.formatetime(prayerTimeList.get(i)));
        holder.jamaatTime.setText(PrayerUtil.formatetime(jamaatTimeList.get(i)));

        if(Settings.prayerNamesExtended.get(i).toLowerCase().equals("jumma")){
            holder.prayerArabic.setText(Settings.arabicPrayerNames[6]);
        } else {
            holder.prayerArabic.setText(Settings.arabicPrayerNames[i]);
        }

        holder.setTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String[] time;
                // "--:--" means no Jamaat time is set, so the picker starts at the prayer time.
                // Either string must be two numbers joined by ":", or parseInt throws.
                if(jamaatTimeList.get(i).equals("--:--")) {
                    time = prayerTimeList.get(i).split(":");
                } else {
                    time = jamaatTimeList.get(i).split(":");
                }

                CustomTimePickerDialog timePicker = new CustomTimePickerDialog(context,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int selectedHour,
                                                  int selectedMinute) {
                                    if (UserSession.isLoggedIn) {
                                        // Minutes since midnight; for example, 13:30 gives 810.
                                        int suggestedTime = (selectedHour * 60) + selectedMinute, nextPrayerStartTime;
                                        if(Settings.prayerNamesExtended.get(i).toLowerCase().equals("isha")) {
                                            // Isha is bounded by 1435 minutes (23:55) instead of
                                            // by the next slot.
                                            nextPrayerStartTime = 1435;
                                        } else {
                                            // Requires prayerTimeMinsList to have an entry at i+1.
                                            nextPrayerStartTime = prayerTimeMinsList.get(i + 1);
                                        }
                                        // Both bounds are exclusive. With a start of 810 and a
                                        // next start of 960, only 811 to 959 are accepted. An
                                        // accepted time is passed unpadded, so 7:05 becomes "7:5".
                                        if(suggestedTime < nextPrayerStartTime && suggestedTime > prayerTimeMinsList.get(i)){
                                            ((MosqueDetailsActivity)context).suggestTime(i, selectedHour + ":" + selectedMinute);
                                        } else {
                                            Snackbar.make(v, "Incorrect Time for the prayer", Snackbar.LENGTH_LONG).show();
                                        }
                                    } else { // if not Logged In
                                        // When the user is not logged in, the picked time is
                                        // dropped and the activity's timeBuilder dialog is shown
                                        // instead.
                                        Log.i("Not ", "Logged In");
                                        ((MosqueDetailsActivity)context).timeBuilder.show();
                                    }


                            }
                        }, Integer.parseInt(time[0]), Integer.parseInt(time[1]),
                        true);
                timePicker.show();
            }
        });

        holder.historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((MosqueDetailsActivity)context).goToSuggestions(i);
            }


        });
    }

    @Override
    public int getItemCount() {
        // Returns zero rows unless jamaatTimeList has more than five entries, because slot 5 is
        // the highest index read.
        return jamaatTimeList.size() <= 5 ? 0 : 5;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView prayerName, prayerTime, prayerArabic,  jamaatTime;
        ImageView setTimeBtn, historyBtn;
        LinearLayout parentView;
        Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            // Item clicks go to the empty onClick below; only the two buttons act.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            prayerName = (TextView) itemView.findViewById(R.id.prayer_name);
            prayerTime = (TextView) itemView.findViewById(R.id.prayer_time);
            prayerArabic = (TextView) itemView.findViewById(R.id.prayer_arabic);
            jamaatTime = (TextView) itemView.findViewById(R.id.jamaat_time);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);
            setTimeBtn = (ImageView) itemView.findViewById(R.id.set_time_btn);
            historyBtn = (ImageView) itemView.findViewById(R.id.suggest_btn);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
