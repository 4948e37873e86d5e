/*
 * Shows a list of comments with message, author and date, plus a flag button on each row. Tapping
 * the flag passes that comment's id to the hosting NoticeActivity's flagComment, so the adapter
 * must be created with that activity as its context.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatec.app.Activities.NoticeActivity;
import com.nortatec.app.Libraries.Comment;
import com.nortatec.app.R;

import java.util.List;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {
    private List<Comment> commentList;
    Context context;

    public CommentsListAdapter(List<Comment> commentList, Context c) {
        this.commentList = commentList;
        this.context = c;
    }

    @Override
    public CommentsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new ViewHolder(view, this.context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured at bind time; a recycled row is rebound and gets a new listener, so the index
        // matches the row's current comment unless the list changes without a rebind.
        final int index = position;

        holder.message.setText(commentList.get(position).message);
        holder.author.setText(commentList.get(position).author);
        holder.createdDate.setText(commentList.get(position).createdDate);

        // The cast throws ClassCastException at tap time if context is any other kind of object.
        holder.flagBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ((NoticeActivity) context).flagComment(commentList.get(index).id);
            }
        });
    }
    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public void suggestTime(){

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView message, author, createdDate;
        ImageView flagBtn;
        LinearLayout parentView;

        /**
         * Makes the whole row clickable with this holder as its listener; onClick has no body, so
         * row taps do nothing and only the flag button acts.
         */
        public ViewHolder(View itemView, Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            message = (TextView) itemView.findViewById(R.id.message);
            author = (TextView) itemView.findViewById(R.id.author);
            createdDate = (TextView) itemView.findViewById(R.id.created_date);
            flagBtn = (ImageView) itemView.findViewById(R.id.flag_btn);
            parentView = (LinearLayout) itemView.findViewById(R.id.parent_view);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
