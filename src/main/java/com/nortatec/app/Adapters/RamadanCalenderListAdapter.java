/*
 * Lists the days of a Ramadan calendar, one RamadanCalender per row, showing its id, date, and the
 * shuoor and iftaar texts. A row whose ramadanDate matches its currentData is highlighted with the
 * accent background and white text; every other row gets a white background with grey3 text. Each
 * bind reapplies all colours because rows are reused.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.app.Libraries.RamadanCalender;
import com.nortatec.app.R;

import java.util.List;

public class RamadanCalenderListAdapter extends RecyclerView.Adapter<RamadanCalenderListAdapter.ViewHolder> {

    Context context;
    private List<RamadanCalender> ramadanCalaenderList;

    public RamadanCalenderListAdapter(List<RamadanCalender> ramadanCalaenderList, Context c) {
        this.ramadanCalaenderList = ramadanCalaenderList;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ramadan_calender_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Both strings are split on '-' and their first three parts are compared as integers, so
        // "07" equals "7" and any parts past the third are ignored. Each string needs at least
        // three numeric parts, or binding throws ArrayIndexOutOfBoundsException or
        // NumberFormatException.
        String[] currentData = ramadanCalaenderList.get(position).currentData.split("-");
        String[] ramadanDate = ramadanCalaenderList.get(position).ramadanDate.split("-");
        // Colours are resolved through the Context given to the constructor, so that Context must
        // still be valid while rows are bound.
        Resources resource = context.getResources();
        if(Integer.parseInt(currentData[0]) == Integer.parseInt(ramadanDate[0])  && Integer.parseInt(currentData[1]) == Integer.parseInt(ramadanDate[1])
                && Integer.parseInt(currentData[2]) == Integer.parseInt(ramadanDate[2]))
        {
            // All five views are coloured in this branch and in the else branch, so no recycled
            // row keeps a highlight it should not have.
            holder.parentView.setBackgroundResource(R.color.colorAccent);
            holder.txtId.setTextColor(resource.getColor(R.color.white));
            holder.txtDate.setTextColor(resource.getColor(R.color.white));
            holder.txtShuoor.setTextColor(resource.getColor(R.color.white));
            holder.txtIftaar.setTextColor(resource.getColor(R.color.white));
        }
        else
        {
            holder.parentView.setBackgroundResource(R.color.white);
            holder.txtId.setTextColor(resource.getColor(R.color.grey3));
            holder.txtDate. setTextColor(resource.getColor(R.color.grey3));
            holder.txtShuoor.setTextColor(resource.getColor(R.color.grey3));
            holder.txtIftaar.setTextColor(resource.getColor(R.color.grey3));
        }
        // The int id is converted to a string first, because setText with an int argument would
        // treat it as a string resource id.
        holder.txtId.setText(Integer.toString(ramadanCalaenderList.get(position).id));
        holder.txtDate.setText(ramadanCalaenderList.get(position).date);
        holder.txtShuoor.setText(ramadanCalaenderList.get(position).shuoor);
        holder.txtIftaar.setText(ramadanCalaenderList.get(position).iftaar);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView txtId, txtDate, txtShuoor, txtIftaar;
        LinearLayout parentView;
        public ViewHolder(View itemView, Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            txtId = (TextView) itemView.findViewById(R.id.day);
            txtDate = (TextView) itemView.findViewById(R.id.date);
            txtShuoor = (TextView) itemView.findViewById(R.id.shuoor);
            txtIftaar = (TextView) itemView.findViewById(R.id.iftaar);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);

        }

        /**
         * Row taps are accepted but have no effect.
         */
        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getItemCount() {
        return ramadanCalaenderList.size();
    }
}
