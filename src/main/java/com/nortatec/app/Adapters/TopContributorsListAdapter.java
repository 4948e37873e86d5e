/*
 * Shows each TopContributor as one contributor_item row whose text is the contributor's fullList
 * string rendered as HTML. Row taps go from each ViewHolder to a RecyclerViewClickListener along
 * with the row's layout position.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.TopContributor;
import com.nortatec.app.R;

import java.util.List;

public class TopContributorsListAdapter extends RecyclerView.Adapter<TopContributorsListAdapter.ViewHolder> {

    List<TopContributor> contributorList;
    Context context;
    /**
     * Static, so it is shared by every instance: the listener of the most recently built adapter
     * receives taps from all holders, including holders of older adapters.
     */
    private static RecyclerViewClickListener itemListener;


    public TopContributorsListAdapter(List<TopContributor> contributorList, Context c, RecyclerViewClickListener recyclerViewClickListener) {
        this.contributorList = contributorList;
        this.context = c;
        itemListener = recyclerViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contributor_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // fullList is parsed as HTML, so markup in it shows as styled text rather than literally.
        holder.fullList.setText(Html.fromHtml(contributorList.get(position).fullList));
        Log.d("postion", position + "");
    }

    @Override
    public int getItemCount() {
        return contributorList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        TextView uCity, state, firstName, lastName, country, mosqueId, counter, fullList;


        /**
         * Only the full_list_list text view is looked up; the row view itself is made clickable
         * and sends its taps to onClick.
         */
        public ViewHolder(View itemView, Context c) {
            super(itemView);
            context = c;
            itemView.setClickable(true);

            itemView.setOnClickListener(this);
            fullList = (TextView) itemView.findViewById(R.id.full_list_list);

        }

        @Override
        public void onClick(View v) {
            itemListener.recyclerViewListClicked(v, this.getLayoutPosition());
        }
    }
}
