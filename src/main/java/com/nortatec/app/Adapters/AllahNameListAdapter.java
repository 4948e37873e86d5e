/*
 * Shows a list of names, each row holding an Arabic form, an English form, a meaning and an
 * explanation. onCreateViewHolder inflates the allah_names row, and onBindViewHolder copies the
 * four fields of the entry at that position into the row's text views.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatec.app.Libraries.AllahName;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.R;

import java.util.List;

public class AllahNameListAdapter extends RecyclerView.Adapter<AllahNameListAdapter.ViewHolder> {

    Context context;
    /**
     * Static, so one value is shared by every instance of this adapter.
     */
    private static RecyclerViewClickListener itemListener;
    List<AllahName> allahNamesList;

    public AllahNameListAdapter(List<AllahName> allahNamesList, Context c) {
        this.allahNamesList = allahNamesList;
        this.context = c;
    }

    @Override
    public AllahNameListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allah_names, parent, false);
        return new ViewHolder(view, this.context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.arabic.setText(allahNamesList.get(position).arabicName);
        holder.english.setText(allahNamesList.get(position).englisName);
        holder.meaning.setText(allahNamesList.get(position).meaning);
        holder.explanation.setText(allahNamesList.get(position).explanation);
    }


    @Override
    public int getItemCount() {
        return allahNamesList.size();
    }


    /**
     * Finds the four text views once per row; onClick is not registered on any view here, so this
     * code never calls it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView arabic, english, meaning, explanation;
        Context context;
        public ViewHolder(View itemView, Context c) {
            super(itemView);
            this.context = c;
            arabic = (TextView) itemView.findViewById(R.id.arabic);
            english = (TextView) itemView.findViewById(R.id.english);
            meaning = (TextView) itemView.findViewById(R.id.meaning);
            explanation = (TextView) itemView.findViewById(R.id.explanation);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
