/*
 * Shows the comments on one notice and lets the user post a comment, flag a comment or flag the
 * notice, each as a request through the shared Server.client. onCreate reads the notice title and
 * id from the intent extras, binds commentList to the RecyclerView through CommentsListAdapter,
 * and then loads comments. Posting requires UserSession.isLoggedIn; otherwise a dialog offers to
 * open LoginActivity. Each request shows the loader first and hides it in both its success and
 * failure callbacks. A successful post reloads the comment list.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.CommentsListAdapter;
import com.nortatec.app.Libraries.Comment;
import com.nortatec.app.Libraries.PrayerUtil;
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

public class NoticeActivity extends AppCompatActivity {
    private RecyclerView commentsRV;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Passed to the adapter in onCreate; loadComments clears and refills it and then calls
     * notifyDataSetChanged.
     */
    private List<Comment> commentList = new ArrayList<>();
    RelativeLayout loader;
    WeakReference<Activity> wReference;
    View parentView;
    ImageView createCommentBtn;
    EditText commentText;
    public AlertDialog.Builder LoginBuilder;
    private View internetError;
    /**
     * Read from the "noticeID" extra; sent as mosque_notification_id when loading or posting
     * comments and as id when flagging the notice.
     */
    private String noticeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Assigned before any UserSession state is read in this screen.
        UserSession.context = getApplicationContext();
        Settings.currentScreen = "ActivityHome";
        // Starts Crashlytics before the screen name is logged on the next line.
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo("Notice Activity");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(getIntent().getStringExtra("noticeTitle"));

        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<Activity>(this);
        commentsRV = (RecyclerView) findViewById(R.id.comments_rv);
        commentsRV.setHasFixedSize(true);
        adapter = new CommentsListAdapter(commentList, this);
        parentView = findViewById(R.id.parent_view);

        createCommentBtn = (ImageView) findViewById(R.id.create_comment_btn);
        commentText = (EditText) findViewById(R.id.comment_text);

        // Built once and shown again on each tap by a user who is not logged in.
        LoginBuilder = new AlertDialog.Builder(this);

        LoginBuilder.setTitle(R.string.alert_mosque_detail_title);
        LoginBuilder.setMessage(R.string.alert_mosque_detail_comment);


        LoginBuilder.setPositiveButton(R.string.alert_button_yes,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent =  new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        LoginBuilder.setNegativeButton(R.string.alert_button_no,new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });



        // Login is checked before the text, so a logged-out user sees the dialog even with an
        // empty box.
        createCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserSession.isLoggedIn){

                    // Only an empty box is rejected; text made only of spaces is still posted.
                    if (commentText.getText().length() == 0){
                        Toast.makeText(getApplicationContext(), R.string.notice_comment_box_error, Toast.LENGTH_SHORT).show();
                    }else{
                        createComment();
                    }

                }else{
                LoginBuilder.show();
                }
            }
        });

        internetError = findViewById(R.id.no_internet_error);
        commentsRV.setAdapter(adapter);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        commentsRV.setLayoutManager(mLayoutManager);

        Bundle extras = getIntent().getExtras();
        noticeID = extras.getString("noticeID");

        // Runs only after the adapter and layout manager are attached, so the later
        // notifyDataSetChanged has a list to refresh.
        loadComments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The flag menu item reports the whole notice; any other item falls through to the default
        // handling.
        if (id == R.id.action_flag) {
            flagNotice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     Loads the comments of the notice from the API, fills commentList and notifies the adapter
     to populate the RecyclerView.
     */
    private void loadComments(){
        PrayerUtil.showLoader(loader, wReference);
        RequestParams params = new RequestParams();
        params.add("mosque_notification_id", noticeID);
        params.add("platform", "android");
        params.add("device", Settings.deviceToken);
        Server.client.get("http://api.prayer-app.example/noticeboard/get_notification_comments/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is hidden and the no-internet view is shown in its place.
                if(responseString != null)Log.i("Distance Failed", responseString);

                PrayerUtil.hideLoader(loader, wReference);
                commentsRV.setVisibility(View.GONE);
                internetError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared before parsing, so a reload after a post replaces the old comments
                // instead of duplicating them.
                commentList.clear();
                // Successfully got a response
                internetError.setVisibility(View.GONE);
                commentsRV.setVisibility(View.VISIBLE);

                JSONObject response;
                try{
                    response = new JSONObject(responseString);
                    // Any status other than the string "true" leaves the list empty.
                    if(response.getString("status").equals("true")){
                        JSONArray data = response.getJSONArray("data");

                        for(int i = 0 ; i < data.length(); i++) {
                            // The author shown is first_name and last_name joined with a single
                            // space.
                            commentList.add(new Comment(data.getJSONObject(i).getString("comment"), data.getJSONObject(i).getString("first_name") +" "+ data.getJSONObject(i).getString("last_name"), data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("created_date"), 0));
                        }
                    }
                }
                catch(Exception e){
                    Log.i("Exception ",e.toString());
                }

                // Runs whether or not parsing succeeded, so the loader always goes away and the
                // list reflects whatever was parsed.
                PrayerUtil.hideLoader(loader, wReference);
                adapter.notifyDataSetChanged();

            }
        });

    }

    private void createComment(){
        PrayerUtil.showLoader(loader, wReference);
        RequestParams params = new RequestParams();
        params.add("mosque_notification_id", noticeID);
        // Reads the text at send time; the box is cleared only after the server accepts the post.
        params.add("comment", commentText.getText().toString());
        params.add("user_id", UserSession.userId);
        // Sets the timeout on the shared client, so it stays in effect for every later request
        // made through Server.client.
        Server.client.setTimeout(10000);
        Server.client.post("http://api.prayer-app.example/noticeboard/native_set_notification_comment/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(responseString != null)Log.i("Distance Failed", responseString);

                PrayerUtil.hideLoader(loader, wReference);
                Snackbar.make(parentView, "Could not post the comment, check your internet connection", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Also changes the shared client, so it affects later requests as well.
                Server.client.setResponseTimeout(10000);

                Log.d("Notice Comment", responseString);

                PrayerUtil.hideLoader(loader, wReference);
                // Cleared only on success, so on failure the text stays in the box and can be sent
                // again.
                commentText.setText("");
                commentText.setHint(R.string.comment_box_title);
                Snackbar.make(parentView, "Comment Created Successfully", Snackbar.LENGTH_SHORT).show();
                // Reloads the list from the server so the new comment appears.
                loadComments();

            }
        });

    }

    public void flagComment(final String commentID){
        PrayerUtil.showLoader(loader, wReference);
        RequestParams params = new RequestParams();
        params.add("id", commentID);
        params.add("platform", "android");
        params.add("device", Settings.deviceToken);
        Server.client.setTimeout(10000);
        Server.client.get("http://api.prayer-app.example/noticeboard/flag_comment/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only hides the loader and shows no message.
                if(responseString != null)Log.i("Distance Failed", responseString);
                PrayerUtil.hideLoader(loader, wReference);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    // only confirms the response is valid JSON
                    new JSONObject(responseString);
                    // Shown whenever the body parses as JSON; the status field is not checked.
                    Snackbar.make(parentView, "Thanks for reporting against the comment", Snackbar.LENGTH_SHORT).show();

                }
                catch(Exception e){
                    Log.i("Exception ",e.toString());
                }

                PrayerUtil.hideLoader(loader, wReference);

            }
        });
    }

    public void flagNotice(){
        PrayerUtil.showLoader(loader, wReference);
        RequestParams params = new RequestParams();
        params.add("id", noticeID);
        params.add("platform", "android");
        params.add("device", Settings.deviceToken);
        Server.client.setTimeout(10000);
        Server.client.get("http://api.prayer-app.example/noticeboard/flag_notice/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // As with comment flagging, a failure gives the user no message.
                if(responseString != null)Log.i("Distance Failed", responseString);
                PrayerUtil.hideLoader(loader, wReference);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    // only confirms the response is valid JSON
                    new JSONObject(responseString);
                    // Shown as soon as the body parses as JSON, whatever status it reports.
                    Snackbar.make(parentView, "Thanks for reporting the topic.", Snackbar.LENGTH_SHORT).show();

                }
                catch(Exception e){
                    Log.i("Exception ",e.toString());
                }

                PrayerUtil.hideLoader(loader, wReference);

            }
        });
    }
}
