package com.nortatec.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nortatec.app.AppTestSupport;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Before
    public void setUp() {
        // Grants location permission and gives both the GPS and network providers this point as
        // their last known location.
        AppTestSupport.device(51.5074, -0.1278);
        // Mirrors the device position into the static Settings fields so both sources agree at the
        // start of every test.
        Settings.latitude = 51.5074;
        Settings.longitude = -0.1278;
        // The list is static, so it is emptied here; the no-mosques test asserts it stays empty
        // after a reload.
        Settings.tempMosquesList.clear();
    }

    @After
    public void tidy() {
        AppTestSupport.tidy();
    }

    private static GoogleMap map(AppCompatActivity activity) {
        // A one-element array lets the lambda store the map, since a lambda can only capture an
        // effectively final local.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The map arrives through a callback on the main looper, so the looper must run; the
        // result of waitFor is ignored, and after 20 s null is returned.
        AppTestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static boolean shown(View v, String text) {
        // isShown needs every ancestor visible too, and EditText is a TextView, so a field holding
        // exactly this text also matches; comparison is exact, with no trimming.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first search that stops at the first match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shown(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // No marker with that exact title; the caller gets null.
        return null;
    }

    /** Moves the nearby map to a point, reloads, and waits until a marker titled "Mosque: name" shows. */
    private static Marker reloadAt(NearbyMosquesActivity activity, GoogleMap map, LatLng at, final String name) {
        // The reload uses the camera centre, so the camera is moved before the click.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(at, 14));
        activity.findViewById(R.id.reload_mosques_btn).performClick();
        // Success is not asserted here; if the marker never appears within 20 s the method returns
        // null.
        AppTestSupport.waitFor(() -> marker(map, "Mosque: " + name) != null);
        return marker(map, "Mosque: " + name);
    }

    @Test
    public void nearbyMapShowsMosquesReloadsAtCentreAndOpensDetails() {
        Settings.mosquesList.clear();
        // Seeds two mosques so the screen can draw markers from Settings without a fetch.
        Settings.mosquesList.add(new Mosque("Holborn Prayer Hall", "15 Kingsway", "", 0.6, 51.5152, -0.1190, "seed-1"));
        Settings.mosquesList.add(new Mosque("Brick Lane Mosque", "59 Brick Lane", "", 3.8, 51.5205, -0.0716, "seed-3"));
        Settings.locationName = "London";
        NearbyMosquesActivity activity = AppTestSupport.open(NearbyMosquesActivity.class, null).get();
        GoogleMap map = map(activity);
        // Gives queued map and network work about 1.5 s to add its markers.
        AppTestSupport.settle();
        // Three markers: the two seeded mosques plus the user marker titled "Marker in London".
        assertEquals(3, map.getMarkers().size());
        assertTrue(marker(map, "Mosque: Brick Lane Mosque") != null);
        assertEquals(new LatLng(51.5074, -0.1278), marker(map, "Marker in London").getPosition());

        Marker lahore = reloadAt(activity, map, new LatLng(31.585, 74.315), "Masjid Wazir Khan");
        assertTrue(marker(map, "Mosque: Badshahi Mosque") != null);
        // Still three markers, so the reload replaces the old mosque markers instead of adding to
        // them.
        assertEquals(3, map.getMarkers().size());
        // The user marker keeps its "London" title but moves to the new camera centre.
        assertEquals(new LatLng(31.585, 74.315), marker(map, "Marker in London").getPosition());

        map.clickInfoWindow(lahore);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MosqueDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("maps", details.getStringExtra("parent"));
        // The screen stores the clicked mosque's index in selectedMosquePosition, and that index
        // points into tempMosquesList at the Wazir Khan record.
        assertEquals("seed-9", Settings.tempMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
    }

    @Test
    public void nearbyReloadWhereNoMosquesSaysSoAndUserMarkerOpensNothing() {
        Settings.mosquesList.clear();
        Settings.locationName = "Sea";
        NearbyMosquesActivity activity = AppTestSupport.open(NearbyMosquesActivity.class, null).get();
        GoogleMap map = map(activity);
        // With an empty seed list only the user marker is drawn.
        assertTrue(AppTestSupport.waitFor(() -> map.getMarkers().size() == 1));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, -30), 10));
        activity.findViewById(R.id.reload_mosques_btn).performClick();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppTestSupport.waitFor(() -> shown(root, "No Mosques Found on this location")));
        // An empty result must still hide the loading panel.
        assertFalse(activity.findViewById(R.id.loadingPanel).isShown());
        assertTrue(Settings.tempMosquesList.isEmpty());
        map.clickInfoWindow(marker(map, "Marker in Sea"));
        // Clicking the user marker's info window starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mosqueLocationShowsTheSelectedMosque() {
        // The location screen reads the mosque at selectedMosquePosition in selectedMosquesList.
        Settings.selectedMosquesList = new ArrayList<>(Collections.singletonList(
                new Mosque("1", "Green Lane Masjid", "20 Green Lane", 52.4740, -1.8573, "seed-7")));
        Settings.selectedMosquePosition = 0;
        MosqueLocationActivity activity = AppTestSupport.open(MosqueLocationActivity.class, null).get();
        GoogleMap map = map(activity);
        AppTestSupport.settle();
        assertEquals("Green Lane Masjid", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, map.getMarkers().size());
        assertEquals("Green Lane Masjid", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(52.4740, -1.8573), map.getMarkers().get(0).getPosition());
        // The camera is centred on the mosque itself.
        assertEquals(new LatLng(52.4740, -1.8573), map.getCameraPosition().target);
        // The reload button is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.reload_mosques_btn).getVisibility());
    }

    @Test
    public void addMosqueChecksFormRegistersItAndListsItNearby() {
        final AddMosqueActivity activity = AppTestSupport.open(AddMosqueActivity.class, null).get();
        final View add = activity.findViewById(R.id.add_mosque_btn);
        // Waits until the add button is visible before driving the map.
        AppTestSupport.waitFor(() -> add.isShown());
        LatLng point = new LatLng(53.4794, -2.2453);
        // The form takes the camera centre as the new mosque's location.
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Quay Street");
        address.setAddressLine(1, "Manchester");
        // The shadow geocoder returns this one address for any lookup.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        add.performClick();
        final EditText addressField = (EditText) activity.findViewById(R.id.address);
        // Each address line is prefixed with a space: " 1 Quay Street" + " Manchester" gives the
        // leading space.
        assertTrue(AppTestSupport.waitFor(() -> " 1 Quay Street Manchester".equals(addressField.getText().toString())));
        assertTrue(activity.findViewById(R.id.add_mosque_view).isShown());
        assertFalse(add.isShown());
        // Cancel hides the form, shows the add button again and clears the address field.
        activity.findViewById(R.id.cancel_btn).performClick();
        assertFalse(activity.findViewById(R.id.add_mosque_view).isShown());
        assertTrue(add.isShown() && addressField.getText().length() == 0);
        add.performClick();
        // Reopening the form geocodes again and refills the address.
        assertTrue(AppTestSupport.waitFor(() -> addressField.getText().length() > 0));

        View submit = activity.findViewById(R.id.add_btn);
        EditText name = (EditText) activity.findViewById(R.id.name);
        EditText sect = (EditText) activity.findViewById(R.id.sect);
        // Each row is name, address, sect and the expected message; the first row has an address
        // but no name, so the name is checked before the address, and then the sect.
        String[][] steps = {{"", "x", "", "Mosque Name Missing"}, {"Quay Masjid", "", "", "Mosque Address Missing"},
                {"Quay Masjid", "1 Quay Street", "", "Sect Missing"}};
        for (String[] step : steps) {
            name.setText(step[0]);
            addressField.setText(step[1]);
            sect.setText(step[2]);
            submit.performClick();
            AppTestSupport.settle();
            // The message is searched in the activity's own view tree, with the row's text as the
            // failure label.
            assertTrue(step[3], shown(activity.getWindow().getDecorView(), step[3]));
        }
        // Failed validation leaves submit enabled.
        assertTrue(submit.isEnabled());

        sect.setText("Sunni");
        AppTestSupport.offline(); // a failed post ends the loader and lets the user submit again
        submit.performClick();
        // After the failed post, submit is enabled again and the loader is hidden.
        assertTrue(AppTestSupport.waitFor(() -> submit.isEnabled() && !activity.findViewById(R.id.loadingPanel).isShown()));
        AppTestSupport.online();
        submit.performClick();
        // Submit is disabled as soon as the click happens, before any response.
        assertFalse(submit.isEnabled());
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog.getWindow().getDecorView(), activity.getString(R.string.alert_add_mosque_msg)));
        // The dialog's neutral button finishes the add screen.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(AppTestSupport.waitFor(activity::isFinishing));

        NearbyMosquesActivity nearby = AppTestSupport.open(NearbyMosquesActivity.class, null).get();
        Marker added = reloadAt(nearby, map(nearby), new LatLng(53.48, -2.24), "Quay Masjid");
        // The stored position is the camera centre at the moment the mosque was added.
        assertEquals(point, added.getPosition());
    }
}
