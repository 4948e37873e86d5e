/*
 * Robolectric tests for the app's auto-silent setting. setUp swaps the LocationManager's platform
 * service for a dynamic proxy that records each geofence request and removal in fences and then
 * forwards the call unchanged. openHome lets HomeActivity store nearby mosques in the database and
 * keeps the first one's coordinates. turnOnInSettings clicks the setting and waits until fences
 * exist. moveTo relocates the device, works out which fences were crossed and sends their intents,
 * after which each test checks the AudioManager ringer mode.
 */
package com.nortatec.app;

import static android.media.AudioManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geofence;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Activities.SettingsActivity;
import com.nortatec.app.Libraries.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.*;

/** Auto-silent near mosques. The test plays the platform: it records the proximity alerts the app sets and, when the
 *  device moves, sends their PendingIntents with KEY_PROXIMITY_ENTERING. */
@RunWith(RobolectricTestRunner.class)
public class AutoSilentTest {

    /**
     * Insertion order is kept, so fences.values().iterator().next() reads the first fence
     * registered.
     */
    private final Map<PendingIntent, Geofence> fences = new LinkedHashMap<>();
    /**
     * Last computed inside/outside state per fence; a missing entry means the fence has not been
     * evaluated since it was requested.
     */
    private final Map<PendingIntent, Boolean> inside = new HashMap<>();
    private Context app;
    private AudioManager audio;
    private PreferenceFragment settings;
    private double[] mosque;

    @Before
    public void setUp() {
        AppTestSupport.device(51.5074, -0.1278);
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The real service is kept so the proxy can forward to it.
        final Object platform = ReflectionHelpers.getField(lm, "mService");
        ReflectionHelpers.setField(lm, "mService", Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                new Class<?>[]{ILocationManager.class}, (proxy, method, args) -> {
                    // Re-requesting the same PendingIntent drops its old state, so the next move
                    // is treated as the first.
                    if (method.getName().equals("requestGeofence")) {
                        inside.remove(args[1]);
                        fences.put((PendingIntent) args[1], (Geofence) args[0]);
                    } else if (method.getName().equals("removeGeofence")) {
                        inside.remove(args[0]);
                        fences.remove(args[0]);
                    }
                    // Every call, recorded or not, reaches the real service, and its return value
                    // is passed back.
                    return method.invoke(platform, args);
                }));
    }

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    private void openHome() {
        ActivityController<HomeActivity> home = AppTestSupport.open(HomeActivity.class, null);
        // Polls until HomeActivity has written at least one row to nearby_mosques, storing that
        // row's coordinates in mosque.
        assertTrue(AppTestSupport.waitFor(() -> (mosque = firstStoredMosque()) != null));
        AppTestSupport.settle();
        // Home is paused and stopped but stays in AppTestSupport's list, so tidy destroys it.
        home.pause().stop();
    }

    private void turnOnInSettings() {
        settings = (PreferenceFragment) AppTestSupport.open(SettingsActivity.class, null).get()
                .getFragmentManager().findFragmentById(android.R.id.content);
        clickRow("auto_silent");
        // Turning the setting on must register at least one fence.
        assertTrue(AppTestSupport.waitFor(() -> !fences.isEmpty()));
    }

    private double[] firstStoredMosque() {
        try (Cursor c = new DbHelper(app).getReadableDatabase().rawQuery("SELECT lat, lng FROM nearby_mosques", null)) {
            // null while the table is empty, so waitFor keeps polling.
            return c.moveToFirst() ? new double[]{c.getDouble(0), c.getDouble(1)} : null;
        }
    }

    private void clickRow(String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by object identity with the preference; an unknown key clicks
            // nothing.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the handlers queued by the click, such as dialogs and fence changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Device {@code north} metres north of the stored mosque. */
    private void moveTo(double north) throws Exception {
        // 111195 m per degree of latitude, so 100 m north adds about 0.000899 degrees.
        moveTo(mosque[0] + north / 111195.0, mosque[1]);
    }

    /** Device moves there; the platform fires the fences crossed. */
    private void moveTo(double lat, double lng) throws Exception {
        AppTestSupport.device(lat, lng);
        // Iterates a copy, so the loop is unaffected if the map changes while intents are sent.
        for (Map.Entry<PendingIntent, Geofence> f : new ArrayList<>(fences.entrySet())) {
            float[] d = new float[1];
            Location.distanceBetween(lat, lng, f.getValue().getLatitude(), f.getValue().getLongitude(), d);
            // A distance equal to the radius counts as inside.
            boolean in = d[0] <= f.getValue().getRadius();
            Boolean was = inside.put(f.getKey(), in);
            // On a fence's first evaluation only an entry fires; after that, any change fires. For
            // example, 0 m into a fence sends entering=true, and a later move 3000 m away sends
            // entering=false.
            if (was == null ? in : was != in) {
                f.getKey().send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, in));
            }
        }
        // Delivers the broadcasts sent above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enteringMosqueRadiusSilencesRinger() throws Exception {
        openHome();
        turnOnInSettings();
        // 100 m away is silenced, so the default radius is at least 100 m.
        moveTo(100);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void leavingMosqueRadiusRestoresRinger() throws Exception {
        audio.setRingerMode(RINGER_MODE_VIBRATE);
        openHome();
        turnOnInSettings();
        moveTo(0);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        // Leaving restores vibrate rather than normal, so the earlier mode is kept.
        moveTo(3000);
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void autoSilentOffLeavesRingerAlone() throws Exception {
        openHome();
        turnOnInSettings();
        // A second click turns the setting off and every fence is removed.
        clickRow("auto_silent");
        assertTrue(fences.isEmpty());
        moveTo(0);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** A new range (index into auto_adjustment_range, metres) re-sets the fences. */
    @Test
    public void rangeSettingSetsFenceRadius() throws Exception {
        openHome();
        turnOnInSettings();
        clickRow("auto_silent_adjustment");
        // Picks the first entry in the range dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50f, fences.values().iterator().next().getRadius(), 0f);
        // 100 m is outside a 50 m fence, and on a first evaluation leaving sends nothing.
        moveTo(100);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        moveTo(30);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
    }

    /** Already silent stays silent after leaving; favourites are fenced too (once if also nearby); no location, no fences. */
    @Test
    public void ringerAndFenceRules() throws Exception {
        audio.setRingerMode(RINGER_MODE_SILENT);
        openHome();
        DbHelper db = new DbHelper(app);
        // One favourite is placed on the stored nearby mosque and one far away.
        for (double[] fav : new double[][]{mosque, {52.4706, -1.8903}}) {
            ContentValues row = new ContentValues();
            row.put("lat", fav[0]);
            row.put("lng", fav[1]);
            db.insertMosques("favorite_mosques", row);
        }
        turnOnInSettings();
        // The favourite on the nearby mosque adds no fence, so there is only one extra.
        assertEquals(db.getCount("nearby_mosques") + 1, fences.size());
        moveTo(0);
        moveTo(3000);
        // The ringer was already silent before entering, so leaving keeps it silent.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        audio.setRingerMode(RINGER_MODE_NORMAL);
        moveTo(52.4706, -1.8903);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        // 3000 m north of the London mosque is far from the distant favourite, so that fence is
        // left and the ringer goes back to normal.
        moveTo(3000);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());

        clickRow("auto_silent");
        // The setting is switched off first, then location is disabled before switching it on
        // again.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        clickRow("auto_silent");
        // With location off, no fences are registered and the GPS alert is shown instead.
        assertTrue(fences.isEmpty());
        assertEquals(app.getString(R.string.alert_gps_msg2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
