/*
 * Shows one row per prayer, built from parallel name arrays in Settings, with a checkbox that
 * turns the adapter's sliders and alarm-notification flag on or off. The choice is saved in the
 * default SharedPreferences under Settings.isAdjustTimeState. When the checkbox changes or the
 * reset menu item is used, alarms are cancelled and rescheduled if alarm notifications are on.
 * Settings.isAdjustTimeStateChanged is set to 1 to tell other code the state changed.
 */
package com.nortatec.app.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.nortatec.app.Adapters.AdjustNamazTimesListAdapter;
import com.nortatec.app.Libraries.AdjustSalatTimes;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustNamazTimeActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    AdjustNamazTimesListAdapter adapter;
    /**
     * The list is shared with the adapter, so load refills it in place instead of replacing it.
     */
    List<AdjustSalatTimes> adjustSalatTimes = new ArrayList<>();
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_namaz_time);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedEditor = sharedPref.edit();
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checked);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new AdjustNamazTimesListAdapter(adjustSalatTimes, getApplicationContext());
        mRecyclerView.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        load();

        // A false or missing preference unchecks the box. The true-then-false sequence mirrors the
        // listener, so with the box unchecked both adapter flags end up false.
        if (!sharedPref.getBoolean(Settings.isAdjustTimeState, false)) {
            checkBox.setChecked(false);
            adapter.isEnableSliders = true;
            adapter.setAlramNotifation = true;

            if (!checkBox.isChecked()) {
                adapter.isEnableSliders = false;
                adapter.setAlramNotifation = false;
            }

            adapter.notifyDataSetChanged();
            Settings.isAdjustTimeStateChanged = 1;
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.isAdjustTimeStateChanged = 1;

                adapter.isEnableSliders = true;
                adapter.setAlramNotifation = true;

                if (!checkBox.isChecked()) {
                    adapter.setAlramNotifation = false;
                    adapter.isEnableSliders = false;
                }
                adapter.notifyDataSetChanged();

                // commit writes the preference synchronously, so it is stored before the alarms
                // are rescheduled.
                sharedEditor = sharedPref.edit();
                sharedEditor.putBoolean(Settings.isAdjustTimeState, checkBox.isChecked());
                sharedEditor.commit();
                // Alarms are rebuilt only when alarm notifications are on, so they pick up the new
                // enabled state.
                if (Settings.alarm_notification) {
                    Settings.cancelAlarms();
                    Settings.scheduleAlarm();
                }


            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // The list is 95% of the screen height in pixels, for example 1920 * 95 / 100 = 1824.
        // Multiplying before dividing keeps integer precision.
        int listheight = height * 95 / 100;
        mRecyclerView.getLayoutParams().height = listheight;

        mRecyclerView.setFocusable(false);





    }

    /**
     * Indexes both arrays together, so arabicFivePrayerNames must be at least as long as
     * prayerNames.
     */
    public void load() {
        adjustSalatTimes.clear();
        for (int i = 0; i < Settings.prayerNames.length; i++) {
            adjustSalatTimes.add(new AdjustSalatTimes
                    (Settings.prayerNames[i], Settings.arabicFivePrayerNames[i]));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.reset_adjust_namaz_time) {
            // The reset itself happens in the adapter when it rebinds and sees this flag.
            adapter.isResetAllSliders = true;
            adapter.notifyDataSetChanged();
            Toast.makeText(getBaseContext(),getString(R.string.adjust_reset),Toast.LENGTH_LONG).show();

            if (Settings.alarm_notification) {
                Settings.cancelAlarms();
                Settings.scheduleAlarm();

            }
        }
        // Returns true for every item, so the event counts as handled even for items that are not
        // matched above.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reset_adjust_namaz_time, menu);
        return true;
    }
}
