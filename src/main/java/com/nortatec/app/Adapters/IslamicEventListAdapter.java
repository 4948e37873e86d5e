/*
 * Binds a list of IslamicCalender entries to rows showing the event name, the Hijri date and the
 * Gregorian date, read from eventName, islamicDate and date. The adapter holds the list it is
 * given, so rows follow later changes to it once the adapter is notified. Row clicks have no
 * effect: the holder's onClick is empty and is never registered on a view.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.app.Libraries.IslamicCalender;
import com.nortatec.app.R;

import java.util.List;

public class IslamicEventListAdapter extends RecyclerView.Adapter<IslamicEventListAdapter.ViewHolder> {

    private List<IslamicCalender> islamicCalenderList;
    Context context;

    public IslamicEventListAdapter(List<IslamicCalender> islamicCalenderList, Context context) {
        this.islamicCalenderList = islamicCalenderList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.islamic_events_list, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.event_name.setText(islamicCalenderList.get(position).eventName);
        holder.islamic_date.setText(islamicCalenderList.get(position).islamicDate);
        holder.calendar_date.setText(islamicCalenderList.get(position).date);
    }

    @Override
    public int getItemCount() {
        return islamicCalenderList.size();
    }

    /**
     * Caches the row's text views; parentView and context are stored but not read in this adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView event_name, islamic_date, calendar_date;
        LinearLayout parentView;
        Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            event_name = (TextView) itemView.findViewById(R.id.event_name);
            islamic_date = (TextView) itemView.findViewById(R.id.islamic_date);
            calendar_date = (TextView) itemView.findViewById(R.id.calendar_date);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
