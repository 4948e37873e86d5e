/*
 * Shows notices in a RecyclerView, binding each Notice's title, owner and created date straight
 * into a row inflated from notice_item. The list and listener are given to the constructor. Taps
 * on a row are forwarded by the ViewHolder to the listener with that row's layout position, so the
 * listener finds the notice by index in the same list.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatec.app.Libraries.Notice;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.R;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {

    Context context;
    private List<Notice> noticeList;
    private RecyclerViewClickListener itemListener;

    /**
     * The caller's list is held by reference and read live, so the caller must notify the adapter
     * after changing it.
     */
    public NoticeListAdapter(List<Notice> noticeList, Context c, RecyclerViewClickListener itemListener) {
        this.noticeList = noticeList;
        this.itemListener = itemListener;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(noticeList.get(position).title);
        holder.owner.setText(noticeList.get(position).owner);
        // The date string is shown exactly as stored, with no parsing or formatting.
        holder.createdDate.setText(noticeList.get(position).createdDate);

    }


    public void suggestTime(){

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView title, owner, createdDate;
        RelativeLayout parentView;

        /**
         * Each holder makes its whole row clickable and looks up its views once, so binding only
         * has to set text.
         */
        public ViewHolder(View itemView,Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.title);
            owner = (TextView) itemView.findViewById(R.id.owner);
            createdDate = (TextView) itemView.findViewById(R.id.created_date);
            parentView = (RelativeLayout) itemView.findViewById(R.id.parent_view);
        }

        @Override
        public void onClick(View v) {
            itemListener.recyclerViewListClicked(v,this.getLayoutPosition());
        }
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }
}
