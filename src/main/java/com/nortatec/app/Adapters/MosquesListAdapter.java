/*
 * Shows a list of mosques in a RecyclerView, one row per Mosque, with its name, address,
 * approximate distance, and either a formatted prayer time or a suggestion prompt. The list and
 * click listener come in through the constructor and are read on every bind, so changes to the
 * list only appear once the adapter is notified. Row taps go through each ViewHolder to the
 * listener, along with the tapped row's layout position.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.List;

public class MosquesListAdapter extends RecyclerView.Adapter<MosquesListAdapter.ViewHolder> {

    Context context;
    List<Mosque> mosqueList;
    private RecyclerViewClickListener itemListener;

    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder always see the caller's
     * current contents.
     */
    public MosquesListAdapter(List<Mosque> mosqueList, Context c,RecyclerViewClickListener itemListener) {
        this.mosqueList = mosqueList;
        this.itemListener = itemListener;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mosque_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mosqueName.setText(mosqueList.get(position).name);
        holder.mosqueAddress.setText(mosqueList.get(position).address);
        // Distance text is the raw double, then the label picked from Settings.distance_types by
        // Settings.distance_unit, then "approx". For example, 1.5 with a label L gives "1.5 L
        // approx". Settings.distance_unit must be a valid index into that array.
        holder.mosqueDistance.setText(Double.toString(mosqueList.get(position).distance) + " "+ Settings.distance_types[Settings.distance_unit]+" approx");
        // An empty prayerTime hides the time and shows the suggest prompt instead. Both views are
        // set in each branch because a recycled row keeps the previous row's visibility. A null
        // prayerTime would throw here.
        if (!mosqueList.get(position).prayerTime.equals("")){
            holder.prayerTime.setText(PrayerUtil.formatetime(mosqueList.get(position).prayerTime));
            holder.suggestBtn.setVisibility(View.GONE);
            holder.prayerTime.setVisibility(View.VISIBLE);
        }else{
            holder.suggestBtn.setVisibility(View.VISIBLE);
            holder.prayerTime.setVisibility(View.GONE);
        }


    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView mosqueName,mosqueAddress,prayerTime, suggestBtn,mosqueDistance;

        public ViewHolder(View itemView,Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            mosqueName = (TextView) itemView.findViewById(R.id.mosque_name);
            mosqueAddress = (TextView) itemView.findViewById(R.id.mosque_address);
            prayerTime =(TextView) itemView.findViewById(R.id.prayer_time);
            suggestBtn =(TextView) itemView.findViewById(R.id.suggest_btn);
            mosqueDistance = (TextView) itemView.findViewById(R.id.mosque_distance);
        }

        @Override
        public void onClick(View v) {
            // The listener receives the tapped view and its current layout position, which it can
            // use to index the same list.
            itemListener.recyclerViewListClicked(v,this.getLayoutPosition());
        }
    }

    @Override
    public int getItemCount() {
        return mosqueList.size();
    }
}
