/*
 * Lists favourite mosques from the shared Settings.favMosquesList, shortening long names and
 * addresses. A tap on a row is forwarded to the RecyclerViewClickListener with that row's layout
 * position. The list is read directly at bind time and count time, so the owner must notify the
 * adapter after changing it.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

public class FavMosquesListAdapter extends RecyclerView.Adapter<FavMosquesListAdapter.ViewHolder> {

    private RecyclerViewClickListener itemListener;
    Context context;

    public FavMosquesListAdapter(Context context, RecyclerViewClickListener itemListener) {
        this.itemListener = itemListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A name longer than 21 characters is cut to its first 20 plus " ...", so a 22-character
        // name shows 20 characters and a 21-character name shows whole. An address longer than 25
        // characters is cut to 24 in the same way.
        holder.mosqueName.setText(Settings.favMosquesList.get(position).name.length() > 21 ? Settings.favMosquesList.get(position).name.substring(0, 20) + " ...": Settings.favMosquesList.get(position).name);
        holder.mosqueAddress.setText(Settings.favMosquesList.get(position).address.length() > 25 ? Settings.favMosquesList.get(position).address.substring(0,24) + " ..." : Settings.favMosquesList.get(position).address);
    }


    @Override
    public int getItemCount() {
        return Settings.favMosquesList.size();

    }

    /**
     * This holder is non-static so that onClick can reach the adapter's itemListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mosqueName, mosqueAddress;
        Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            mosqueName = (TextView) itemView.findViewById(R.id.mosque_name);
            mosqueAddress = (TextView) itemView.findViewById(R.id.mosque_address);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout, which matches the
            // index in favMosquesList as bound.
            itemListener.recyclerViewListClicked(v, this.getLayoutPosition());
        }
    }

}
