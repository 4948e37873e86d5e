/*
 * Shows one chosen mosque on a Google Map, titled and placed by Settings.selectedMosquesList at
 * Settings.selectedMosquePosition. onCreate shows a loading panel, appends the current mosque list
 * to a temporary list, and asks the map fragment for its map. When onMapReady arrives, showMosques
 * hides the loader, adds a marker and zooms the camera to it. Both onCreate and showMosques need
 * selectedMosquePosition to be a valid index into selectedMosquesList.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

public class MosqueLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    int padding = 50;
    private GoogleMap mMap;
    RequestQueue queue;
    WeakReference<Activity> wReference;

    View parentView;
    ImageView reloadMosquesBtn;
    RelativeLayout loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_mosques);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reads the chosen mosque at once, so it throws if the list or index was not set before
        // this screen opened.
        getSupportActionBar().setTitle(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).name);

        //defaults
        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        // The loader helpers take a weak reference rather than the activity itself.
        wReference = new WeakReference<Activity>(this);
        parentView = findViewById(R.id.parent_view);
        PrayerUtil.showLoader(loader, wReference);
        // Appends every mosque to tempMosquesList without clearing it first, so each time this
        // screen is created the list gains another copy.
        for (int i = 0; i < Settings.mosquesList.size(); i++) {
            Settings.tempMosquesList.add(Settings.mosquesList.get(i));
        }

        queue = VolleySingleton.getInstance().getRequestQueue();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through onMapReady, so mMap is null until then and
        // showMosques must only run from that callback.
        mapFragment.getMapAsync(this);

        reloadMosquesBtn = (ImageView) findViewById(R.id.reload_mosques_btn);
        // The reload button is hidden, since this screen shows a single stored mosque.
        reloadMosquesBtn.setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showMosques();
    }

    private void showMosques() {
        PrayerUtil.hideLoader(loader, wReference);

        LatLng mosquePosition = new LatLng(Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.latitude,
                Settings.selectedMosquesList.get(Settings.selectedMosquePosition).position.longitude);
        // With both corners at the same point, the bounds centre is the mosque itself.
        LatLngBounds mosqueBounds = new LatLngBounds(
                mosquePosition, mosquePosition);
        mMap.addMarker(new MarkerOptions().position(mosquePosition).title(Settings
                .selectedMosquesList.get(Settings.selectedMosquePosition).name));
        // Zoom level 16 frames the surrounding street-level area of the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mosqueBounds.getCenter(), 16));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
