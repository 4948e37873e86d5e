/*
 * Shows one mosque taken from a shared list in Settings, with its name, address and route
 * distance, and for a chosen day pairs locally computed prayer start times with the congregation
 * (jamaat) times the backend returns. On creation it asks a time zone web service for the mosque's
 * offset, then computes the day's times with PrayTime, fetches the route distance and loads the
 * jamaat data. The previous and next buttons move the shared Calendar by one day, recompute the
 * times and refetch. The three time lists are the same instances the RecyclerView adapter holds,
 * so refilling them and notifying the adapter redraws the rows. goToSuggestions and suggestTime
 * take a row position into Settings.prayerNamesExtended; a favourite toggle, a maps link, a notice
 * board menu item and a one-time guided tour complete the screen.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.JamaatPrayersListAdapter;
import com.nortatec.app.Libraries.CustomShowcase;
import com.nortatec.app.Libraries.GeofenceController;
import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.ToolbarActionItemTarget;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Every lookup of the current mosque reads Settings.selectedMosquesList at index
 * Settings.selectedMosquePosition. onCreate sets the list from the "parent" extra, and the
 * position must already be valid for that list.
 */
public class MosqueDetailsActivity extends AppCompatActivity {
    private ImageView prevDateBtn;
    private ImageView nextDateBtn;
    private ImageView favBtn;
    private ImageView mapBtn;
    ImageView travelingMode;

    /**
     * Kept as a field because the guided tour later targets its notice board action item.
     */
    Toolbar toolbar = null;

    private RecyclerView jamaatPrayersRV;
    private LinearLayoutManager mLayoutManager;
    private JamaatPrayersListAdapter adapter;
    private JamaatPrayersListAdapter adapter1;
    /**
     * The row start times as "HH:mm" strings. Refilled in place by displayPrayerTimes, so the
     * adapter built in onCreate keeps seeing the current day.
     */
    private List<String> prayerTimesList;
    /**
     * One jamaat string per row, aligned by index with prayerTimesList. It holds "--:--" where no
     * usable time exists.
     */
    private List<String> jamaatTimesList;
    /**
     * The same start times as minutes after midnight. For example "13:05" becomes 785. These
     * values are the bounds used to accept or reject jamaat times.
     */
    private List<Integer> prayerTimesMinsList;
    private TextView mosqueDistance;
    private TextView dateText;
    private PrayTime prayTime;
    /**
     * The mosque's UTC offset in hours, set from the time zone response. The value 0.0 is treated
     * as "not yet known" by displayPrayerTimes, which then falls back to the device's offset.
     */
    public double timeZone;
    /**
     * The day being displayed, shared by the date label, the PrayTime calculation and the "day"
     * parameters of every backend request. Starts at the current moment.
     */
    public Calendar cal;
    RequestQueue queue;

    public AlertDialog.Builder timeBuilder;

    private String[] prayerNames = {
            "fajr", "sunrise", "zuhar", "asr", "sunset", "maghrib","isha"
    };

    /**
     * Held so the anonymous tour listeners can pass the activity as a context without qualifying
     * the outer class.
     */
    public Activity activity = this;

    /**
     * Passed with the loader view to the PrayerUtil show and hide helpers on each request.
     */
    WeakReference<Activity> wReference;
    RelativeLayout loader;

    private View internetError;
    View parentLayout;

    String parent;

    /**
     * The lists are created here, before onCreate, so the adapter receives these exact instances.
     * Later updates use clear and add rather than reassignment for that reason.
     */
    public MosqueDetailsActivity() {
        this.prayerTimesList = new ArrayList<>();
        this.jamaatTimesList = new ArrayList<>();
        this.prayerTimesMinsList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosque_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        parentLayout = findViewById(R.id.root_view);

        // The screen name and Crashlytics user info are recorded for crash reports.
        Settings.currentScreen = "ActivityHome";
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo("MosqueDetails Activity");

        parent = getIntent().getStringExtra("parent");
        this.prayTime = new PrayTime();
        // PrayTime uses the globally configured calculation method, so changing
        // Settings.calcMethod changes every time shown here.
        this.prayTime.setCalcMethod(Settings.calcMethod);
        this.cal = Calendar.getInstance();

        jamaatPrayersRV = (RecyclerView) findViewById(R.id.jamaat_prayers_rv);
        jamaatPrayersRV.setHasFixedSize(true);

        // The adapter gets the activity itself as well as the three shared lists.
        adapter = new JamaatPrayersListAdapter(this.prayerTimesList, this.jamaatTimesList, this.prayerTimesMinsList, MosqueDetailsActivity.this);
        jamaatPrayersRV.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        jamaatPrayersRV.setLayoutManager(mLayoutManager);

        internetError = findViewById(R.id.no_internet_error);

        // Builds a yes/no dialog whose yes button opens LoginActivity; the no button only closes
        // it.
        this.timeBuilder = new AlertDialog.Builder(this);
        this.timeBuilder.setTitle(R.string.alert_mosque_detail_title);
        this.timeBuilder.setMessage(R.string.alert_mosque_detail_msg);
        this.timeBuilder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                MosqueDetailsActivity.this.startActivity(intent);
            }
        });
        this.timeBuilder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        TextView mosqueName = (TextView) findViewById(R.id.mosque_name);
        TextView mosqueAddress = (TextView) findViewById(R.id.mosque_address);
        this.mosqueDistance = (TextView) findViewById(R.id.mosque_distance);
        travelingMode = (ImageView) findViewById(R.id.traveling_mode);
        // Only travel mode 1 swaps in the driving icon; any other mode keeps the image from the
        // layout.
        if (Settings.travel_mode == 1) {
            travelingMode.setImageResource(R.drawable.driving);
        }

        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<>(this);

        // The "parent" extra picks which shared list the selection refers to: nearby results,
        // favourites, map results or the notification mosque. Any other value leaves
        // Settings.selectedMosquesList as it was.
        if (this.getIntent().getStringExtra("parent").equals("nearby")) {
            Settings.selectedMosquesList = Settings.mosquesList;
        } else if (this.getIntent().getStringExtra("parent").equals("fav")) {
            Settings.selectedMosquesList = Settings.favMosquesList;
        } else if (this.getIntent().getStringExtra("parent").equals("maps")) {
            Settings.selectedMosquesList = Settings.tempMosquesList;
        } else if (this.getIntent().getStringExtra("parent").equals("notification")) {
            Settings.selectedMosquesList = Settings.notificationMosqueList;
        }

        mosqueName.setText(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        mosqueAddress.setText(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        // This first distance text comes from the stored mosque entry. getDistance replaces it
        // with the route distance when its request succeeds.
        mosqueDistance.setText(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).distance + " mi " + getString(R.string.home_jamat_unit));

        queue = VolleySingleton.getInstance().getRequestQueue();

        dateText = (TextView) findViewById(R.id.date);
        prevDateBtn = (ImageView) findViewById(R.id.prev_date_btn);
        nextDateBtn = (ImageView) findViewById(R.id.next_date_btn);
        favBtn = (ImageView) findViewById(R.id.fav_btn);
        mapBtn = (ImageView) findViewById(R.id.map_btn);

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a maps URL with the mosque's coordinates as the destination. The system
                // chooses the app that handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?" + "daddr="+ Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude +","+ Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
                MosqueDetailsActivity.this.startActivity(intent); }

        });
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueDetailsActivity.this.favMosque(); }
        });

        // DAY_OF_WEEK runs 1 to 7, so subtracting 1 indexes dayNames 0 to 6. MONTH is already
        // zero-based, so it indexes monthNames directly.
        dateText.setText(Settings.dayNames[this.cal.get(Calendar.DAY_OF_WEEK) - 1] + ", " + this.cal.get(Calendar.DAY_OF_MONTH) + " " + Settings.monthNames[this.cal.get(Calendar.MONTH)] + " " + this.cal.get(Calendar.YEAR));

        prevDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueDetailsActivity.this.prevDate();
            }
        });

        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueDetailsActivity.this.nextDate();
            }
        });

        // loaddisplayPrayerTimes starts the chain that computes times and then loads jamaat data
        // once the time zone is known. getDistance runs here right away, and again when the time
        // zone lookup succeeds.
        this.loaddisplayPrayerTimes();
        this.getDistance();
    }

    /**
     * Opens the suggestions screen for one row, passing the backend prayer key, the row position
     * and the displayed day.
     */
    public void goToSuggestions(int position) {
        Intent intent = new Intent(getApplicationContext(), PrayerSuggestionsActivity.class);
        // Rows named Dhuhr or Jumma both map to the "zuhar" key; every other name is just
        // lowercased.
        intent.putExtra("prayer", (Settings.prayerNamesExtended.get(position).equals("Dhuhr") || Settings.prayerNamesExtended.get(position).equals("Jumma")) ? "zuhar" : Settings.prayerNamesExtended.get(position).toLowerCase());
        intent.putExtra("position", position);
        // The day is built as year-month-day without zero padding. Because MONTH is zero-based,
        // month index 2 is sent as "3".
        intent.putExtra("day", cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
        startActivity(intent);
    }
    /**
     * Posts a user's suggested jamaat time for the row at position on the displayed day, along
     * with the mosque's identity and location, the calculation method, the time zone and the
     * device identifiers. On success it reloads the jamaat data.
     */
    public void suggestTime(int position, String time) {
        Log.i("Successfully ", "Suggested");
        Log.i("Prayer Name", Settings.prayerNamesExtended.get(position).toLowerCase());

        PrayerUtil.showLoader(this.loader, this.wReference);

        RequestParams params = new RequestParams();

        // Per-prayer adjustment offsets from Settings. The switch below reads indexes up to 6, so
        // the array needs at least seven entries.
        int[] adjustTimeOfset = Settings.getAdjustNamazTime();

        Log.i("Device ID :", Settings.deviceId);
        Log.i("Loading", "Data");
        params.add("user", UserSession.userId);
        params.add("mosque", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("day", cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
        params.add("no_of_days", "1");
        // Uses the same name mapping as goToSuggestions, so Dhuhr and Jumma suggestions share the
        // "zuhar" key.
        params.add("prayer", (Settings.prayerNamesExtended.get(position).toLowerCase().equals("dhuhr") || Settings.prayerNamesExtended.get(position).toLowerCase().equals("jumma")) ? "zuhar" : Settings.prayerNamesExtended.get(position).toLowerCase());
        params.add("include_friday", "1");
        params.add("time", time);
        params.add("latitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude));
        params.add("longitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
        params.add("method", Integer.toString(Settings.calcMethod));
        params.add("timezone", Integer.toString(Settings.timezone));
        params.add("name", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        params.add("information", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        params.add("device_id", Settings.deviceToken);
        params.add("device_platform", "android");
        params.add("uid", Settings.deviceId);

        // Chooses which adjustment entries go with each row. Position 0 sends indexes 0 and 2; 2
        // sends 2 and 3; 3 sends 3 and 5; 4 sends 5 and 6; 5 sends 6 and a fixed 0. Any other
        // position, including 1, adds no adjustment parameters.
        switch (position) {
            case 0:
                params.add("adjustment_up", Integer.toString(adjustTimeOfset[position]));
                params.add("adjustment_down", Integer.toString(adjustTimeOfset[position + 2]));
                break;
            case 2:
                params.add("adjustment_up", Integer.toString(adjustTimeOfset[position]));
                params.add("adjustment_down", Integer.toString(adjustTimeOfset[position + 1]));
                break;
            case 3:
                params.add("adjustment_up", Integer.toString(adjustTimeOfset[position]));
                params.add("adjustment_down", Integer.toString(adjustTimeOfset[position + 2]));
                break;
            case 4:
                params.add("adjustment_up", Integer.toString(adjustTimeOfset[position + 1]));
                params.add("adjustment_down", Integer.toString(adjustTimeOfset[position + 2]));
                break;
            case 5:
                params.add("adjustment_up", Integer.toString(adjustTimeOfset[position + 1]));
                params.add("adjustment_down", Integer.toString(0));
                break;
        }

        Server.client.post("http://api.app-backend.example/prayer/suggest_time/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
                if (responseString != null) {
                    Log.i("Distance Failed", responseString);
                }
                // Every failure, whatever its status or body, shows the same "Already Suggested
                // Time" toast after hiding the loader.
                Toast.makeText(MosqueDetailsActivity.this.getApplicationContext(), "Already Suggested Time", Toast.LENGTH_LONG).show();
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    Log.i("Response ", response.toString());

                    PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);

                    // The jamaat list is refreshed only when the backend reports status "true".
                    // Other statuses just hide the loader.
                    if (response.getString("status").equals("true")) {
                        MosqueDetailsActivity.this.loadMosqueDetails();
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON, or lacks "status", still hides the loader
                    // here, so the spinner does not stay up.
                    PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);

                    Log.i("Exception ", e.toString());
                }
            }
        });
    }

    /**
     * Moves the displayed day forward by one. The Calendar is lenient, so day 366 of a non-leap
     * year normalizes to the first day of the next year.
     */
    private void nextDate() {
        this.cal.set(Calendar.DAY_OF_YEAR, this.cal.get(Calendar.DAY_OF_YEAR) + 1);

        Log.i("Date => ", this.cal.get(Calendar.DAY_OF_MONTH) + ", " + Settings.monthNames[this.cal.get(Calendar.MONTH)]);
        // Start times must be recomputed before loadMosqueDetails, because its matching loop reads
        // prayerTimesList and prayerTimesMinsList.
        this.displayPrayerTimes();
        this.loadMosqueDetails();
    }

    /**
     * Same as nextDate, going back a day. Day 0 normalizes to the last day of the previous year.
     */
    private void prevDate() {
        this.cal.set(Calendar.DAY_OF_YEAR, this.cal.get(Calendar.DAY_OF_YEAR) - 1);

        Log.i("Date => ", this.cal.get(Calendar.DAY_OF_MONTH) + ", " + Settings.monthNames[this.cal.get(Calendar.MONTH)]);
        this.displayPrayerTimes();
        this.loadMosqueDetails();
    }

    /**
     * Refreshes the date label and fetches the mosque's stored jamaat times and favourite flag for
     * the displayed day. Each returned time is then checked against the current start times before
     * the rows are redrawn.
     */
    public void loadMosqueDetails() {
        dateText.setText(Settings.dayNames[this.cal.get(Calendar.DAY_OF_WEEK) - 1] + ", " + this.cal.get(Calendar.DAY_OF_MONTH) + " " + Settings.monthNames[this.cal.get(Calendar.MONTH)] + " " + this.cal.get(Calendar.YEAR));

        PrayerUtil.showLoader(this.loader, this.wReference);

        RequestParams params = new RequestParams();

        Log.i("Device ID :", Settings.deviceId);
        Log.i("Loading", "Data");
        params.add("mosque_name", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        params.add("latitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude));
        params.add("longitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
        params.add("day_of_year", this.cal.get(Calendar.YEAR) + "-" + (this.cal.get(Calendar.MONTH) + 1) + "-" + this.cal.get(Calendar.DAY_OF_MONTH));
        params.add("mosque_info", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        params.add("google_mosque_id", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("device_id", Settings.deviceToken);
        params.add("uid", Settings.deviceId);
        // Sets the shared client's timeout to 10000. Because the client is shared, this also
        // applies to requests made after this one.
        Server.client.setTimeout(10000);
        Server.client.post("http://api.app-backend.example/mosque/suggested_times/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.i("Distance Failed", responseString);
                }
                PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
                // Any failure hides the list and shows the no-internet view. The next successful
                // load reverses this.
                MosqueDetailsActivity.this.jamaatPrayersRV.setVisibility(View.GONE);
                MosqueDetailsActivity.this.internetError.setVisibility(View.VISIBLE);
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Visibility is restored before parsing, so even a malformed successful body
                // brings the list back.
                MosqueDetailsActivity.this.jamaatPrayersRV.setVisibility(View.VISIBLE);
                MosqueDetailsActivity.this.internetError.setVisibility(View.GONE);
                try {
                    JSONObject response = new JSONObject(responseString);
                    JSONObject data;
                    Log.i("Response 382", response.toString());
                    if (response.getString("status").equals("true")) {
                        // The jamaat list is cleared only once the status is "true". A failed
                        // status keeps the previous day's values in the rows.
                        MosqueDetailsActivity.this.jamaatTimesList.clear();
                        data = response.getJSONObject("data");

                        // A missing "is_favorite_mosque" key counts as not favourite, the same as
                        // the value 0.
                        if(data.has("is_favorite_mosque")) {
                            if (data.getInt("is_favorite_mosque") == 1) {
                                MosqueDetailsActivity.this.favBtn.setImageResource(R.drawable.favorite);
                            } else {
                                MosqueDetailsActivity.this.favBtn.setImageResource(R.drawable.unfavorite);
                            }
                        } else {
                            MosqueDetailsActivity.this.favBtn.setImageResource(R.drawable.unfavorite);
                        }

                        // Exactly one entry is added per start-time row in every branch, including
                        // the catch blocks, because the add is the last step. This keeps
                        // jamaatTimesList the same length as prayerTimesList. The data keys are
                        // the lowercased row names.
                        for (int i = 0; i < MosqueDetailsActivity.this.prayerTimesList.size(); i++) {
                            if (data.has(Settings.prayerNamesExtended.get(i).toLowerCase())) {
                                try {
                                    // A value such as "13:30" becomes 13*60+30 = 810 minutes. A
                                    // value without a colon, or with non-numbers, fails to parse
                                    // and falls through to "--:--".
                                    String[] jamaatTime = data.getString(Settings.prayerNamesExtended.get(i).toLowerCase()).split(":");
                                    int jamaatTimeMins = Integer.parseInt(jamaatTime[0]) * 60 + Integer.parseInt(jamaatTime[1]);
                                    // a jamaat time is shown only if it falls before the next prayer (fajr is bounded by the entry after sunrise)
                                    int j = i == 0 ? 2 : i + 1;
                                    if(!Settings.prayerNamesExtended.get(i).toLowerCase().equals("isha")) {
                                        // For example, with start times 300 (row 0), 360 (row 1)
                                        // and 780 (row 2), a fajr jamaat at "05:30" (330) is
                                        // shown, while "13:20" (800) is not below 780 and becomes
                                        // "--:--".
                                        MosqueDetailsActivity.this.jamaatTimesList.add(MosqueDetailsActivity.this.prayerTimesMinsList.get(i) <= jamaatTimeMins && MosqueDetailsActivity.this.prayerTimesMinsList.get(j) > jamaatTimeMins ? data.getString(Settings.prayerNamesExtended.get(i).toLowerCase()) : "--:--");
                                    } else {
                                        // Isha has no next row, so the upper bound is 1435
                                        // minutes. With isha starting at 1200, a jamaat at "20:15"
                                        // (1215) is shown, while "23:58" (1438) becomes "--:--".
                                        MosqueDetailsActivity.this.jamaatTimesList.add(MosqueDetailsActivity.this.prayerTimesMinsList.get(i) <= jamaatTimeMins && jamaatTimeMins < 1435 ? data.getString(Settings.prayerNamesExtended.get(i).toLowerCase()) : "--:--");
                                    }
                                } catch (Exception e) {
                                    Log.i("Exception ==> ", e.toString());
                                    MosqueDetailsActivity.this.jamaatTimesList.add("--:--");
                                }
                            } else if ((data.has("zuhar") || data.has("jumma")) && (Settings.prayerNamesExtended.get(i).toLowerCase().equals("dhuhr") || Settings.prayerNamesExtended.get(i).toLowerCase().equals("jumma"))) {
                                // This branch runs only when the row's own lowercased name is
                                // absent: for Dhuhr or Jumma rows it falls back to the "zuhar"
                                // key, or else "jumma". Only the lower bound is checked, so any
                                // time at or after the start time is accepted.
                                try {
                                    String[] jamaatTime;
                                    if (data.has("zuhar"))
                                        jamaatTime = data.getString("zuhar").split(":");
                                    else
                                        jamaatTime = data.getString("jumma").split(":");
                                    int jamaatTimeMins = Integer.parseInt(jamaatTime[0]) * 60 + Integer.parseInt(jamaatTime[1]);
                                    MosqueDetailsActivity.this.jamaatTimesList.add(MosqueDetailsActivity.this.prayerTimesMinsList.get(i) <= jamaatTimeMins ? (data.has("zuhar") ? data.getString("zuhar") : data.getString("jumma")) : "--:--");
                                } catch (Exception e) {
                                    Log.i("Exception ==> ", e.toString());
                                    MosqueDetailsActivity.this.jamaatTimesList.add("--:--");
                                }
                            } else {
                                // Rows with no matching key in the response show the placeholder.
                                MosqueDetailsActivity.this.jamaatTimesList.add("--:--");
                            }
                        }
                        // A single notify covers both lists. displayPrayerTimes refills the start
                        // times without notifying, so they appear with this redraw.
                        adapter.notifyDataSetChanged();

                        // The delay of 1000 ms gives the adapter time to bind rows and fill
                        // targeViewsArray before the tour looks up its first target view.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (adapter.targeViewsArray.size() > 0) {
                                    // The tour runs only while the stored property is "true", with
                                    // "true" as the default. It is set to "false" when the first
                                    // step closes, so the tour appears once.
                                    if (PrayerUtil.getProperty("showCaseMosqueDetail", "true").equals("true")) {
                                        ShowcaseView sv = new ShowcaseView.Builder(activity)
                                                .setTarget(new ViewTarget(adapter.targeViewsArray.get(0)))
                                                .setContentTitle("Suggest Jama'at Time")
                                                .setContentText("You can suggest jamaat times. If not already set or find wrong jamaat timings.")
                                                .setStyle(R.style.CustomShowcaseTheme)
                                                .setShowcaseEventListener(new OnShowcaseEventListener() {
                                                    @Override
                                                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                        // Each step opens the next from its hide callback.
                                                        // The order is the suggest target, the history
                                                        // target (the second adapter view), the favourite
                                                        // star, and then the notice board toolbar action.
                                                        PrayerUtil.setProperty("showCaseMosqueDetail", "false");
                                                        final ShowcaseView historyShowcase = CustomShowcase.display(activity, adapter.targeViewsArray.get(1), "Suggested Jama'at Time History", "You can view 10 most jamaat suggestions and vote for best suggestion.");
                                                        historyShowcase.setButtonText("Next");
                                                        historyShowcase.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                                                        historyShowcase.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                                                        historyShowcase.forceTextPosition(1);
                                                        historyShowcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                                                            @Override
                                                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                                final ShowcaseView favbtnShowcase = CustomShowcase.display(activity, favBtn, "Favorite Mosque Button", "You can mark Mosque favorite / unfavorite by toggling this star button. ");
                                                                favbtnShowcase.setButtonText("Next");
                                                                favbtnShowcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                                                                    @Override
                                                                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                                                        // The last step, built against the toolbar's notice
                                                                        // board menu item. It has no listener, so the chain
                                                                        // ends here.
                                                                        final ShowcaseView sv2 = new ShowcaseView.Builder(activity)
                                                                                .setTarget(new ToolbarActionItemTarget(toolbar, R.id.action_notice_board))
                                                                                .setContentTitle("Mosque Noticeboard / Community Channel")
                                                                                .setContentText("You can create new topic and post comments on topics.")
                                                                                .setStyle(R.style.CustomShowcaseTheme)
                                                                                .build();
                                                                        sv2.setButtonText("Got it");
                                                                    }

                                                                    @Override
                                                                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                                                    }

                                                                    @Override
                                                                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                                                    }

                                                                    @Override
                                                                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                                            }

                                                            @Override
                                                            public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                                            }

                                                            @Override
                                                            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                                    }

                                                    @Override
                                                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                                    }

                                                    @Override
                                                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                                    }
                                                })
                                                .build();
                                        sv.setButtonText("Next");
                                        sv.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                                        sv.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                                        sv.forceTextPosition(1);
                                    }
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception e2) {
                    Log.i("Exception ", e2.toString());
                }
                // Runs after success, parse failure or a non-true status, so every completed
                // response hides the loader.
                PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
            }
        });
    }

    /**
     * Asks a directions web service for a route from the user's saved location to the mosque,
     * using the user's travel mode. It shows the returned distance in the user's unit. Failures
     * only log, leaving the current text in place.
     */
    private void getDistance() {
        RequestParams params = new RequestParams();
        params.add("origin", Settings.latitude + "," + Settings.longitude);
        params.add("destination", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude + "," + Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude);
        params.add("senor", "false");
        params.add("avoid", "highway");
        // travel_mode indexes travel_types, so it must stay within that array's bounds.
        params.add("mode", Settings.travel_types[Settings.travel_mode]);
        Server.client.get("http://maps.googleapis.com/maps/api/directions/json", params, new TextHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.i("Distance Failed", responseString);
                }
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (response.getString("status").equals("OK")) {
                        // Reads the text distance of the first leg of the first route, formatted
                        // as a number and a unit separated by a space, such as "3.2 km".
                        String dist = response.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getString("text");
                        String[] distanceParts = dist.split(" ");
                        // If the unit already matches the user's unit, the text is shown as is.
                        // The code also accepts "ft" when distance_unit is 0 and "m" otherwise, so
                        // short routes skip conversion.
                        if (Settings.distance_types[Settings.distance_unit].equals(distanceParts[1]) || distanceParts[1].equals(Settings.distance_unit == 0 ? "ft" : "m")) {
                            MosqueDetailsActivity.this.mosqueDistance.setText(dist);
                            return;
                        }
                        double distance;
                        String unit;
                        // convert to the user's unit, rounded to one decimal; short routes come in metres or feet
                        if (distanceParts[1].equals("km") || distanceParts[1].equals("m")) {
                            // Metric to miles, rounded to one decimal. "3.2 km" gives 3.2*0.621371
                            // = 1.988, then 19.88 rounds to 20, giving "2.0 mi". "500 m" is first
                            // divided by 1000, giving "0.3 mi".
                            distance = Math.round((Double.parseDouble(distanceParts[0]) / (distanceParts[1].equals("m") ? 1000 : 1) * 0.621371d) * 10.0d) / 10.0d;
                            unit = "mi";
                        } else {
                            // Any other unit is treated as miles or feet and converted to
                            // kilometres. "2 mi" gives 2/0.621371 = 3.218, which rounds to "3.2
                            // km". Feet are first divided by 5280.
                            distance = Math.round((Double.parseDouble(distanceParts[0]) / (distanceParts[1].equals("ft") ? 5280 : 1) / 0.621371d) * 10.0d) / 10.0d;
                            unit = "km";
                        }
                        MosqueDetailsActivity.this.mosqueDistance.setText(distance + " " + unit);
                    }
                } catch (Exception e) {
                    Log.i("Exception ", e.toString());
                }
            }
        });
    }

    /**
     * Looks up the mosque's UTC offset from a time zone web service. Only on success does it
     * continue to distance, start times and jamaat data. On failure or a non-"OK" status it just
     * hides the loader, so the rows stay empty until the date is changed.
     */
    private void loaddisplayPrayerTimes() {
        try {
            RequestParams params = new RequestParams();
            params.add("location", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude + "," + Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude);
            params.add("sensor", "false");
            // The service expects a Unix time in seconds to decide whether daylight saving
            // applies. The current moment is sent, not the displayed day.
            String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            params.add("timestamp", timeStamp);
            PrayerUtil.showLoader(this.loader, this.wReference);
            Server.client.get("https://maps.googleapis.com/maps/api/timezone/json?", params, new TextHttpResponseHandler() {
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (responseString != null) {
                        Log.d("fail", responseString);
                    }
                    PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
                }

                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject response = new JSONObject(responseString);
                        if (response.getString("status").equals("OK")) {
                            // offsets are in seconds; timeZone is in hours
                            double offsetSeconds = Integer.parseInt(response.getString("dstOffset")) + Integer.parseInt(response.getString("rawOffset"));
                            // For example, a raw offset of 18000 plus a daylight offset of 3600 is
                            // 21600 seconds, or 6.0 hours. A raw offset of -18000 with no daylight
                            // offset gives -5.0.
                            MosqueDetailsActivity.this.timeZone = offsetSeconds / 3600.0d;
                            // The order matters: displayPrayerTimes must fill the start-time lists
                            // before loadMosqueDetails compares jamaat times against them.
                            MosqueDetailsActivity.this.getDistance();
                            MosqueDetailsActivity.this.displayPrayerTimes();
                            MosqueDetailsActivity.this.loadMosqueDetails();
                            return;
                        }
                    } catch (Exception e) {
                        Log.i("Exception inner ", e.toString());
                    }
                    PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
                }
            });

        } catch (Exception e1) {
            Log.i("Exception outer ", e1.toString());
        }
    }

    /**
     * Computes the displayed day's start times at the mosque's coordinates with PrayTime, and
     * stores them as strings and as minutes in the shared lists. It also resets
     * Settings.prayerNamesExtended to the matching names for that day.
     */
    public void displayPrayerTimes() {
        if (this.timeZone == 0.0d) {
            // Fallback from the device calendar's offsets in milliseconds. For example, 19800000
            // ms of zone offset and 0 of daylight offset gives 5.5 hours. The result is stored, so
            // later days reuse it.
            this.timeZone = (this.cal.get(Calendar.ZONE_OFFSET) + this.cal.get(Calendar.DST_OFFSET)) / 3600000.0d;
        }
        List<String> tempPrayTimeList = this.prayTime.getPrayerTimes(this.cal, Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude, Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude, this.timeZone);
        // The entry at index 4 is dropped before pairing, so the remaining times line up by index
        // with the names from getTimeNames. The jamaat matching depends on that alignment.
        tempPrayTimeList.remove(4);
        // The names are taken per day, so a row's label and data key can differ from day to day.
        // The suggestion helpers read the same list.
        Settings.prayerNamesExtended = this.prayTime.getTimeNames(this.cal);
        this.prayerTimesList.clear();
        this.prayerTimesMinsList.clear();

        for (int i = 0; i < tempPrayTimeList.size(); i++) {
            PrayerUtil.showLoader(this.loader, this.wReference);
            // Each entry must be "H:MM"-style text. For example, "05:12" gives 5*60+12 = 312
            // minutes.
            String[] time = tempPrayTimeList.get(i).split(":");
            this.prayerTimesList.add(tempPrayTimeList.get(i));
            this.prayerTimesMinsList.add(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]));
        }
        PrayerUtil.hideLoader(this.loader, this.wReference);
    }

    /**
     * Sends the current mosque to the favourite endpoint and shows the favourite state returned in
     * the response's data object. The backend decides whether the mosque is now marked or
     * unmarked.
     */
    public void favMosque() {
        PrayerUtil.showLoader(this.loader, this.wReference);
        RequestParams params = new RequestParams();
        params.add("mosque_id", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("device_id", Settings.deviceToken);
        params.add("device_platform", "android");
        params.add("mosque", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
        params.add("latitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude));
        params.add("longitude", Double.toString(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude));
        params.add("name", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);
        params.add("information", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).address);
        params.add("uid", Settings.deviceId);

        Server.client.post("http://api.app-backend.example/favorite/set_favorite/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (responseString != null) {
                    Log.i("Distance Failed", responseString);
                }
                PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // The star follows the server's answer rather than flipping locally. A
                    // response without data.is_favorite_mosque only logs, and the icon stays
                    // unchanged.
                    if (response.getJSONObject("data").getInt("is_favorite_mosque") == 1) {
                        MosqueDetailsActivity.this.favBtn.setImageResource(R.drawable.favorite);
                    } else {
                        MosqueDetailsActivity.this.favBtn.setImageResource(R.drawable.unfavorite);
                    }
                } catch (Exception e) {
                    Log.i("Exception ", e.toString());
                }
                PrayerUtil.hideLoader(MosqueDetailsActivity.this.loader, MosqueDetailsActivity.this.wReference);
                // When auto-silent is on, geofences are registered again after each successful
                // reply, even one that failed to parse.
                if (Settings.isAutoSilent) {
                    GeofenceController.getInstance().reAddGeofences();
                }
            }
        });
    }

    /**
     * Inflates the menu containing the notice board action that the last tour step points at.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mosque_details, menu);
        return true;
    }

    /**
     * The notice board item opens NoticeBoardActivity tagged with this screen as its parent. Other
     * items, including the home arrow, go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notice_board) {
            Intent intent = new Intent(getApplicationContext(), NoticeBoardActivity.class);
            intent.putExtra("parent", "mosqueDetails");
            MosqueDetailsActivity.this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
