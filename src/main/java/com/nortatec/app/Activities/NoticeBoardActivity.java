/*
 * Shows the notice board for the mosque at Settings.selectedMosquePosition in
 * Settings.selectedMosquesList. onCreate fills the header from that entry, wires the post button
 * and a login prompt, attaches the list adapter and calls loadNotices. loadNotices posts the
 * mosque's details to the server and rebuilds the shared noticeList from the JSON reply, and
 * tapping a row opens NoticeActivity for that notice. postTopic sends the typed text with the user
 * id and reloads the list on success. When started with a "parent" extra, the screen also marks
 * stored notification rows read and lowers the global unread counter.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.NoticeListAdapter;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.Notice;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the row click listener for its own NoticeListAdapter, so recyclerViewListClicked
 * receives adapter positions that index noticeList.
 */
public class NoticeBoardActivity extends AppCompatActivity implements RecyclerViewClickListener {
    private RecyclerView noticeRV;
    private RecyclerView.Adapter adapter;
    /**
     * Shared with NoticeListAdapter by reference; loadNotices clears and refills this same list,
     * then notifies the adapter, so the field must not be reassigned.
     */
    private List<Notice> noticeList = new ArrayList<>();
    private DbHelper mDbHelper;
    private ContentValues mContentValues;
    /**
     * Passed with the loader panel to every PrayerUtil show and hide call.
     */
    WeakReference<Activity> wReference;
    private LinearLayoutManager mLayoutManager;
    private View internetError;
    RelativeLayout loader;
    TextView mosqueName;
    TextView mosqueAddress;
    EditText noticeTitle;
    ImageView postTopicBtn;
    View parentView;

    /**
     * Shown when a logged-out user taps the post button; Yes opens LoginActivity and No only
     * dismisses the dialog.
     */
    public AlertDialog.Builder LoginBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Fabric.with (this, new Crashlytics ());

        // Log user information data
        Settings.logCrashlyticUserInfo ("NoticeBoard Activity");

        // set up application back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Stores the application context, not the activity, in the static session holder.
        UserSession.context = getApplicationContext();
        Settings.currentScreen = "ActivityHome";

        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<Activity>(this);
        internetError = findViewById(R.id.no_internet_error);

        noticeRV = (RecyclerView) findViewById(R.id.notice_rv);
        noticeRV.setHasFixedSize(true);

        postTopicBtn = (ImageView) findViewById(R.id.post_topic_btn);
        noticeTitle = (EditText) findViewById(R.id.notice_title);
        parentView = findViewById(R.id.parent_view);

        // getting mosque name and address using position variable
        mosqueName = (TextView) findViewById(R.id.mosque_name);
        mosqueAddress = (TextView) findViewById(R.id.mosque_address);
        // Reads the selected mosque from static state, so that list and position must be set
        // before this screen starts; NotificationActivity puts its single entry at position 0.
        mosqueName.setText(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        mosqueAddress.setText(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);

        // Alert dialog Login -------------------------------------------------------------------------------------------------------
        LoginBuilder = new AlertDialog.Builder (this);
        LoginBuilder.setTitle (R.string.alert_mosque_detail_title);
        LoginBuilder.setMessage (R.string.alert_mosque_detail_notice);

        LoginBuilder.setPositiveButton (R.string.alert_button_yes, new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                // Redirect user to Login Screen
                Intent intent = new Intent (getApplicationContext (), LoginActivity.class);
                startActivity (intent);
            }
        });

        LoginBuilder.setNegativeButton (R.string.alert_button_no, new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                // do nothing
            }
        });

        // Posting needs a logged-in session and a non-empty title; an empty box shows a toast and
        // sends nothing.
        postTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.isLoggedIn) {
                    if (noticeTitle.getText().length() == 0) {
                        Toast.makeText (getApplicationContext(), R.string.notice_topic_box_error, Toast.LENGTH_SHORT).show();
                    } else {
                        postTopic ();
                    }
                } else {
                    LoginBuilder.show ();
                }
            }
        });

        // Attach adapter to RecyclerView
        adapter = new NoticeListAdapter(noticeList, getApplicationContext (), this);
        noticeRV.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        noticeRV.setLayoutManager(mLayoutManager);

        // The request is asynchronous, so the notification handling below runs while it is still
        // in flight.
        loadNotices();


        // Any "parent" extra counts as an entry from a notification, including the empty string
        // that NotificationActivity passes.
        if(getIntent ().getExtras ()!= null && getIntent().hasExtra("parent")) {

            /** Database Init */
            mDbHelper = new DbHelper(getApplicationContext());
            SQLiteDatabase db = mDbHelper.getWritableDatabase ();

            // Lowers the global unread counter but never below zero: 3 becomes 2, 0 stays 0.
            Settings.notificationCounter = (Settings.notificationCounter > 0) ? --Settings.notificationCounter : Settings.notificationCounter;

            // Bound to the selected mosque's id, so every row whose notice_id equals that id is
            // flagged read.
            db.execSQL("UPDATE notification SET notice_isRead= 1 WHERE notice_id = ?",
                    new Object[]{Settings.selectedMosquesList.get(Settings.selectedMosquePosition).id});
            db.close();
        }
    }

    /**
     * Shows the loader, then posts the selected mosque's place id, coordinates, name and address;
     * the handlers below update the screen when the reply arrives.
     */
    private void loadNotices () {
        PrayerUtil.showLoader(loader, wReference);

        //Instantiate Http Request Param Object
        RequestParams params = new RequestParams();

        params.add("mosque", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("latitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude));
        params.add("longitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
        params.add("name", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        params.add("information", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        params.add("platform", "android");
        // A missing device token is sent as "00".
        params.add("device", (Settings.deviceToken == null) ? "00" : Settings.deviceToken);

        Server.client.post("http://api.noticeapp.example/noticeboard/get_notifications/X-API-KEY/YOUR_API_KEY/" , params ,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is hidden and the no-internet view is shown in its place.
                PrayerUtil.hideLoader(loader, wReference);
                noticeRV.setVisibility(View.GONE);
                internetError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Clears before parsing, so a reply that fails to parse or whose status is not
                // "true" leaves an empty list, while the list view is still shown.
                noticeList.clear();
                internetError.setVisibility(View.GONE);
                noticeRV.setVisibility(View.VISIBLE);

                Intent intent;
                try {
                    JSONObject response = new JSONObject(responseString);
                    // The status field is compared as the string "true", not as a JSON boolean.
                    if (response.getString("status").equals("true")) {

                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            // Each entry becomes a Notice from its id, notice text, created date,
                            // and first and last name joined by one space, for example "Ali" and
                            // "Khan" give "Ali Khan".
                            noticeList.add(new Notice (
                                data.getJSONObject(i).getString("id"),
                                data.getJSONObject(i).getString("notice"),
                                data.getJSONObject(i).getString("first_name") + " " + data.getJSONObject(i).getString("last_name"),
                                data.getJSONObject(i).getString("created_date")
                            ));
                        }

                        // If user tap notification, this code will start Notice Activity
                        if(getIntent ().getExtras ()!= null && getIntent().getExtras().getString("parent").equals("notification")) {
                            // Forwards only when the parent extra is exactly "notification",
                            // passing the selected mosque's id as the notice id.
                            intent = new Intent(getApplicationContext(), NoticeActivity.class);
                            intent.putExtra("noticeID", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).id);
                            intent.putExtra("noticeTitle", "Notice Comment");
                            startActivity(intent);
                            getIntent().putExtra("parent", ""); // once, not again when a posted topic reloads the list
                        }
                    }
                } catch (Exception ex) {
                    // A parse error is only logged; the loader is still hidden and the adapter
                    // refreshed below.
                    Log.i("Exception ", ex.toString());
                }

                // Hide Progress Dialog
                PrayerUtil.hideLoader(loader, wReference);
                // Runs on every success path, so the adapter always reflects the cleared or
                // refilled list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the typed topic for the selected mosque; on success it clears the box and calls
     * loadNotices, which fetches the list again.
     */
    private void postTopic() {
        PrayerUtil.showLoader(loader, wReference);

        //Instantiate Http Request Param Object
        RequestParams params = new RequestParams();

        params.add("mosque", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("latitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude));
        params.add("longitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
        params.add("name", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        params.add("information", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        params.add("user_id", UserSession.userId);
        params.add("notice", noticeTitle.getText().toString());

        // Server.client is shared and static, so this 10-second timeout also applies to later
        // requests through it, including loadNotices.
        Server.client.setTimeout(10000);

        Server.client.post("http://api.noticeapp.example/noticeboard/native_set_notification/X-API-KEY/YOUR_API_KEY/" , params ,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                PrayerUtil.hideLoader(loader, wReference);
                // The text box is left untouched on failure, so the user can retry without
                // retyping.
                Snackbar.make(parentView, "Could not add the topic, check your internet connection", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Sets a 10-second response timeout on the shared client before the list is
                // reloaded.
                Server.client.setResponseTimeout(10000);
                // Hide Progress Dialog
                PrayerUtil.hideLoader(loader, wReference);
                Snackbar.make(parentView, "You have successfully added a new topic", Snackbar.LENGTH_SHORT).show();

                // Empties the box and restores its hint so the next topic starts blank.
                noticeTitle.setText("");
                noticeTitle.setHint(R.string.notice_topic_box_title);

                loadNotices();
            }
        });
    }


    /**
     * Opens NoticeActivity for the tapped notice, passing its id and title.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        Intent intent = new Intent(this.getApplicationContext(), NoticeActivity.class);
        intent.putExtra("noticeID", noticeList.get(position).id);
        intent.putExtra("noticeTitle", noticeList.get(position).title);
        startActivity(intent);

    }
}
