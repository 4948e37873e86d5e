/*
 * Lists the notifications stored in the local SQLite notification table, highest id first, and
 * routes a tapped one to the matching screen. onCreate only attaches the adapter, and onResume
 * calls loadNotificationData, so the list is rebuilt from the database each time the screen comes
 * to the foreground. A tap marks the row read, lowers the global unread counter and replaces
 * Settings.selectedMosquesList with one Mosque built from the row. It then opens
 * NoticeBoardActivity for a "notice" type or NoticeActivity for a "comment" type.
 */
package com.nortatec.app.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.NotificationAdapter;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.NotificationList;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements RecyclerViewClickListener {

    RecyclerView notificationRecyclerView;
    /**
     * Shared with NotificationAdapter by reference and refilled in place by loadNotificationData.
     */
    List<NotificationList> notificationsList = new ArrayList<>();

    DbHelper dbHelper;
    ContentValues contentValues;
    NotificationAdapter adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Reused by every tap; each case assigns a fresh Intent before starting it.
     */
    Intent intent;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up application back button, handled in onOptionsItemSelected()
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.dbHelper = new DbHelper(this.getApplicationContext());
        contentValues = new ContentValues();

        // Initiate Crashlytic
        Fabric.with (this, new Crashlytics ());

        // Log user information data
        Settings.logCrashlyticUserInfo ("Notification Activity");

        // Attach adapter to RecyclerView
        notificationRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new NotificationAdapter(notificationsList, getApplicationContext (), this);
        notificationRecyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getApplicationContext ());
        notificationRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Rebuilds notificationsList from every row of the notification table and switches between the
     * list and the empty-state text.
     */
    public void loadNotificationData () {
        RecyclerView recList      = (RecyclerView) findViewById(R.id.recyclerview);
        TextView     noRecodFound = (TextView) findViewById(R.id.no_record_found);

        notificationsList.clear();

        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        // Ordering by id descending puts the most recently inserted rows first.
        Cursor         res = db.rawQuery ("SELECT * FROM  notification ORDER BY ID DESC ", null);

        // Visibility comes from dbHelper.getCount rather than the cursor; with zero rows the "no
        // record" text shows and the list stays empty.
        if (dbHelper.getCount("notification") > 0) {
            recList.setVisibility(View.VISIBLE);
            noRecodFound.setVisibility(View.GONE);

            // Walks the cursor from the first row until it passes the last, adding one entry per
            // row.
            res.moveToFirst();
            while (!res.isAfterLast()) {

                // Columns are looked up by name, so each field maps to its column whatever the
                // table's column order.
                notificationsList.add(new NotificationList (
                    res.getInt (res.getColumnIndex ("id")),
                    res.getInt (res.getColumnIndex ("notice_id")),
                    res.getString (res.getColumnIndex ("notice_title")),
                    res.getString (res.getColumnIndex ("notice_desc")),
                    res.getString (res.getColumnIndex ("notice_type")),
                    res.getInt (res.getColumnIndex ("notice_isRead")),
                    res.getString (res.getColumnIndex ("google_mosque_id")),
                    res.getDouble (res.getColumnIndex ("lat")),
                    res.getDouble (res.getColumnIndex ("lng")),
                    res.getString (res.getColumnIndex ("notice")),
                    res.getString (res.getColumnIndex ("first_name")),
                    res.getString (res.getColumnIndex ("last_name"))
                ));

                res.moveToNext();
            }
        } else {
            recList.setVisibility(View.GONE);
            noRecodFound.setVisibility(View.VISIBLE);
        }
        // Only the cursor is closed here; the readable database stays open.
        res.close();

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handles the toolbar up arrow; the method reports every item as handled by returning
        // true, matched or not.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void recyclerViewListClicked (View v, int position) {

        // Marks the tapped row read by its table id before navigating, so the reload in onResume
        // shows the read flag on return.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE notification SET notice_isRead= 1 WHERE id= "+notificationsList.get(position).id);
        db.close();

        // Packs the row's notice id, title, description, coordinates and place id into a Mosque,
        // so the next screen can read it from Settings as the selected mosque.
        Mosque notificationMosque = new Mosque (
            Integer.toString (notificationsList.get(position).notice_id),
            notificationsList.get(position).title,
            notificationsList.get(position).description,
            notificationsList.get(position).latitude,
            notificationsList.get(position).longitude,
            notificationsList.get(position).google_mosque_id
        );

        // Lowers the global unread counter without going below zero.
        Settings.notificationCounter = (Settings.notificationCounter > 0) ? --Settings.notificationCounter : Settings.notificationCounter;

        // Any type other than "notice" or "comment" opens nothing, although the row is already
        // marked read.
        switch(notificationsList.get(position).notice_type){
            case "notice" :
                intent = new Intent(this.getApplicationContext(), NoticeBoardActivity.class);

                // Replaces the selection with this single mosque at position 0, which the target
                // screen reads.
                if (Settings.selectedMosquesList == null) {
                    Settings.selectedMosquesList = new ArrayList<> ();
                }  else {
                    Settings.selectedMosquesList.clear();
                }
                Settings.selectedMosquesList.add(notificationMosque);
                Settings.selectedMosquePosition = 0;
                intent.putExtra("noticeID", (notificationsList.get(position).notice_id));
                // The empty parent extra makes NoticeBoardActivity run its mark-as-read step, but
                // since the value is not "notification" it stays on the board instead of
                // forwarding.
                intent.putExtra("parent", "");
                startActivity(intent);
                break;

            case "comment":
                intent = new Intent(this.getApplicationContext(), NoticeActivity.class);

                if (Settings.selectedMosquesList == null) {
                    Settings.selectedMosquesList = new ArrayList<> ();
                } else  {
                    Settings.selectedMosquesList.clear();
                }
                Settings.selectedMosquesList.add(notificationMosque);
                Settings.selectedMosquePosition = 0;
                // Here the notice id is sent as a string, while the "notice" case sends it as an
                // int.
                intent.putExtra("noticeID", Integer.toString(notificationsList.get(position).notice_id));
                intent.putExtra("noticeTitle", "Notice Comment");
                startActivity(intent);
                break;
        }
    }

    /**
     * Reloads on every resume, so read flags changed by a tap or in other screens appear when the
     * user comes back.
     */
    @Override
    protected void onResume ()
    {
        super.onResume ();
        loadNotificationData ();
    }
}
