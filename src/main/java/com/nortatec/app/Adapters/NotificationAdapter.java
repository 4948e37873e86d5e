/*
 * Lists notifications in a RecyclerView, each row a single TextView. Its text is built as HTML
 * from the user's name, the item's title and its description, then rendered with Html.fromHtml.
 * Unread items get the body colour as background and read ones get white. Taps go through the
 * ViewHolder to the listener with the row's layout position.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatec.app.Libraries.NotificationList;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Context context;
    List<NotificationList> notificationList;
    private RecyclerViewClickListener itemListener;

    public NotificationAdapter(List<NotificationList> notifications, Context applicationContext, RecyclerViewClickListener itemListener) {
        this.notificationList = notifications;
        this.context = applicationContext;
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A notice_isRead of 0 marks an item unread, and any other value counts as read. Both
        // branches set a background so a recycled row never keeps the previous row's colour.
        if (notificationList.get(position).notice_isRead == 0)
            holder.parentView.setBackgroundResource(R.color.body);
        else
            holder.parentView.setBackgroundResource(R.color.white);

        Settings.toTheUpperCase(notificationList.get(position).notice.length() > 25 ? notificationList.get(position).notice.substring(0, 8).trim() + "\u2026" :notificationList.get(position).notice);
        String tempUser = notificationList.get(position).first_name + " " + notificationList.get(position).last_name;
        String user = tempUser.length() > 25 ? tempUser.substring(0, 8).trim() + "\u2026" :tempUser;

        String type;
        if (notificationList.get(position).notice_type.equals("notice"))
            type = notificationList.get(position).notice_type + "</strong>&nbsp;has been created on&nbsp;<strong>";
        else
            type = notificationList.get(position).notice_type + "ed</strong>&nbsp; on&nbsp;<strong>";

        // Only a notice_type of exactly "notice" (compared case-sensitively) gives the "created a
        // Notice" wording. Every other type gives the "commented on" wording. A null notice_type
        // would throw here.
        String html;
        if (notificationList.get(position).notice_type.equals("notice"))
            html =  "<strong> " + user + "</strong>,&nbsp;created a Notice at &nbsp;"+notificationList.get(position).title + ", &nbsp;" +notificationList.get(position).description;
        else
            html =  "<strong> " + user + "</strong>,&nbsp;commented on &nbsp;"+notificationList.get(position).title + ", &nbsp;" +notificationList.get(position).description;
        // fromHtml turns the strong tags into bold text and each &nbsp; into a non-breaking space,
        // so the name stays bold and the phrases stay joined.
        holder.title.setText(Html.fromHtml(html));

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Context context;
        TextView title;
        RelativeLayout parentView;

        public ViewHolder(View itemView,Context c) {
            super(itemView);
            this.context = c;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.title);
            // The read or unread background is applied to the view with id notification_list, not
            // to itemView itself.
            parentView = (RelativeLayout) itemView.findViewById(R.id.notification_list);
        }

        @Override
        public void onClick(View v) {
            itemListener.recyclerViewListClicked(v,this.getLayoutPosition());
        }
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

}
