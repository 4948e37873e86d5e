/*
 * Shows the qibla bearing and the distance from the stored user location to fixed Ka'aba
 * coordinates, and drives an on-screen compass. onCreate works out the bearing and distance once
 * from Settings.latitude and Settings.longitude, fills the text views, and passes the bearing and
 * the needle and arrow image views to a Compass. The lifecycle callbacks start and stop that
 * Compass. If the device has no accelerometer or magnetometer, an error layout is shown and the
 * rest of setup still runs.
 */
package com.nortatec.app.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Libraries.Compass;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.calcDistance;
import com.nortatec.app.R;

import io.fabric.sdk.android.Fabric;

public class KaabaDirectionActivity extends AppCompatActivity {
    private static final String TAG = "CompassActivity";

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private SharedPreferences prefs;
    private Compass compass;
    ImageView qiblaNeedle;
    ImageView compassNeedle;
    ImageView compassNumber;
    ImageView northArrowOn;
    ImageView northArrowOff;
    TextView qiblaHeading;
    TextView locationHeading;
    TextView distanceHeading;
    TextView userLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fabric
        Fabric.with(this, new Crashlytics());
        // Sets the Crashlytics user info under this screen's label once Fabric has been started on
        // the line above.
        Settings.logCrashlyticUserInfo("KaabaDirection Activity");
        setContentView(R.layout.activity_kaaba_direction2);

//      Initiating the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Ka'aba Direction");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // Only a toast warning is shown; the bearing and distance below are still computed from
        // the stored Settings coordinates.
        if (!Settings.gpsCheck()) {
            Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This local manager is used only to look up the two sensors; the mSensorManager field is
        // not set.
        SensorManager sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (mAccelerometer == null || mMagnetometer == null) {
            LinearLayout error_text_message = (LinearLayout) findViewById(R.id.error_text_message);
            error_text_message.setVisibility(View.VISIBLE);
            // Failure! No accelerometer or magnetometer.
        }
        qiblaNeedle = (ImageView) findViewById(R.id.qibla_needle);
        compassNeedle = (ImageView) findViewById(R.id.compass_needle);
        compassNumber = (ImageView) findViewById(R.id.compass_number);
        qiblaHeading = (TextView) findViewById(R.id.qibla_degree_text);
        locationHeading = (TextView) findViewById(R.id.location_name);
        distanceHeading = (TextView) findViewById(R.id.distance);
        userLatLng = (TextView) findViewById(R.id.latlng_text);
        northArrowOn = (ImageView) findViewById(R.id.northArrowOn);
        northArrowOff = (ImageView) findViewById(R.id.northArrowOff);

        calcDistance calcDistance = new calcDistance();
        // The preference is stored as a string, so it is parsed; a missing value defaults to "0",
        // which takes the miles branch, and only "1" selects kilometres.
        int distance_unit = Integer.parseInt(prefs.getString("distance_unit", "0"));

        // Fixed latitude and longitude used as the Ka'aba position for the distance.
        double qlat = 21.42252, qlng = 39.82621;
        double ulat = Settings.latitude, ulong = Settings.longitude;
        if (distance_unit == 1) {
            double qDistance = calcDistance.getDistance(ulat, ulong, qlat, qlng, "K");
            distanceHeading.setText(qDistance + " kilometer away from Ka'aba");
        } else {
            double qDistance = calcDistance.getDistance(ulat, ulong, qlat, qlng, "M");
            distanceHeading.setText(qDistance + " miles away from Ka'aba");
        }
        // The bearing is negated and then wrapped into 0 to 360, e.g. a result of 60 becomes -60
        // and then 300, while -45 becomes 45 and stays.
        double qiblaDir = -PrayerUtil.getDirection(ulat, ulong);
        if (qiblaDir < 0) {
            qiblaDir += 360;
        }
        // Shows the rounded bearing followed by a degree sign, e.g. "Qibla 300°".
        qiblaHeading.setText("Qibla " + Math.round(qiblaDir) + '\u00B0');
        userLatLng.setText("Latitude: " + ulat + " Longitude: " + ulong);
        locationHeading.setText(Settings.locationName);

        // The Compass gets the bearing and every view it turns before any lifecycle callback calls
        // start.
        compass = new Compass(this);
        compass.qiblaAngle = (float)qiblaDir;
        compass.qiblaNeedle = qiblaNeedle;
        compass.compassNeedle = compassNeedle;
        compass.compassNumber = compassNumber;
        compass.northArrowOn = northArrowOn;
        compass.northArrowOff = northArrowOff;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        // Only the settings item is handled here; every other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start is called in both onStart and onResume, and stop in both onPause and onStop, so
        // each visible or foreground period begins and ends with a call.
        compass.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        compass.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        compass.stop();
    }

}
