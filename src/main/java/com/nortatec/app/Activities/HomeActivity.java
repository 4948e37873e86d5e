/*
 * Drives the home screen: it gets a location, works out the day's prayer times, runs a one-second
 * countdown to the next prayer, and hosts a two-tab pager of nearby and favourite mosque
 * fragments. onCreate builds the views and the dialogs that are reused later. onStart connects the
 * location client, and its onConnected callback reads the last known fix; with no fix it falls
 * back to stored or IP-based coordinates, then calls loadScreenInfo. loadScreenInfo may refresh
 * the address, reschedules alarms and restarts the Timer whose task recomputes times and posts
 * label and background changes to the UI thread. Most state is shared through static Settings
 * fields and persisted properties, so the order of these calls matters.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.PrayerPagerAdapter;
import com.nortatec.app.Fragments.FavMosquesFragment;
import com.nortatec.app.Fragments.MosquesFragment;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.GeofenceController;
import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.SlidingTabLayout;
import com.nortatec.app.Libraries.ToolbarActionItemTarget;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.Libraries.calcDistance;
import com.nortatec.app.R;
import com.nortatec.app.Services.PrayerNotificationService;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item listener, location-client callback target and fused location
 * listener, so the client built in onCreate reports back to onConnected and onLocationChanged in
 * this class.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener {


    /**
     * Last fix from the fused provider; when it is null after connecting, the screen falls back to
     * stored or IP-derived coordinates.
     */
    public Location mLastLocation;
    /**
     * Snapshots of Settings values taken in onCreate; onResume compares them with the live values
     * to detect changes made on other screens.
     */
    int defaultDistanceUnit, langaugeChangeFlag, defaultAdjustNamazState;
    public LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Distance from the coordinates of the last address lookup to the current ones, computed in
     * loadScreenInfo to decide whether the address must be fetched again.
     */
    double qDistance;
    String mLastUpdateTime;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;
    private DbHelper dbHelper;
    private ContentValues contentValues;
    TextView timer, nextPrayer;
    ArrayList<String> prayerTime;
    Calendar cal;
    /**
     * Seconds since local midnight for the current tick, e.g. 13:00:00 gives 13*3600 = 46800.
     */
    int currentTime;
    /**
     * Seconds shown in the countdown; the tick task may shorten it by 30 percent of the gap
     * between two prayers.
     */
    int nextPrayerTimer;
    ImageView prayerBg, clickLayout;
    View parentView;
    /**
     * Repeating one-second timer; it is null until loadScreenInfo first runs, and each run cancels
     * and replaces it so only one task updates the labels.
     */
    Timer tick;
    int remainingHrs, remainingMins, remainingSecs;
    PrayTime prayTime;
    RequestQueue queue;
    ViewPager pager;
    PrayerPagerAdapter adapter;
    public SlidingTabLayout tabs;
    UmmalquraCalendar hijriCal;
    TextView hijriDateText;
    calcDistance calculationDistance;
    Geocoder geocoder;
    List<Address> addresses = null;
    String errorMessage = null;
    /**
     * Fragments taken from the fragment manager by pager position on first use: position 0 is cast
     * to the nearby list, position 1 to the favourites list.
     */
    MosquesFragment nearByMosquesFragment;
    FavMosquesFragment favMosquesFragment;
    PackageManager pm;
    Toolbar toolbar;
    Activity activity;
    /**
     * Builders made once in onCreate; each display calls create().show(), so one builder can
     * produce many dialogs.
     */
    AlertDialog.Builder msgBuilder, welcomeMsgBuilder, updateDialog, feedBackBuilder;
    public AlertDialog.Builder wifiBuilder, gpsBuilder;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_REQUEST_ACCESS_COURSE = 1;
    /**
     * Weak reference to this activity handed to the PrayerUtil loader helpers; a weak reference
     * does not by itself keep the activity reachable.
     */
    WeakReference<Activity> wReference;
    /**
     * Launch count for the rating prompt, loaded from the persisted "ratecount" property before
     * userAppFeedBack runs.
     */
    int countValue;
    /**
     * Prayer index whose background is on screen; starting at -1 makes the first tick differ, so
     * it sets the image and loads nearby mosques.
     */
    public int prevPrayer = -1;
    boolean hasLoaded = false;
    /**
     * Backgrounds indexed by the displayed prayer index Settings.tempNextPrayer; the array has
     * seven entries and indexes 4 and 5 use the same image.
     */
    int[] prayerBgs = {R.drawable.fajr, R.drawable.sunrise, R.drawable.dhuhr,
            R.drawable.asr, R.drawable.maghrib, R.drawable.maghrib, R.drawable.isha};
    RelativeLayout loader;
    LocationManager locationManager;
    /**
     * Set in onCreate when gpsState() is false; the GPS dialog is held back until onConnected,
     * which shows it once and clears the flag.
     */
    boolean gpsMsg = false;
    /**
     * Menu kept from onCreateOptionsMenu so onResume and the notification broadcast can rebuild
     * the badge; it stays null until the menu exists.
     */
    private Menu menuUpdate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        // Crash reporting is set up first and then tagged with this screen's name.
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo( "Home Activity" );

        GeofenceController.getInstance().init( this );

        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme_two);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        calculationDistance = new calcDistance();

        // Building the client does not connect it; onStart connects, and the results arrive in
        // onConnected or onConnectionFailed on this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Values captured now are compared in onResume; a difference there means another screen
        // changed the setting.
        defaultDistanceUnit = Settings.distance_unit;
        langaugeChangeFlag = Settings.langaugeChangeFlag;
        defaultAdjustNamazState = Settings.isAdjustTimeStateChanged;
        sharedEditor = sharedPref.edit();

        dbHelper = new DbHelper(getApplicationContext());
        contentValues = new ContentValues();
        // Counts unread rows in the local notification table to seed the toolbar badge; a count of
        // zero leaves Settings.notificationCounter unchanged.
        Cursor res = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) AS count FROM "
                + " notification " + " WHERE notice_isRead = 0", null);
        res.moveToFirst();
        if (res.getInt(res.getColumnIndex("count")) > 0) {
            Settings.notificationCounter = res.getInt(res.getColumnIndex("count"));
        }
        res.close();

        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<Activity>(this);
        // The loader stays visible until onConnected hides it; loadAddress shows and hides it
        // again around its own request.
        PrayerUtil.showLoader(loader, wReference);

        // GPS dialog: Yes opens the system location settings, No only dismisses.
        gpsBuilder = new AlertDialog.Builder(this);
        gpsBuilder.setTitle(R.string.alert_gps_title);
        gpsBuilder.setMessage(R.string.alert_gps_msg);
        gpsBuilder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }
        });
        gpsBuilder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // First-run chain: msgBuilder shows a settings summary, its OK writes isNewApp "false" and
        // opens the what's-new dialog, and that dialog's OK may start the toolbar showcase.
        msgBuilder = new AlertDialog.Builder(this);
        welcomeMsgBuilder = new AlertDialog.Builder(this);
        msgBuilder.setTitle(R.string.home_alert);
        welcomeMsgBuilder.setTitle(R.string.home_alert_title);
        msgBuilder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrayerUtil.setProperty("isNewApp", "false");
                welcomeMsgBuilder.create().show();
            }
        });
        // The what's-new text is the three string resources joined with no separator.
        String whatsnew = getString(R.string.home_alert_what_new1);
        whatsnew += getString(R.string.home_alert_what_new2);
        whatsnew += getString(R.string.home_alert_what_new3);
        queue = VolleySingleton.getInstance().getRequestQueue();
        welcomeMsgBuilder.setMessage(whatsnew);

        welcomeMsgBuilder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The showcase is posted one second later and only while the showCaseHome property
                // is "true"; hiding it writes "false", so later runs skip it.
                if (PrayerUtil.getProperty("showCaseHome", "true").equals("true")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            new ShowcaseView.Builder(activity)
                                    .setTarget(new ToolbarActionItemTarget(toolbar, R.id.action_notifications))
                                    .setContentTitle(getString(R.string.home_alert_notice_alert_title))
                                    .setContentText(getString(R.string.home_alert_notice_alert_description))
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                                        @Override
                                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                            PrayerUtil.setProperty("showCaseHome", "false");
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
                                    .build()
                                    .setButtonText("Got It");

                        }
                    }, 1000);

                }

            }
        });

        // Network dialog used when a drawer item needs the server: Yes opens the Wi-Fi settings,
        // No only dismisses.
        wifiBuilder = new AlertDialog.Builder(this);
        wifiBuilder.setTitle(getString(R.string.alert_wifi_title));
        wifiBuilder.setMessage(getString(R.string.alert_wifi_msg));
        wifiBuilder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
            }
        });
        wifiBuilder.setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Rate-now opens the app's store page in a browser intent; Cancel writes 0 to "ratecount",
        // so the prompt comes back after five more launches.
        feedBackBuilder = new AlertDialog.Builder(this);
        feedBackBuilder.setTitle(getString(R.string.alert_rate_app_title));
        feedBackBuilder.setMessage(getString(R.string.alert_rate_app_msg));
        feedBackBuilder.setPositiveButton(getString(R.string.alert_button_rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String playStorePage = "https://play.google.com/store/apps/details?id=com.nortatec.app";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(playStorePage));
                startActivity(i);
            }
        });
        feedBackBuilder.setNegativeButton(getString(R.string.alert_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrayerUtil.setProperty("ratecount", Integer.toString(0));
            }
        });

        // gpsState() is checked here, but its dialog is shown from onConnected once the loader is
        // hidden.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!gpsState()) {
            gpsMsg = true;
        }

        // UserSession gets the application context here, and again in onStart.
        UserSession.context =this.getApplicationContext();

        // Read before userAppFeedBack, which compares it with 5 and stores it plus one.
        countValue = Integer.parseInt(PrayerUtil.getProperty("ratecount", "0"));
        userAppFeedBack();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState gives it the
        // right initial open or closed look.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        timer = (TextView) findViewById(R.id.ticker_text);
        nextPrayer = (TextView) findViewById(R.id.next_prayer);
        prayerBg = (ImageView) findViewById(R.id.prayer_bg);
        parentView = findViewById(R.id.parent_view);
        pm = getPackageManager();

        // Prepares the fused-location request settings that startLocationUpdates uses.
        createLocationRequest();

        List<CharSequence> Titles = new ArrayList<>();
        Titles.add(getString(R.string.title_activity_nearby_mosques));
        Titles.add(getString(R.string.title_activity_favourite));

        // Two tabs, nearby and favourites; the adapter gets the titles and their count.
        adapter = new PrayerPagerAdapter(getSupportFragmentManager(), Titles, Titles.size());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        tabs.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // The tab indicator is white at every position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });

        tabs.setViewPager(pager);

        prayTime = new PrayTime();
        geocoder = new Geocoder(this, Locale.getDefault());

        // Shown by getLatestVersion when the server reports the matching version code; the
        // positive button opens the store listing through a market URI, and the negative one
        // dismisses.
        updateDialog = new AlertDialog.Builder(this);
        updateDialog.setTitle(getString(R.string.home_update_alert_title));

        updateDialog.setMessage(getString(R.string.home_update_alert_discription));

        updateDialog.setPositiveButton(getString(R.string.home_update_alert_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.nortatec.app")));

            }
        });

        updateDialog.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // The version check needs a connected network, so offline starts skip it.
        if (wifiState()) {

            getLatestVersion();


        }


    }


    /**
     * Counts launches toward the rating prompt. The dialog appears only when the stored count
     * equals 5, so starting from 0 it shows on the sixth call. The count keeps rising after that,
     * and only the dialog's cancel button sets it back to 0.
     */
    public void userAppFeedBack() {
        if (countValue == 5)
            feedBackBuilder.create().show();

        countValue++;
        PrayerUtil.setProperty("ratecount", Integer.toString(countValue));
    }




    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Check for network connections
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Treats location as available when the stored coordinates are both non-zero, or when the
     * allowed-providers setting contains "network" or "gps". For example, stored 0,0 with
     * providers "gps" gives true, and stored 0,0 with an empty providers string gives false.
     */
    public boolean gpsState() {
        android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, 0);
        String locationProviders = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return (((Settings.latitude != 0 && Settings.longitude != 0) || locationProviders.contains("network") || locationProviders.contains("gps")));

    }

    /**
     * Connecting here means onConnected runs on each return to the foreground, which repeats the
     * location lookup and the screen load.
     */
    @Override
    protected void onStart() {
        // Marks this screen as current in Settings and refreshes UserSession's context before
        // connecting.
        Settings.currentScreen = "ActivityHome";
        UserSession.context =this.getApplicationContext();
        mGoogleApiClient.connect();
        super.onStart();
    }

    /**
     * Disconnects the client and stops the countdown; tick is null until loadScreenInfo has run,
     * and the empty catch absorbs that case.
     */
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        try {
            tick.cancel();
        } catch (Exception e) {

        }

        super.onStop();
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does the activity handle back
     * itself.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the menu, swaps the notifications item for the badge layout, and keeps the menu so
     * later badge refreshes can reach it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        menuUpdate = menu;
        MenuItem item = menu.findItem(R.id.action_notifications);
        MenuItemCompat.setActionView(item, R.layout.notification_badge);
        FrameLayout notiFrameLayout = (FrameLayout) MenuItemCompat.getActionView(item);
        // Clicks on a custom action view do not reach onOptionsItemSelected, so the icon needs its
        // own listener to open the notification screen.
        clickLayout = (ImageView) notiFrameLayout.findViewById(R.id.notif_btn);
        TextView badgeCounter = (TextView) notiFrameLayout.findViewById(R.id.actionbar_notifcation_textview);


        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(intent);

            }
        });


        // The badge shows the unread count and is hidden when the count is zero.
        if (Settings.notificationCounter > 0) {

            badgeCounter.setText(Integer.toString(Settings.notificationCounter));
            badgeCounter.setVisibility(View.VISIBLE);

        } else {
            badgeCounter.setVisibility(View.GONE);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Settings and notifications open their screens and report the item handled; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_notifications) {
            Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a one-off dialog with the given title and text: Yes opens the general system
     * settings, No finishes this activity.
     */
    public void showAlert(String Header, String message) {

        AlertDialog.Builder gpsBuilderSample = new AlertDialog.Builder(this);
        gpsBuilderSample.setTitle(Header);
        gpsBuilderSample.setMessage(message);
        gpsBuilderSample.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
            }
        });
        gpsBuilderSample.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        gpsBuilderSample.create().show();
    }

    /**
     * Routes drawer items to screens. The Kaaba direction needs gpsState(); top contributors,
     * nearby mosques and add-mosque also need a connected network. When a check fails, the
     * matching settings dialog is shown instead. The drawer closes for every item.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_salat_times) {
            Intent intent = new Intent(getApplicationContext(), SalatTimesActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_kaaba_direction) {
            if (!gpsState())
                gpsBuilder.create().show();
            else {
                Intent intent = new Intent(getApplicationContext(), KaabaDirectionActivity.class);
                startActivity(intent);
            }
        }else if (id == R.id.nav_top_contributors) {
            if (!gpsState())
                gpsBuilder.create().show();
            else if(!wifiState())

                wifiBuilder.create().show();
            else {
                Intent intent = new Intent(getApplicationContext(), topContributorsActivity.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_about_nortatec) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);


        } else if (id == R.id.nav_mosques_nearby) {
            if (!gpsState())
                gpsBuilder.create().show();
            else if(!wifiState())

                wifiBuilder.create().show();
            else {
                Intent intent = new Intent(getApplicationContext(), NearbyMosquesActivity.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_ramadan_calender) {
            Intent intent = new Intent(getApplicationContext(), RamadanCalenderActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_islamic_calendar) {
            Intent intent = new Intent(getApplicationContext(), IslamicCalendarActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_add_mosque) {
            if (!gpsState())
                gpsBuilder.create().show();
            else if(!wifiState())

                wifiBuilder.create().show();
            else {
                Intent intent = new Intent(getApplicationContext(), AddMosqueActivity.class);
                startActivity(intent);
            }

        }else if (id == R.id.nav_login) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_allah_name) {
            Intent intent = new Intent(getApplicationContext(), AllahNameActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // Logging out makes the menu item at position 9 visible and hides the one at position
            // 10 with its title cleared; onResume does the reverse for a logged-in user.
            UserSession.logout();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(9).setVisible(true);
            navigationView.getMenu().getItem(10).setVisible(false);
            navigationView.getMenu().getItem(10).setTitle("");
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onConnected(Bundle bundle) {
        // The connection is up, so the initial loader comes down before any dialog appears.
        PrayerUtil.hideLoader(loader, wReference);

        if (gpsMsg) {
            gpsBuilder.create().show();
            gpsMsg = false;
        }
        // The favourites fragment must be held before registerBackground, because both of that
        // method's UI callbacks call into it.
        if (favMosquesFragment == null) {
            favMosquesFragment = (FavMosquesFragment) getSupportFragmentManager().getFragments().get(1);
        }
        registerBackground();

        // With coarse permission, the last known fix becomes the stored coordinates and the screen
        // loads; a null fix falls back to getIPLocation. Without permission, a request is made and
        // the flow continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission( this.getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Settings.hasLocationPermission = true;
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
            if ( mLastLocation != null ) {
                Settings.latitude = mLastLocation.getLatitude();
                Settings.longitude = mLastLocation.getLongitude();


                loadScreenInfo();
            } else {
                getIPLocation();
            }
        } else {
            Settings.hasLocationPermission = false;
            ActivityCompat.requestPermissions(  this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COURSE );
        }

        // Handles a notification launch's extras once: the flag is set true after the block, so
        // later connections skip it while it stays true.
        if (!Settings.is_read_notification) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // For "comment" and "notice" launches, the badge count drops by one but never below
            // zero, the row with the extra notice_id is marked read, and every extra is copied to
            // the notice board as a String. The two cases differ only in the "parent" extra.
            if (getIntent().getExtras() != null && (getIntent().getExtras().getString("notification")).equals("comment")) {
                Intent intent = new Intent(this, NoticeBoardActivity.class);
                Settings.notificationCounter = Settings.notificationCounter > 0 ? (Settings.notificationCounter - 1)
                        : Settings.notificationCounter; // Updates the notification counter on the actionbar
                db.execSQL("UPDATE notification SET notice_isRead= 1 WHERE notice_id = ?", new Object[]{getIntent().getExtras().getString("notice_id")});
                /* <<< Passing Notification data over to NoticeBoardActivty >>> */
                for (String key : getIntent().getExtras().keySet()) {
                    intent.putExtra(key, (String) getIntent().getExtras().get(key));
                }
                intent.putExtra("parent", "notification");
                startActivity(intent);
            } else if (getIntent().getExtras() != null && (getIntent().getExtras().getString("notification")).equals("notice")) {

                Intent intent = new Intent(this, NoticeBoardActivity.class);

                Settings.notificationCounter = Settings.notificationCounter > 0 ? (Settings.notificationCounter - 1)
                        : Settings.notificationCounter; // Updates the notification counter on the actionbar
                db.execSQL("UPDATE notification SET notice_isRead= 1 WHERE notice_id = ?", new Object[]{getIntent().getExtras().getString("notice_id")});
                /* <<< Passing Notification data over to NoticeBoardActivty >>> */
                for (String key : getIntent().getExtras().keySet()) {
                    intent.putExtra(key, (String) getIntent().getExtras().get(key));
                }
                intent.putExtra("parent", "");
                startActivity(intent);

            } else if (getIntent().getExtras() != null && (getIntent().getExtras().getString("notification")).equals("salat")) {

                // A prayer-time notification opens the salat screen with clear-top and
                // reorder-to-front flags, so an existing instance of it is brought forward.
                Intent intent = new Intent(this, SalatTimesActivity.class);
                PendingIntent.getActivity(this, 0, intent, 0);


                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);


            }
            Settings.is_read_notification = true;
            db.close();
        }
        // Logs the coordinates in effect after this pass, which may still be zero when the
        // permission request or the IP lookup is pending.
        Log.d("latitude", Settings.latitude + ", " + Settings.longitude);
    }

    /**
     * Fallback when there is no fix. If both stored coordinates are zero, it asks the server for
     * an IP-based location. Otherwise it reuses the stored coordinates and shows a toast naming
     * the stored place, so the user knows which location is in use.
     */
    public void getIPLocation() {
        if (Settings.latitude == 0 && Settings.longitude == 0) { //do it for ip's
                 getLocationFromIP();

        } else {

            loadScreenInfo();
            String msg = getString(R.string.home_no_internate_1) + " " + Settings.locationName + ", " + Settings.country + " " + getString(R.string.home_no_internate_2);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Continues onConnected after the permission dialog. An empty result array (a cancelled
     * request) or a denial falls back to getIPLocation, while a grant repeats the last-known-fix
     * lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COURSE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is checked again before reading the location, because
                    // getLastLocation requires it.
                    if (ContextCompat.checkSelfPermission( this.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ) {
                        Settings.hasLocationPermission = true;
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
                        if ( mLastLocation != null ) {
                            Settings.latitude = mLastLocation.getLatitude();
                            Settings.longitude = mLastLocation.getLongitude();
                            loadScreenInfo();
                        } else {
                            getIPLocation();
                        }
                    }


                } else {
                    Settings.hasLocationPermission = false;
                    getIPLocation();
                }
                return;
            }

        }
    }



    /**
     * Checks any active connected network, not only Wi-Fi, by the same test as isOnline.
     */
    public boolean wifiState() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends the push token to the server only when it differs from Settings.deviceToken or no
     * token is stored. registerBackground calls this before it updates Settings.deviceToken, so
     * the comparison is against the previous token. The client timeout is 10 seconds, and both
     * handlers ignore the response.
     */
    public void updateDeviceToken(String token) {

        if (!token.equals(Settings.deviceToken) || Settings.deviceToken.equals("")) {
            RequestParams requestParams = new RequestParams();
            requestParams.add("uid", Settings.deviceId);
            requestParams.add("device_id", token);
            requestParams.add("device_platform", "android");

            Server.client.setTimeout(10 * 1000);
            Server.client.post("https://api.mosqueapp.example/user/update_device_token/X-API-KEY/YOUR_API_KEY/", requestParams, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                }
            });
        }
    }

    /**
     * Fetches the push token off the main thread, because the InstanceID call blocks, and commits
     * it under "deviceToken" in preferences.
     */
    public void registerBackground() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    String authorizedEntity = "YOUR_GCM_SENDER_ID"; // Project id from Google Developer Console
                    String scope = "";


                    try {
                        String token = InstanceID.getInstance(getApplicationContext()).getToken(authorizedEntity, scope);
                        sharedEditor = sharedPref.edit();
                        sharedEditor.putString("deviceToken", token);
                        sharedEditor.commit();
                        // The server update, the shared token and the favourites reload are handed
                        // to the main thread, where the fragment's views may be touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDeviceToken(token);
                                Settings.deviceToken = token;
                                favMosquesFragment.loadMosques();
                            }
                        });

                        Log.d("DeviceToken", "received");
                    } catch (Exception e) {
                        Log.i("Exception token", e.toString());

                        // When fetching the token fails, the shared token becomes the string
                        // "null" and the favourites fragment shows its message instead of loading.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                favMosquesFragment.showMessage();
                                Settings.deviceToken = "null";

                            }
                        });
                    }

                } catch (Exception e) {
                    Log.i("Exception ", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

            }
        }.execute(null, null, null);
    }


    /**
     * Central refresh, called from onConnected, the permission result and both location fallbacks.
     * It may fetch the address, persists the coordinates, computes prayer times, reschedules
     * alarms, builds per-prayer timestamps and restarts the countdown.
     */
    void loadScreenInfo() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Distance from the coordinates of the last address lookup to the current ones, using the
        // "K" unit argument.
        qDistance = calculationDistance.getDistance(Settings.oldlatitude, Settings.oldlongitude, Settings.latitude, Settings.longitude, "K");
        // The address is fetched when online and either no place name is known yet or the position
        // moved more than 0.2. The old coordinates are updated first, so the next call measures
        // from here. Otherwise a new install gets the settings summary at once, because
        // loadAddress shows it only on its own success path.
        if ((wifiState() && "".equals(Settings.country) && "".equals(Settings.locationName)) || (wifiState() && qDistance > .2)) {
            Settings.oldlatitude = Settings.latitude;
            Settings.oldlongitude = Settings.longitude;
            loadAddress();
        } else {
            if (PrayerUtil.getProperty("isNewApp", "true").equals("true")) {
                String[] calcMethodLabels = getResources().getStringArray(R.array.calc_method_names);
                String[] asrMethodLabels = getResources().getStringArray(R.array.asr_method_names);
                String[] travelModeLabels = getResources().getStringArray(R.array.travel_mode_names);
                String[] distanceUnitLabels = getResources().getStringArray(R.array.distance_unit_names);
                String settingmsg = getString(R.string.home_method) + " " + calcMethodLabels[Settings.calcMethod] + "\n\n";
                settingmsg += getString(R.string.home_method_asr) + " " + asrMethodLabels[Settings.asrMethod] + "\n\n";
                settingmsg += getString(R.string.home_notificcation);
                settingmsg += getString(R.string.summary_travel_mode) + " " + travelModeLabels[Settings.travel_mode] + "\n\n";
                settingmsg += getString(R.string.summary_distance_unit) + " " + distanceUnitLabels[Settings.distance_unit] + "\n\n";

                msgBuilder.setMessage(settingmsg);
                msgBuilder.create().show();
            }
        }

        // Zero for both coordinates counts as no location and is not persisted.
        if (!(Settings.latitude == 0 && Settings.longitude == 0)) {
            PrayerUtil.setProperty("latitude", Double.toString(Settings.latitude));
            PrayerUtil.setProperty("longitude", Double.toString(Settings.longitude));
        }

        // Settings.timezone keeps whole hours through integer division, while the prayer
        // calculation gets the exact fraction: for UTC+5:30, 19800000 ms gives 5 here and 5.5 two
        // lines below.
        cal = Calendar.getInstance();
        Settings.timezone = ((cal.get(Calendar.ZONE_OFFSET) +
                cal.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60));

        prayTime.setCalcMethod(Settings.calcMethod);
        prayTime.setAsrJuristic(Settings.asrMethod);
        Settings.prayerTimes = prayTime.getPrayerTimes(cal, Settings.latitude, Settings.longitude, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 3600000.0);

        // When alarms are on, the notification service is stopped and old alarms are cancelled
        // before new ones are scheduled for the fresh times.
        if (Settings.alarm_notification) {
            Intent intent = new Intent(getApplicationContext(), PrayerNotificationService.class);
            getApplicationContext().stopService(intent);
            Settings.cancelAlarms();
            Settings.scheduleAlarm();
        }

        // When the fifth name is "Sunset", that entry is removed from both lists so times and
        // names keep matching indexes. A time list still longer than six also loses its fifth
        // entry.
        Settings.prayerNamesExtended = prayTime.getTimeNames(cal);
        if (Settings.prayerNamesExtended.get(4).equals("Sunset")) {
            Settings.prayerTimes.remove(4);
            Settings.prayerNamesExtended.remove(4);
        }
        if (Settings.prayerTimes.size() > 6)
            Settings.prayerTimes.remove(4);
        // Timestamps are seconds since midnight taken from "HH:MM", e.g. "15:30" gives 55800. They
        // are built here once per call, not on each tick, and the tick's 30 percent rule reads
        // them.
        Settings.prayerTimeStamps.clear();
        for (int i = 0; i < Settings.prayerTimes.size(); i++) {
            String[] time = Settings.prayerTimes.get(i).split(":");
            Settings.prayerTimeStamps.add(Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60);
        }

        // Taken from pager position 0 once; the tick reloads it whenever the displayed prayer
        // changes.
        if (nearByMosquesFragment == null) {
            nearByMosquesFragment = (MosquesFragment) getSupportFragmentManager().getFragments().get(0);
        }

        // Cancelling the old timer first keeps two tasks from updating the same labels.
        if (tick != null) {
            tick.cancel();
        }
        tick = new Timer();
        // Runs at once and then every second on the timer's own thread; all view changes are
        // posted to the UI thread.
        tick.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Times and names are recomputed on every tick, so the list follows changes in
                    // the date or in the method settings.
                    cal = Calendar.getInstance();
                    Settings.timezone = ((cal.get(Calendar.ZONE_OFFSET) +
                            cal.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60));

                    prayTime.setCalcMethod(Settings.calcMethod);
                    prayTime.setAsrJuristic(Settings.asrMethod);
                    Settings.prayerTimes = prayTime.getPrayerTimes(cal, Settings.latitude, Settings.longitude, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 3600000.0);

                    Settings.prayerNamesExtended = prayTime.getTimeNames(cal);
                    if (Settings.prayerNamesExtended.get(4).equals("Sunset")) {
                        Settings.prayerTimes.remove(4);
                        Settings.prayerNamesExtended.remove(4);
                    }
                    if (Settings.prayerTimes.size() > 6)
                        Settings.prayerTimes.remove(4);

                    // Current time in seconds since midnight, compared with each prayer's seconds
                    // to find the first one still ahead.
                    currentTime = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
                    // Both indexes start at 0; the loop picks the first prayer whose time is later
                    // than now.
                    Settings.nextPrayer = 0;
                    Settings.tempNextPrayer = 0;
                    int j = 0;
                    for (j = 0; j < Settings.prayerTimes.size(); j++) {
                        String[] nextPrayerTimeArray = Settings.prayerTimes.get(j).split(":");
                        int nextPrayerSecs = Integer.parseInt(nextPrayerTimeArray[0]) * 3600 + Integer.parseInt(nextPrayerTimeArray[1]) * 60;
                        if (nextPrayerSecs > currentTime) {
                            Settings.nextPrayer = j;
                            nextPrayerTimer = nextPrayerSecs - currentTime;

                            // For indexes 0, 1, 2 and 6 the countdown is the full time to that
                            // prayer. For the others, the gap to the previous prayer decides:
                            // within the last 30 percent of it the full time is shown, otherwise
                            // the countdown ends where that last 30 percent begins. Example:
                            // previous 12:00 (43200), next 15:00 (54000), gap 10800, 30 percent
                            // 3240; at 13:00 the raw 7200 s becomes 3960.
                            if (Settings.nextPrayer == 0 || Settings.nextPrayer == 1 || Settings.nextPrayer == 2 || Settings.nextPrayer == 6) {

                            } else if (nextPrayerTimer < (Settings.prayerTimeStamps.get(Settings.nextPrayer)
                                    - Settings.prayerTimeStamps.get(Settings.nextPrayer - 1)) * 0.3) {

                            } else
                                nextPrayerTimer = (int) (nextPrayerTimer - (Settings.prayerTimeStamps.get(Settings.nextPrayer)
                                        - Settings.prayerTimeStamps.get(Settings.nextPrayer - 1)) * 0.3);
                            break;
                        }
                    }
                    // With no later prayer today, it counts down to midnight and sets the index
                    // one past the end; at 23:00 that gives 3600 s.
                    if (j == Settings.prayerTimes.size()) {
                        nextPrayerTimer = 24 * 3600 - currentTime;
                        Settings.nextPrayer = j;
                    }
                    // Splits the seconds into hours, minutes and seconds, e.g. 3960 gives 1, 6 and
                    // 0.
                    remainingHrs = nextPrayerTimer / 3600;
                    remainingMins = (nextPrayerTimer - remainingHrs * 3600) / 60;
                    remainingSecs = nextPrayerTimer - remainingHrs * 3600 - remainingMins * 60;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Chooses the prayer named in the label. At 0 or 2 the label
                                // counts toward that prayer; at 1 it names prayer 0; at 6 it names
                                // prayer 5. Otherwise the same 30 percent rule picks either the
                                // upcoming prayer or the previous one, keeping the label in step
                                // with the countdown.
                                if (Settings.nextPrayer == 0 || Settings.nextPrayer == 2) {
                                    Settings.tempNextPrayer = Settings.nextPrayer;
                                    prayerBg.setImageResource(prayerBgs[Settings.nextPrayer]);
                                    nextPrayer.setText(getString(R.string.home_time_left_in) + " " + Settings.prayerNamesExtended.get(Settings.nextPrayer));
                                } else if (Settings.nextPrayer == 1) {
                                    Settings.tempNextPrayer = 0;
                                    prayerBg.setImageResource(prayerBgs[0]);
                                    nextPrayer.setText(getString(R.string.home_time_left_pray) + " " + Settings.prayerNamesExtended.get(0));

                                } else if (Settings.nextPrayer == 6) {
                                    Settings.tempNextPrayer = 5;
                                    prayerBg.setImageResource(prayerBgs[5]);
                                    nextPrayer.setText(getString(R.string.home_time_left_pray) + " " + Settings.prayerNamesExtended.get(5));
                                } else {
                                    if (Settings.prayerTimeStamps.get(Settings.nextPrayer) - currentTime <
                                            (Settings.prayerTimeStamps.get(Settings.nextPrayer)
                                                    - Settings.prayerTimeStamps.get(Settings.nextPrayer - 1)) * 0.3) {
                                        nextPrayer.setText(getString(R.string.home_time_left_in) + " " + Settings.prayerNamesExtended.get(Settings.nextPrayer));
                                        Settings.tempNextPrayer = Settings.nextPrayer;
                                    } else {
                                        nextPrayer.setText(getString(R.string.home_time_left_pray) + " " + Settings.prayerNamesExtended.get(Settings.nextPrayer - 1));
                                        Settings.tempNextPrayer = Settings.nextPrayer - 1;
                                    }
                                }
                                // Only a change in the displayed prayer swaps the background and
                                // reloads nearby mosques, so this happens once per switch and not
                                // every second.
                                if (Settings.tempNextPrayer != prevPrayer) {
                                    prayerBg.setImageResource(prayerBgs[Settings.tempNextPrayer]);
                                    nearByMosquesFragment.loadMosques();
                                    prevPrayer = Settings.tempNextPrayer;
                                }
                                // Each part is padded to two digits, giving HH:MM:SS, e.g.
                                // 01:06:00 for 3960 s.
                                timer.setText(((remainingHrs < 10) ? ("0" + remainingHrs) : remainingHrs) + ":" +
                                        ((remainingMins < 10) ? ("0" + remainingMins) : remainingMins) + ":" +
                                        ((remainingSecs < 10) ? ("0" + remainingSecs) : remainingSecs));
                            } catch (Exception e) {
                                // A failure on one tick is logged, and the next tick tries again
                                // with fresh values.
                                Log.d("Exception", e.toString());
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }, 0, 1000);
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Updates every 10 seconds, never faster than every 5, at balanced-power accuracy.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval( 10000 );
        mLocationRequest.setFastestInterval( 5000 );
        mLocationRequest.setPriority( LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY );
    }

    /**
     * Asks for updates only when the fine-location permission is granted to this package; the
     * updates arrive in onLocationChanged.
     */
    protected void startLocationUpdates() {
        if ( pm.checkPermission( android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName() ) == PackageManager.PERMISSION_GRANTED )
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Stores the fix and the time, then reverse-geocodes a single address. I/O errors and invalid
     * coordinates are logged with a message from resources, and an empty result gets its own
     * message when none was set.
     */
    @Override
    public void onLocationChanged(Location updateLocation) {
        mLastLocation = updateLocation;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        try {
            addresses = geocoder.getFromLocation(
                    mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.home_no_service);
            Log.e("IOException ", errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.home_lat_log_invalid);
            Log.e("IllegalArgument ", errorMessage + ". " +
                    "Latitude = " + mLastLocation.getLatitude() +
                    ", Longitude = " + mLastLocation.getLongitude(), illegalArgumentException);
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = getString(R.string.home_no_address);
                Log.e("Error ", errorMessage);
            }
        } else {
            Address address = addresses.get(0);

            // Fetch the address lines using getAddressLine and join them.
            String completeAddress = "";
            // Joins the address lines from index 0 up to, but not including,
            // getMaxAddressLineIndex(), each preceded by a newline.
            for(int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                completeAddress += "\n" + address.getAddressLine(i);

            }

        }
        updateUI();
    }
    private void updateUI() {

    }
    /**
     * Undoes onResume's receiver registration and stops location updates. The two must stay
     * paired, because unregistering a receiver that is not registered throws.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mBroadcastReceiver);
        stopLocationUpdates();
    }
    protected void stopLocationUpdates() {
        // The catch keeps onPause from failing if removing updates throws, for example while the
        // client is not connected.
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (Exception e){
            Log.d("Exception onPause", e.toString());
        }
    }
    private Menu getMenu(){
        return menuUpdate;
    }
    @Override
    protected void onResume() {

        super.onResume();

        // A distance unit changed elsewhere reloads the nearby list once and updates the snapshot.
        if (defaultDistanceUnit != Settings.distance_unit) {
            defaultDistanceUnit = Settings.distance_unit;
            nearByMosquesFragment.loadMosques();
        }

        // Any change in the adjust-time state sets both the shared value and the snapshot back to
        // 0, then reloads the list.
        if (defaultAdjustNamazState != Settings.isAdjustTimeStateChanged) {
            Settings.isAdjustTimeStateChanged = 0;
            defaultAdjustNamazState = 0;
            nearByMosquesFragment.loadMosques();
        }
        // A language change resets the flag and restarts this screen with its own intent and no
        // animation, so every view is built again.
        if (langaugeChangeFlag != Settings.langaugeChangeFlag) {
            Settings.langaugeChangeFlag = 0;
            Intent intentd = getIntent();
            intentd.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intentd);
        }

        // Registered here and unregistered in onPause, so badge broadcasts arrive only while this
        // screen is resumed.
        IntentFilter broadCastNewNotification = new IntentFilter("new_notification");
        registerReceiver(mBroadcastReceiver, broadCastNewNotification);
        // Once the menu exists, the badge is rebuilt from a fresh unread-count query, unlike the
        // broadcast path, which uses the counter as it is.
        if ( getMenu() != null ) {
            MenuItem item = menuUpdate.findItem(R.id.action_notifications);
            MenuItemCompat.setActionView(item, R.layout.notification_badge);
            FrameLayout notiFrameLayout = (FrameLayout) MenuItemCompat.getActionView(item);
            ImageView clcikLayout = (ImageView) notiFrameLayout.findViewById(R.id.notif_btn);
            TextView badgeCounter = (TextView) notiFrameLayout.findViewById(R.id.actionbar_notifcation_textview);
            clcikLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent);

                }
            });

            dbHelper = new DbHelper(getApplicationContext());
            contentValues = new ContentValues();
            Cursor res = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) AS count FROM "
                    + " notification " + " WHERE notice_isRead = 0", null);
            res.moveToFirst();
            if (res.getInt(res.getColumnIndex("count")) > 0) {
                Settings.notificationCounter = res.getInt(res.getColumnIndex("count"));
            }
            res.close();

            if (Settings.notificationCounter > 0) {
                badgeCounter.setText(Integer.toString(Settings.notificationCounter));
                badgeCounter.setVisibility(View.VISIBLE);
            } else {
                badgeCounter.setVisibility(View.GONE);
            }
        }
        // The method settings are applied again in case they changed on the settings screen.
        prayTime.setCalcMethod(Settings.calcMethod);
        prayTime.setAsrJuristic(Settings.asrMethod);
        // For a logged-in user, the menu item at position 9 is hidden and the one at position 10
        // shows the user's email.
        if(UserSession.isLogin())
        {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(9).setVisible(false);
            navigationView.getMenu().getItem(10).setVisible(true);
            navigationView.getMenu().getItem(10).setTitle(UserSession.userEmail);

        }
        // Today's Hijri date is shifted back by the adjustment label at index
        // Settings.hijriCorrection, read as an integer: a label "1" moves it one day earlier, "-1"
        // one day later. It is shown as the English month name, day, year and "AH".
        hijriCal = new UmmalquraCalendar();

        hijriDateText = (TextView) findViewById(R.id.hijri_date_text);
        String[] hijriAdjustLabels = getResources().getStringArray(R.array.hijri_adjustment_names);
        int hijri = Integer.parseInt(hijriAdjustLabels[Settings.hijriCorrection]);
        hijriCal.add(UmmalquraCalendar.DATE, -hijri);
        hijriDateText.setText(hijriCal.getDisplayName(UmmalquraCalendar.MONTH, UmmalquraCalendar.LONG, Locale.ENGLISH) +
                " " + hijriCal.get(UmmalquraCalendar.DATE) + ", " + hijriCal.get(UmmalquraCalendar.YEAR) + " AH");

    }

    /**
     * Reverse-geocodes the current coordinates through the geocoding web service and stores the
     * place names; the loader stays visible until either handler finishes.
     */
    private void loadAddress() {
        PrayerUtil.showLoader(loader, wReference);
        Server.client.post("https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_GOOGLE_MAPS_API_KEY&latlng=" + Settings.latitude + "," + Settings.longitude, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                PrayerUtil.hideLoader(loader, wReference);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    JSONObject json = new JSONObject(responseString);
                    // Only the first result is read; a response without one throws JSONException
                    // and ends in the catch below, which hides the loader.
                    JSONArray results = (json.getJSONArray("results")).getJSONObject(0).getJSONArray("address_components");

                    // Pick the locality, country and state out of the address components
                    for (int i = 0; i < results.length(); i++) {
                        // Each component is classified by its first type only. Locality and
                        // country are also persisted; state comes from
                        // "administrative_area_level_1" or "political", whichever appears later in
                        // the list.
                        String componentType = results.getJSONObject(i).getJSONArray("types").getString(0);
                        switch (componentType) {
                            case "locality":
                                Settings.locationName = results.getJSONObject(i).getString("long_name");
                                PrayerUtil.setProperty("locationName", Settings.locationName);
                                break;
                            case "country":
                                Settings.country = results.getJSONObject(i).getString("long_name");
                                PrayerUtil.setProperty("country", Settings.country);
                                break;
                            case "administrative_area_level_1":
                                Settings.state = results.getJSONObject(i).getString("long_name");
                                break;
                            case "political":
                                Settings.state = results.getJSONObject(i).getString("long_name");
                                break;

                        }
                    }
                    PrayerUtil.hideLoader(loader, wReference);
                    // The region-based method is applied only if the user never chose a method.
                    boolean isCalcMethodByUser = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isCalcMethodByUser", false);
                    if (!isCalcMethodByUser) {
                        setCalcMethods();
                    }
                    // The same first-run summary as in loadScreenInfo, shown here because that
                    // method skips it when it takes the address path.
                    if (PrayerUtil.getProperty("isNewApp", "true").equals("true")) {
                        String[] calcMethodLabels = getResources().getStringArray(R.array.calc_method_names);
                        String[] asrMethodLabels = getResources().getStringArray(R.array.asr_method_names);
                        String[] travelModeLabels = getResources().getStringArray(R.array.travel_mode_names);
                        String[] distanceUnitLabels = getResources().getStringArray(R.array.distance_unit_names);
                        String settingmsg = getString(R.string.home_method) + " " + calcMethodLabels[Settings.calcMethod] + "\n\n";
                        settingmsg += getString(R.string.home_method_asr) + " " + asrMethodLabels[Settings.asrMethod] + "\n\n";
                        settingmsg += getString(R.string.home_notificcation);
                        settingmsg += getString(R.string.summary_travel_mode) + " " + travelModeLabels[Settings.travel_mode] + "\n\n";
                        settingmsg += getString(R.string.summary_distance_unit) + " " + distanceUnitLabels[Settings.distance_unit] + "\n\n";

                        msgBuilder.setMessage(settingmsg);
                        msgBuilder.create().show();
                    }
                } catch (JSONException e) {
                    Log.d("JSONException", e.toString());
                    e.printStackTrace();
                    PrayerUtil.hideLoader(loader, wReference);
                }
            }
        });
    }

    // Without a device location, ask the server for a location based on the IP address.
    void getLocationFromIP() {
        String url = "http://api.mosqueapp.example/user/location/X-API-KEY/YOUR_API_KEY/";
        // On a "true" status, the returned coordinates and names replace the stored ones before
        // the screen loads. Any other status, or a parsing error, still loads the screen with the
        // existing coordinates and shows an error toast.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("status").equals("true")) {
                                Settings.latitude = response.getJSONObject("data").getDouble("latitude");
                                Settings.longitude = response.getJSONObject("data").getDouble("longitude");
                                Settings.country = response.getJSONObject("data").getString("country_name");
                                Settings.locationName = response.getJSONObject("data").getString("city_name");
                                PrayerUtil.setProperty("country", Settings.country);
                                PrayerUtil.setProperty("locationName", Settings.locationName);
                                loadScreenInfo();
                                String msg = getString(R.string.home_no_internate_1) + " " + response.getJSONObject("data").getString("city_name") + ", " + response.getJSONObject("data").getString("country_name") + " " + getString(R.string.home_no_internate_2);
                                Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();


                            } else {
                                loadScreenInfo();
                                String msg = getString(R.string.home_error_message);
                                Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {

                            Log.i("Exception", e.toString());

                            loadScreenInfo();
                            String msg = getString(R.string.home_error_message);
                            Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Error", error.toString());
                // Only timeout, server and no-connection errors load the screen and show a toast;
                // any other error type is just logged.
                if (error instanceof TimeoutError || error instanceof ServerError || error instanceof NoConnectionError) {
                    String msg = getString(R.string.home_error_message);
                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                    loadScreenInfo();
                }
            }
        });

        // 30-second initial timeout, at most one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
                1.0f));
        queue.add(request);

    }

    /**
     * Hands each "new_notification" broadcast to receivedBroadcast; it is only registered between
     * onResume and onPause.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                   receivedBroadcast(intent);
        }
    };

    /**
     * Rebuilds the badge from the current Settings.notificationCounter without querying the
     * database. Replacing the action view creates a new icon, so the click listener has to be
     * attached again.
     */
    void receivedBroadcast(Intent i) {
        if ( getMenu() != null ) {
            MenuItem item = menuUpdate.findItem(R.id.action_notifications);
            MenuItemCompat.setActionView(item, R.layout.notification_badge);
            FrameLayout notiFrameLayout = (FrameLayout) MenuItemCompat.getActionView(item);
            ImageView clcikLayout = (ImageView) notiFrameLayout.findViewById(R.id.notif_btn);
            TextView badgeCounter = (TextView) notiFrameLayout.findViewById(R.id.actionbar_notifcation_textview);
            clcikLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(intent);

                }
            });


            if (Settings.notificationCounter > 0) {
                badgeCounter.setText(Integer.toString(Settings.notificationCounter));
                badgeCounter.setVisibility(View.VISIBLE);
            } else {
                badgeCounter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks a calculation method index from the country. No country gives 3. Otherwise the region
     * from Settings.searchByValue maps North America to 2, Asia to 0, Middle East to 4, Far East
     * to 5, Shia to 6 and anything else to 3. The index goes to Settings and, as a string, to the
     * "calculation_method" preference through the editor made in onCreate.
     */
    void setCalcMethods() {
        if (Settings.country.equals("")) {
            Settings.calcMethod = 3;
            sharedEditor.putString("calculation_method", "3");
            sharedEditor.commit();

            return;
        }
        String region = Settings.searchByValue(Settings.country);
        switch (region) {
            case "North America":
                Settings.calcMethod = 2;
                sharedEditor.putString("calculation_method", "2");
                sharedEditor.commit();
                break;

            case "Asia":
                Settings.calcMethod = 0;
                sharedEditor.putString("calculation_method", "0");
                sharedEditor.commit();
                break;

            case "Middle East":
                Settings.calcMethod = 4;
                sharedEditor.putString("calculation_method", "4");
                sharedEditor.commit();
                break;
            case "Far East":
                Settings.calcMethod = 5;
                sharedEditor.putString("calculation_method", "5");
                sharedEditor.commit();
                break;
            case "Shia":
                Settings.calcMethod = 6;
                sharedEditor.putString("calculation_method", "6");
                sharedEditor.commit();
                break;
            default:
                Settings.calcMethod = 3;
                sharedEditor.putString("calculation_method", "3");
                sharedEditor.commit();
                break;


        }
    }

    /**
     * Sends the app's version string to the server and reads data.app_versionCode; the update
     * dialog appears only when that code parses to exactly 220. A failed request is only logged,
     * and a JSON error is printed and ignored.
     */
    public  void getLatestVersion() {


        RequestParams requestParams = new RequestParams();
        requestParams.add("version","2.0.20");

        Server.client.get("http://api.mosqueapp.example/analytics/app_version/X-API-KEY/YOUR_API_KEY/",requestParams,new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    Log.d("Error", "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
              try {
                  JSONObject result = new JSONObject(responseString);
                  Log.d("AppInfo",""+result.getJSONObject("data").getString("app_versionCode"));
                  int versionCode = Integer.parseInt(result.getJSONObject("data").getString("app_versionCode"));
                  if (220 == versionCode) {
                      updateDialog.create().show();
                  }
              }
              catch(JSONException e){
                  e.printStackTrace();
              }
            }
        });
    }


}
