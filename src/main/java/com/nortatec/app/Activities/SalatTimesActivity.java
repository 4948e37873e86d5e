/*
 * Shows the day's computed prayer times with a live countdown, highlights the next prayer, and
 * lets the user pick a notification sound or turn prayer notifications on and off from a toolbar
 * icon. onStart resets the calendar to now, calls loadPrayers to fill the shared Settings lists
 * and the remaining-seconds list, then starts a one-second timer that decrements those seconds off
 * the UI thread and posts name, time and list refreshes back to it. onStop cancels that timer. The
 * toolbar icon reflects the stored "alarm_sound" preference, drawn at alpha 100 when notifications
 * are off and 255 when on.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.ComputedPrayersListAdapter;
import com.nortatec.app.Libraries.PrayTime;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.ToolbarActionItemTarget;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.nortatec.app.Services.PrayerNotificationService;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SalatTimesActivity extends AppCompatActivity {
    /**
     * Parsed from the string preference "alarm_sound"; 0, 1 and 2 select the beep, athan and mute
     * icons, and any other value leaves the icon unchanged.
     */
    int alarm_sound;
    // Timer Handler
    Timer timer;
    AlertDialog.Builder builder;
    /**
     * Dialog offering to re-enable notifications; built in onStart and shown when the toolbar icon
     * is tapped while "alarm_notification" is false.
     */
    AlertDialog.Builder prayerNotificationbuilder;
    /**
     * Assigned in onResume and showBuilder; onOptionsItemSelected and the dialog handlers read it,
     * so they depend on one of those having run first.
     */
    public SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;
    private TextView dateText, nextPrayerNameText, nextPrayerTimeText, locationMethodText;
    private Menu mMenu;
    public Toolbar toolbar;
    /**
     * The sound action item found in onCreateOptionsMenu; the icon updates elsewhere touch it only
     * after checking that mMenu is non-null.
     */
    public MenuItem item;
    private List<String> prayerTimesList = new ArrayList<>();
    /**
     * Seconds left until each prayer, indexed like Settings.prayerTimes. The adapter reads it,
     * loadPrayers refills it and the timer thread decrements it, so both writers lock on this
     * list.
     */
    private List<Integer> remaingTimeList = new ArrayList<>();
    private Calendar cal;
    private PrayTime prayTime;
    /**
     * Set by the timer task so that only the first positive countdown becomes Settings.nextPrayer
     * on each tick.
     */
    private boolean nextPrayerFound = false;
    String[] calcMethodLabels;
    private RecyclerView jamaatPrayersRV;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager mLayoutManager;
    Intent intent = new Intent(UserSession.context, PrayerNotificationService.class);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo("SalatTimes Activity");

        setContentView(R.layout.activity_salat_times);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        builder = new AlertDialog.Builder(this);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (Settings.gpsCheck() == false) {
            // Show Location Not Enable message
            Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
        }

        calcMethodLabels = getResources().getStringArray(R.array.calc_method_names);
        prayTime = new PrayTime();
        jamaatPrayersRV = (RecyclerView) findViewById(R.id.jamaat_prayers_rv);

        cal = Calendar.getInstance();

        dateText = (TextView) findViewById(R.id.date);

        // This image is hidden unconditionally for this screen.
        ImageView img = (ImageView) findViewById(R.id.visibility_gone);
        img.setVisibility(View.GONE);
        nextPrayerNameText = (TextView) (findViewById(R.id.prayer_name));
        nextPrayerTimeText = (TextView) (findViewById(R.id.prayer_time));
        locationMethodText = (TextView) (findViewById(R.id.location_method));

        jamaatPrayersRV.setHasFixedSize(true);
        adapter = new ComputedPrayersListAdapter(remaingTimeList, getApplicationContext());
        jamaatPrayersRV.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        jamaatPrayersRV.setLayoutManager(mLayoutManager);

        // The showcase hint is stored as the string "true" or "false" and defaults to "true" until
        // the user dismisses it once.
        String showShowcase = PrayerUtil.getProperty("showCaseSalat", "true");
        if (showShowcase.equals("true")) {
            Handler handler = new Handler();
            final Activity activity = this;
            // The delayed post runs after onCreate has returned, so the toolbar action item that
            // the showcase targets has had time to be added by onCreateOptionsMenu.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ShowcaseView.Builder((activity))
                            .setTarget(new ToolbarActionItemTarget(toolbar, R.id.salat_prefrence_set))
                            .setContentTitle("Enable Prayer Notifications")
                            .setContentText("You can turn on / off prayer notifications using this icon. \n You can also use same icon next to each prayer for individual adjustment.")
                            .setStyle(R.style.CustomShowcaseTheme)
                            .setShowcaseEventListener(new OnShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                    // Persisting "false" on hide stops the hint from appearing on
                                    // later launches.
                                    PrayerUtil.setProperty("showCaseSalat", "false");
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
                }
            }, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the per-second countdown while the activity is not visible; onStart creates a new
        // timer.
        timer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.salat_time, menu);

        item = menu.findItem(R.id.salat_prefrence_set);
        // The icon encodes both preferences: its shape follows alarm_sound, and an alpha of 100
        // marks notifications as turned off.
        if (alarm_sound == 0) {
            item.setIcon(R.drawable.beep_sound_white);
            if (!Settings.alarm_notification) {
                item.getIcon().setAlpha(100);
            }
        } else if (alarm_sound == 1) {
            item.setIcon(R.drawable.athan_sound_white);
            if (!Settings.alarm_notification) {
                item.getIcon().setAlpha(100);
            }
        } else if (alarm_sound == 2) {
            item.setIcon(R.drawable.mute_sound_white);
            if (!Settings.alarm_notification) {
                item.getIcon().setAlpha(100);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingIntent);
            return true;
        } else if (id == R.id.salat_prefrence_set) {
            if (sharedPref.getBoolean("alarm_notification", true) == false) {
                prayerNotificationbuilder.create().show();
            } else {
                showBuilder();
                builder.create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DAY_OF_YEAR is set on a lenient Calendar, so overflow rolls the year: day 365 of a non-leap
     * year plus one becomes 1 January of the next year.
     */
    private void nextDate() {
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        loadPrayers();
    }

    private void prevDate() {
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
        loadPrayers();
    }

    /**
     * Recomputes times for the date in cal, rebuilds Settings.prayerTimes,
     * Settings.prayerTimeStamps and remaingTimeList, then tells the adapter to redraw.
     */
    private void loadPrayers() {

        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives a zero-based index into
        // dayNames; MONTH is already zero-based.
        dateText.setText(Settings.dayNames[cal.get(Calendar.DAY_OF_WEEK) - 1] + ", " + cal.get(Calendar.DAY_OF_MONTH) + " " + Settings.monthNames[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));

        prayTime.setCalcMethod(Settings.calcMethod);
        prayTime.setAsrJuristic(Settings.asrMethod);


        // A latitude of 0 is treated as unset, and both coordinates are then loaded from the
        // stored properties, each defaulting to "0".
        if (Settings.latitude == 0) {
            UserSession.context = getApplicationContext();
            Settings.latitude = Double.parseDouble(PrayerUtil.getProperty("latitude", "0"));
            Settings.longitude = Double.parseDouble(PrayerUtil.getProperty("longitude", "0"));
        }
        // The time zone is passed in hours: a ZONE_OFFSET of 18000000 ms plus a DST_OFFSET of
        // 3600000 ms gives 21600000 / 3600000.0 = 6.0.
        List<String> tempPrayTimeList = prayTime.getPrayerTimes(cal, Settings.latitude, Settings.longitude, (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 3600000.0);

        // Names are computed once and cached in Settings; dropping "Sunset" at index 4 keeps them
        // aligned with the time list, which loses its index 4 below.
        if (Settings.prayerNamesExtended == null) {
            Settings.prayerNamesExtended = prayTime.getTimeNames(cal);
            if (Settings.prayerNamesExtended.get(4).equals("Sunset"))
                Settings.prayerNamesExtended.remove(4);
        }

        // For example a list of 7 times shrinks to 6 by removing index 4, matching the cached
        // names.
        if (tempPrayTimeList.size() > 6) {
            // Remove Sunset Time if tempPrayTimeList gets > 6
            tempPrayTimeList.remove(4);
        }

        if (Settings.prayerTimes != null) {
            Settings.prayerTimes.clear();
        } else {
            Settings.prayerTimes = new ArrayList<String>();
        }

        // Held for the whole rebuild so the timer thread never sees the lists partly cleared or
        // refilled.
        synchronized (remaingTimeList) {
        remaingTimeList.clear();
        Settings.prayerTimeStamps.clear();

        for (int i = 0; i < tempPrayTimeList.size(); i++) {
            Settings.prayerTimes.add(tempPrayTimeList.get(i));
            // Each time is expected as "HH:mm"; "13:25" becomes 13*3600 + 25*60 = 48600 seconds
            // since midnight.
            String time[] = (Settings.prayerTimes.get(i)).split(":");
            Settings.prayerTimeStamps.add(Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60);

        }
        // The loop runs over the names list and indexes prayerTimeStamps with the same index, so
        // the time list must be at least as long as the names list.
        for (int i = 0; i < Settings.prayerNamesExtended.size(); i++) {
            // Index 1 always gets 0 seconds, so the timer task, which skips index 1 and ignores
            // non-positive values, never counts it down or picks it as the next prayer.
            if (i == 1) {
                remaingTimeList.add(0);
            } else {
                // Remaining seconds are the timestamp minus the current time of day: 48600 at
                // 12:00:30 (43230) leaves 5370; prayers already past become negative.
                remaingTimeList.add(Settings.prayerTimeStamps.get(i) - (cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)));
            }
        }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is re-read on every resume so changes made in SettingsActivity show on
        // the icon when the user returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
        // mMenu is null until the options menu has been created, and in that case
        // onCreateOptionsMenu sets the icon itself.
        if (mMenu != null) {
            if (alarm_sound == 0) {
                item.setIcon(R.drawable.beep_sound_white);
                item.getIcon().setAlpha(255);
            } else if (alarm_sound == 1) {
                item.setIcon(R.drawable.athan_sound_white);
                item.getIcon().setAlpha(255);
            } else if (alarm_sound == 2) {
                item.setIcon(R.drawable.mute_sound_white);
                item.getIcon().setAlpha(255);
            }
        }

        // The full-opacity icon set above is dimmed again when notifications are disabled.
        if (!Settings.alarm_notification) {
            if (mMenu != null) {
                alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
                if (alarm_sound == 0) {
                    item.setIcon(R.drawable.beep_sound_white);
                    item.getIcon().setAlpha(100);
                } else if (alarm_sound == 1) {
                    item.setIcon(R.drawable.athan_sound_white);
                    item.getIcon().setAlpha(100);
                } else if (alarm_sound == 2) {
                    item.setIcon(R.drawable.mute_sound_white);
                    item.getIcon().setAlpha(100);
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // calcMethodLabels is indexed directly by Settings.calcMethod, so the method number must
        // be a valid position in the calc_method_names array.
        locationMethodText.setText(Settings.locationName + "\n" + calcMethodLabels[Settings.calcMethod]);
        prayerNotificationbuilder = new AlertDialog.Builder(this);
        prayerNotificationbuilder.setTitle(R.string.alert_prayer_time_title);
        prayerNotificationbuilder.setMessage(R.string.alert_prayer_time_msg);
        prayerNotificationbuilder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saying yes persists the enabled flag, opens the sound chooser, and cancels then
                // reschedules the alarms before restoring full icon opacity.
                sharedEditor = sharedPref.edit();
                sharedEditor.putBoolean("alarm_notification", true);
                Settings.alarm_notification = true;
                sharedEditor.commit();
                showBuilder();
                builder.create().show();
                Settings.cancelAlarms();
                Settings.scheduleAlarm();
                if (mMenu != null) {
                    alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
                    if (alarm_sound == 0) {
                        item.setIcon(R.drawable.beep_sound_white);
                        item.getIcon().setAlpha(255);
                    } else if (alarm_sound == 1) {
                        item.setIcon(R.drawable.athan_sound_white);
                        item.getIcon().setAlpha(255);
                    } else if (alarm_sound == 2) {
                        item.setIcon(R.drawable.mute_sound_white);
                        item.getIcon().setAlpha(255);
                    }
                }
            }
        });
        prayerNotificationbuilder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The calendar is reset to the current moment so the countdowns start from now for today's
        // prayers.
        cal = Calendar.getInstance();
        // The lists are filled before the timer starts so the first tick already has countdowns to
        // work on.
        loadPrayers();

        timer = new Timer();
        // Schedule a task for repeated fixed-rate execution after a specific delay has passed.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (remaingTimeList) {
                nextPrayerFound = false;
                // -1 stays when every countdown is zero or negative, which the UI shows as no next
                // prayer for today.
                Settings.nextPrayer = -1;
                for (int i = 0; i < remaingTimeList.size(); i++) {
                    if (i != 1 && remaingTimeList.get(i) > 0) {
                        if (!nextPrayerFound) {
                            Settings.nextPrayer = i;
                            nextPrayerFound = true;
                        }
                        // Every positive countdown is decremented, not only the next prayer's, so
                        // all list rows keep ticking.
                        remaingTimeList.set(i, remaingTimeList.get(i) - 1);
                    }
                }
                }
                // The index is copied into a final local so the posted UI runnable uses this
                // tick's value even if the next tick has changed Settings.nextPrayer.
                final int next = Settings.nextPrayer;
                //To show Next prayer name and Time and also update adapter
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        if (next >= 0) {
                            nextPrayerNameText.setText("Next Prayer " + Settings.prayerNamesExtended.get(next));
                            nextPrayerTimeText.setText(PrayerUtil.formatetime(Settings.prayerTimes.get(next)));
                        } else {
                            nextPrayerNameText.setText("No next prayer for today");
                            nextPrayerTimeText.setText("--:--");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Builds the sound chooser dialog without showing it; callers call builder.create().show()
     * afterwards.
     */
    protected void showBuilder() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
        builder = new AlertDialog.Builder(SalatTimesActivity.this);
        builder.setTitle(R.string.alert_prayer_notification_title);
        CharSequence[] alarmoption = getResources().getStringArray(R.array.alarm_sound_names);
        // The current alarm_sound value preselects the matching entry in the single-choice list.
        builder.setSingleChoiceItems(alarmoption, alarm_sound, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharedEditor = sharedPref.edit();
                // Setting all alarm sound;
                sharedEditor.putInt(Settings.prayerNotificationNames[0], which);
                sharedEditor.putInt(Settings.prayerNotificationNames[2], which);
                sharedEditor.putInt(Settings.prayerNotificationNames[3], which);
                sharedEditor.putInt(Settings.prayerNotificationNames[4], which);
                sharedEditor.putInt(Settings.prayerNotificationNames[6], which);
                // Stored as a string because onResume, onOptionsItemSelected and this dialog read
                // it with getString and Integer.parseInt.
                sharedEditor.putString("alarm_sound", Integer.toString(which));
                Settings.alarm_sound = which;
                sharedEditor.commit();
                if (mMenu != null) {
                    alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
                    if (alarm_sound == 0) {
                        item.setIcon(R.drawable.beep_sound_white);
                        item.getIcon().setAlpha(255);
                    } else if (alarm_sound == 1) {
                        item.setIcon(R.drawable.athan_sound_white);
                    } else if (alarm_sound == 2) {
                        item.getIcon().setAlpha(255);
                        item.setIcon(R.drawable.mute_sound_white);
                        item.getIcon().setAlpha(255);
                    }
                }
                dialog.cancel();
            }
        });
        // Turning notifications off persists the flag, cancels the scheduled alarms, dims the icon
        // to alpha 100 and reloads the prayer list.
        builder.setNegativeButton(R.string.alert_button_turn_off_notification, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sharedEditor = sharedPref.edit();
                sharedEditor.putBoolean("alarm_notification", false);
                sharedEditor.commit();
                Settings.cancelAlarms();
                Settings.alarm_notification = false;
                if (mMenu != null) {
                    alarm_sound = Integer.parseInt(sharedPref.getString("alarm_sound", "0"));
                    if (alarm_sound == 0) {
                        item.setIcon(R.drawable.beep_sound_white);
                        item.getIcon().setAlpha(100);
                    } else if (alarm_sound == 1) {
                        item.setIcon(R.drawable.athan_sound_white);
                        item.getIcon().setAlpha(100);
                    } else if (alarm_sound == 2) {
                        item.setIcon(R.drawable.mute_sound_white);
                        item.getIcon().setAlpha(100);
                    }

                }
                loadPrayers();
            }
        });

        builder.setPositiveButton(R.string.alert_button_okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
}
