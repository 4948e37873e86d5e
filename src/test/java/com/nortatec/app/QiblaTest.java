/*
 * Tests for the Qibla screen. The bearing and distance texts are compared with
 * Location.distanceBetween to the Ka'aba point, and the needle rotations and north arrows are
 * checked under fake accelerometer and magnetometer readings. kaabaDirection reaches the screen
 * from home's navigation drawer once home has resolved the location. kilometresAndNoCompass opens
 * the screen directly with coordinates set in Settings and no sensors registered.
 */
package com.nortatec.app;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Activities.KaabaDirectionActivity;
import com.nortatec.app.Libraries.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    /**
     * The shadow of the application's sensor manager. Sensors added to it are the ones the screen
     * can find and listen to.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE));

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    private void send(Sensor sensor, float x, float y, float z) {
        // Sends the same reading 40 times so the smoothed value settles on it.
        for (int i = 0; i < 40; i++) { // the compass smooths readings
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * bearing is a regex fragment, and metresPerUnit turns the shown number into metres, for
     * example 1609.344 for miles. The shown distance must match the computed one to within 1%.
     */
    private static void assertShown(Activity kaaba, String bearing, String unit, double metresPerUnit) {
        float[] metres = new float[1];
        Location.distanceBetween(Settings.latitude, Settings.longitude, 21.42252, 39.82621, metres);
        assertTrue((text(kaaba, R.id.qibla_degree_text) + "|" + text(kaaba, R.id.distance))
                .matches("Qibla " + bearing + "\u00B0\\|[0-9.]+ " + unit + " away from Ka'aba"));
        double shown = Double.parseDouble(text(kaaba, R.id.distance).split(" ")[0]);
        assertEquals(1, shown * metresPerUnit / metres[0], 0.01);
    }

    /**
     * Rotations may differ by up to one degree. northOn is the expected View visibility constant
     * of the "on" north arrow.
     */
    private static void assertNeedles(Activity kaaba, float compass, float qibla, int northOn) {
        assertEquals(compass, kaaba.findViewById(R.id.compass_needle).getRotation(), 1);
        assertEquals(compass, kaaba.findViewById(R.id.compass_number).getRotation(), 1);
        assertEquals(qibla, kaaba.findViewById(R.id.qibla_needle).getRotation(), 1);
        assertEquals(northOn, kaaba.findViewById(R.id.northArrowOn).getVisibility());
    }

    /**
     * The coordinates are written before the screen opens, so it computes from them instead of
     * from a device fix.
     */
    private static KaabaDirectionActivity open(double lat, double lng) {
        Settings.latitude = lat;
        Settings.longitude = lng;
        return AppTestSupport.open(KaabaDirectionActivity.class, null).get();
    }

    @Test
    public void kaabaDirection() {
        AppTestSupport.device(51.5074, -0.1278);
        // Zeroing these means the wait below passes only after home has resolved the location
        // itself.
        Settings.latitude = Settings.longitude = 0;
        Settings.locationName = "";
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        ActivityController<HomeActivity> controller = AppTestSupport.open(HomeActivity.class, null);
        HomeActivity home = controller.get();
        assertTrue(AppTestSupport.waitFor(() -> "London".equals(Settings.locationName)));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_kaaba_direction, 0);
        // The drawer action only records the launch, so the Qibla screen is opened by hand with
        // that recorded Intent.
        KaabaDirectionActivity kaaba = AppTestSupport.open(KaabaDirectionActivity.class,
                shadowOf(home).getNextStartedActivity()).get();
        controller.pause().stop();
        assertShown(kaaba, "119", "miles", 1609.344);
        assertEquals("London", text(kaaba, R.id.location_name));
        assertEquals(View.GONE, kaaba.findViewById(R.id.error_text_message).getVisibility());

        // Gravity on z alone: the device lies flat, face up.
        send(accelerometer, 0, 0, 9.81f);
        send(magnetometer, 0, 30, -40); // top edge to the north
        // A heading of 0 leaves the compass unturned and the Qibla needle at the bearing of 119,
        // with the lit north arrow showing.
        assertNeedles(kaaba, 0, 119, View.VISIBLE);
        send(magnetometer, 30, 0, -40); // to the west
        // After the west reading, the compass turns to 90 and the Qibla needle to 119 + 90 = 209.
        // The lit north arrow hides and the unlit one shows.
        assertNeedles(kaaba, 90, 209, View.INVISIBLE);
        assertEquals(View.VISIBLE, kaaba.findViewById(R.id.northArrowOff).getVisibility());
    }

    @Test
    public void kilometresAndNoCompass() {
        // A distance_unit of "1" selects kilometres, as the "kilometer" unit checked below shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("distance_unit", "1").commit();
        KaabaDirectionActivity newYork = open(40.7128, -74.0060);
        // "5[89]" accepts a bearing of 58 or 59.
        assertShown(newYork, "5[89]", "kilometer", 1000);
        assertEquals(View.VISIBLE, newYork.findViewById(R.id.error_text_message).getVisibility()); // no sensors
        // A second location is opened in the same test, with the kilometre setting still in force.
        assertShown(open(-6.2088, 106.8456), "295", "kilometer", 1000);
    }
}
