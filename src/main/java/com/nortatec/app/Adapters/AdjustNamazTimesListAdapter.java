/*
 * Lists one row per prayer with a slider and plus/minus buttons for shifting that prayer's time in
 * minutes, keeping each row's value in default shared preferences under
 * Settings.prayerAdjustmentKeys at the row's index. The stored value is the slider progress, where
 * 30 means no shift and the shown minutes are progress minus 30. Each change sets
 * Settings.isAdjustTimeStateChanged and, when alarm notifications are on, cancels and reschedules
 * the alarms. Three public flags read during binding let the owner enable or disable the controls,
 * reset every row to zero, and trigger a one-off alarm reschedule.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortatec.app.Libraries.AdjustSalatTimes;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.List;

public class AdjustNamazTimesListAdapter extends RecyclerView.Adapter<AdjustNamazTimesListAdapter.ViewHolder> {

    Context context;
    List<AdjustSalatTimes> adjustSalatTimes;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;
    int adjustMinutes;
    /**
     * Progress meaning a zero shift; together with seekBarMaxPoint it gives the offset used for
     * display, progress minus 30.
     */
    final int seekBarMidPoint = 30;
    final int seekBarMaxPoint = 60;
    /**
     * Read on each bind, so a change to these flags affects only rows bound afterwards.
     */
    public Boolean isEnableSliders = true;
    public Boolean isResetAllSliders = false;
    public Boolean setAlramNotifation = false;

    public AdjustNamazTimesListAdapter(List<AdjustSalatTimes> adjustSalatTimes, Context c) {
        this.adjustSalatTimes = adjustSalatTimes;
        this.context = c;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        sharedEditor = sharedPref.edit();

    }

    @Override
    public AdjustNamazTimesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adjust_namaz_time_item, parent, false);
        return new ViewHolder(view, this.context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Set the data from the shared preferences to the seekbar, text view
        final int pos = position;

        // A missing key reads as -1 and means no adjustment: 0 minutes with the slider at its
        // midpoint. Otherwise a stored 45 shows 45 + 30 - 60 = 15 Min and a stored 10 shows -20
        // Min.
        adjustMinutes = sharedPref.getInt(Settings.prayerAdjustmentKeys[pos], -1) == -1 ? 0 : sharedPref.getInt(Settings.prayerAdjustmentKeys[pos], 0) + seekBarMidPoint - seekBarMaxPoint;
        // This runs before the listener below is replaced, so on a recycled holder the listener
        // from its earlier bind hears the change when the value differs.
        holder.mseek_Bar.setProgress(sharedPref.getInt(Settings.prayerAdjustmentKeys[pos], -1) == -1 ? seekBarMidPoint : sharedPref.getInt(Settings.prayerAdjustmentKeys[pos], 0));
        holder.min_count.setText(String.valueOf(adjustMinutes) + " Min");
        holder.salat_english.setText(adjustSalatTimes.get(position).englisName);

       // Cleared by the first row bound, so one round of binding reschedules the alarms once
       // rather than once per row.
       if (setAlramNotifation){
           if (Settings.alarm_notification) {
               Settings.cancelAlarms();
               Settings.scheduleAlarm();
           }
           setAlramNotifation = false;
       }

        // The flag is not cleared here, so every row bound while it is set is written back to the
        // midpoint.
        if (isResetAllSliders) {
            // Reset the seekbar to its midpoint, store it and show the seekbar Text
            int minutes = 0;
            sharedEditor = sharedPref.edit();
            sharedEditor.putInt(Settings.prayerAdjustmentKeys[pos], seekBarMidPoint);
            sharedEditor.commit();
            holder.min_count.setText(minutes + " Min");
            Settings.isAdjustTimeStateChanged = 1;
            holder.mseek_Bar.setProgress(seekBarMidPoint);
        }

        if (isEnableSliders) {
            holder.mseek_Bar.setEnabled(true);
            holder.time_plus.setEnabled(true);
            holder.time_minus.setEnabled(true);

            holder.time_plus.setAlpha(1f);
            holder.time_minus.setAlpha(1f);
        } else {
            // Disabled buttons are dimmed to half opacity; the slider is only disabled, not
            // dimmed.
            holder.mseek_Bar.setEnabled(false);
            holder.time_plus.setEnabled(false);
            holder.time_minus.setEnabled(false);

            holder.time_plus.setAlpha(0.5f);
            holder.time_minus.setAlpha(0.5f);
        }

        holder.mseek_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings.isAdjustTimeStateChanged = 1;
                // Example: progress 25 gives 25 + 30 - 60 = -5 Min.
                int minutes = progress + seekBarMidPoint - seekBarMaxPoint;
                sharedEditor = sharedPref.edit();
                // the holder's row now: a rebind's setProgress reaches the listener of the row it held before
                sharedEditor.putInt(Settings.prayerAdjustmentKeys[holder.getLayoutPosition()], progress);
                sharedEditor.commit();
                holder.min_count.setText(minutes + " Min");
                if(Settings.alarm_notification){
                    Settings.cancelAlarms();
                    Settings.scheduleAlarm();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        holder.time_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value before the change is saved first; setProgress then fires the slider
                // listener, which saves progress - 1 over it. For example, 30 is saved, then 29 is
                // stored and -1 Min is shown. At progress 0 the call changes nothing and no
                // listener fires, so the saved value stays current.
                int progress = holder.mseek_Bar.getProgress();
                sharedEditor = sharedPref.edit();
                // pos is the position from this bind, while the slider listener writes under the
                // holder's current position.
                sharedEditor.putInt(Settings.prayerAdjustmentKeys[pos], progress);
                sharedEditor.commit();
                holder.mseek_Bar.setProgress((progress - 1));
                Settings.isAdjustTimeStateChanged = 1;
                if(Settings.alarm_notification){
                    Settings.cancelAlarms();
                    Settings.scheduleAlarm();
                }
            }
        });

        holder.time_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = holder.mseek_Bar.getProgress();
                sharedEditor = sharedPref.edit();
                sharedEditor.putInt(Settings.prayerAdjustmentKeys[pos], progress);
                sharedEditor.commit();
                // Mirrors the minus button: progress 30 becomes 31 through the listener and shows
                // 1 Min; at the slider's maximum the value does not change.
                holder.mseek_Bar.setProgress((progress + 1));
                Settings.isAdjustTimeStateChanged = 1;
                if(Settings.alarm_notification){
                    Settings.cancelAlarms();
                    Settings.scheduleAlarm();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Rows index Settings.prayerAdjustmentKeys by position, so the list must not be longer
        // than that array.
        return adjustSalatTimes.size();
    }


    /**
     * Caches the row's views; onClick has no body and is not registered on any view here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView salat_english;
        SeekBar mseek_Bar;
        TextView min_count;
        TextView time_minus;
        TextView time_plus;

        Context context;
        public ViewHolder(View itemView, Context c) {
            super(itemView);
            this.context = c;
            salat_english = (TextView) itemView.findViewById(R.id.salat_english);
            mseek_Bar = (SeekBar) itemView.findViewById(R.id.mseek_Bar);
            min_count = (TextView) itemView.findViewById(R.id.min_count);
            time_minus = (TextView) itemView.findViewById(R.id.time_minus);
            time_plus = (TextView) itemView.findViewById(R.id.time_plus);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
