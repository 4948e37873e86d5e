/*
 * Lists suggested prayer times, each row showing who made the suggestion, the formatted time, its
 * vote count and a vote control. The vote handler calls into PrayerSuggestionsActivity through the
 * Context given to the constructor. The owner of a suggestion sees a disabled vote button. A user
 * who has already voted sees the already-voted label instead of the button. A logged-out user who
 * taps the button gets the activity's suggestionBuilder.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatec.app.Activities.PrayerSuggestionsActivity;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Suggestion;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;

import java.util.List;

public class SuggestionsListAdapter extends RecyclerView.Adapter<SuggestionsListAdapter.ViewHolder> {

    Context context;
    List<Suggestion> suggestionList;
    private static RecyclerViewClickListener itemListener;


    /**
     * The Context must be a PrayerSuggestionsActivity, because the vote handler casts it; any
     * other Context throws ClassCastException on the first vote tap.
     */
    public SuggestionsListAdapter(List<Suggestion> suggestionList, Context c) {
        this.suggestionList = suggestionList;
        this.context = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestion_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.suggestedBy.setText(suggestionList.get(position).userName);
        holder.suggestedTime.setText(PrayerUtil.formatetime(suggestionList.get(position).prayerTime));
        // The int count is converted to a string, because setText with an int argument would treat
        // it as a string resource id.
        holder.voteCount.setText(Integer.toString(suggestionList.get(position).voteCount));
        // The image and enabled state are set in both branches, so a recycled row from an owner's
        // suggestion does not stay disabled.
        if(suggestionList.get(position).isOwner) {
            holder.voteBtn.setImageResource(R.drawable.thumb_vote);
            holder.voteBtn.setEnabled(false);
        }
        else {
            holder.voteBtn.setImageResource(R.drawable.thumb_active);
            holder.voteBtn.setEnabled(true);
        }
        // isVoted decides which of the button and the label is visible, separately from isOwner. A
        // suggestion can therefore be owned and voted, and then shows only the label.
        if(suggestionList.get(position).isVoted){
            holder.voteBtn.setVisibility(View.GONE);
            holder.alreadyVoted.setVisibility(View.VISIBLE);
        }
        else{
            holder.alreadyVoted.setVisibility(View.GONE);
            holder.voteBtn.setVisibility(View.VISIBLE);
        }

        // Each bind replaces the previous listener. On a tap it checks isOwner again, then reads
        // UserSession.isLoggedIn at that moment. A logged-in user calls voteSuggestion with the
        // row index; otherwise the activity's suggestionBuilder is shown.
        holder.voteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!suggestionList.get(position).isOwner) {
                    if (UserSession.isLoggedIn)
                        ((PrayerSuggestionsActivity)context).voteSuggestion(position);
                    else
                        ((PrayerSuggestionsActivity)context).suggestionBuilder.show();

                }
            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView suggestedBy, suggestedTime,voteCount, alreadyVoted;
        ImageView voteBtn;

        public ViewHolder(View itemView,Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            suggestedBy = (TextView) itemView.findViewById(R.id.suggested_by);
            suggestedTime =(TextView) itemView.findViewById(R.id.suggested_time);
            voteCount =(TextView) itemView.findViewById(R.id.vote_count);
            voteBtn =(ImageView) itemView.findViewById(R.id.vote_btn);
            alreadyVoted =(TextView) itemView.findViewById(R.id.already_voted);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getItemCount() {
        return suggestionList.size();
    }
}
