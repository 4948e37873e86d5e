/*
 * Shows mosques on a map around a starting location and lets the user reload mosques around
 * whatever point the map is centred on. Settings.tempMosquesList is the shared state behind this
 * screen: onCreate fills it from Settings.mosquesList, a reload replaces it with server results,
 * and onDestroy clears it. showMosques draws one marker per entry in that list, and the
 * info-window handler looks up entries in it by position. The loader stays visible from onCreate
 * until the asynchronously delivered map has been drawn once, and each reload shows it again until
 * the response is handled.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyMosquesActivity extends AppCompatActivity
        implements OnMapReadyCallback {

    /**
     * Pixel padding kept between the outermost markers and the map edge when the camera is fitted
     * to them.
     */
    int padding = 50;
    ImageView reloadMosquesBtn;
    LatLng currentLocation;
    RequestQueue queue;
    RelativeLayout loader;
    WeakReference<Activity> wReference;
    View parentView;
    private GoogleMap mMap;


    /**
     * Captured once at creation, so every reload sends this same instant as date_time.
     */
    Calendar calendar = Calendar.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_mosques);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only a warning; the screen still loads using the stored coordinates.
        if (!Settings.gpsCheck()) Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<Activity>(this);
        parentView = findViewById(R.id.parent_view);
        // Hidden by showMosques once onMapReady has drawn the markers.
        PrayerUtil.showLoader(loader, wReference);


        // Appends rather than replaces; onDestroy clears the list so the next visit starts from
        // empty.
        for (int i = 0; i < Settings.mosquesList.size(); i++) {
            Settings.tempMosquesList.add(Settings.mosquesList.get(i));
        }

        queue = VolleySingleton.getInstance().getRequestQueue();

        // Starting point; a reload replaces it with the camera centre.
        currentLocation = new LatLng(Settings.latitude, Settings.longitude);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, and mMap stays unset until then.
        mapFragment.getMapAsync(this);

        reloadMosquesBtn = (ImageView) findViewById(R.id.reload_mosques_btn);
        reloadMosquesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Settings.tempMosquesList.clear();
                // The camera target is the map's centre point, so the next search is around what
                // the user has panned to.
                currentLocation = mMap.getCameraPosition().target; //Sets the new current location
                loadMosques();
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Matches by exact coordinate equality, and the first mosque with identical
                // coordinates wins; the current-location marker matches no entry unless a mosque
                // shares its exact position.
                LatLng latLon = marker.getPosition();
                for (int i = 0; i < Settings.tempMosquesList.size(); i++) {
                    if (latLon.equals(Settings.tempMosquesList.get(i).position)) {
                        Intent intent = new Intent(getApplicationContext(), MosqueDetailsActivity.class);
                        // Index into tempMosquesList of the tapped mosque, read back through
                        // Settings after the new screen starts.
                        Settings.selectedMosquePosition = i;
                        intent.putExtra("parent", "maps");
                        startActivity(intent);
                        break;
                    }

                }
            }
        });
        showMosques();


    }

    private void showMosques() {


        // Removes the old markers so a reload does not draw on top of the previous set.
        mMap.clear();
        // Collects every mosque position plus the current location, and the resulting bounds
        // decide the camera framing.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < Settings.tempMosquesList.size(); i++) {
            builder.include(Settings.tempMosquesList.get(i).position);
            mMap.addMarker(new MarkerOptions()
                    .position(Settings.tempMosquesList.get(i).position)
                    .title("Mosque: " + Settings.tempMosquesList.get(i).name)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
        }

        mMap.addMarker(new MarkerOptions()
                .position(currentLocation)
                .title("Marker in " + Settings.locationName));

        // Included unconditionally, so the builder is never empty and build() succeeds even when
        // the list has no mosques.
        builder.include(currentLocation);

        LatLngBounds bounds = builder.build();

        PrayerUtil.hideLoader(loader, wReference);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

    }

    void loadMosques(){

        PrayerUtil.showLoader(loader, wReference);

        String url = "http://api.prayer-app.example/mosque/places/X-API-KEY/YOUR_API_KEY/?latitude=" + currentLocation.latitude +"&longitude="+ currentLocation.longitude +"&date_time="+ calendar.getTimeInMillis() +"&prayer_method="+ Settings.calcMethod +"&timezone="+ Settings.timezone +"&uid="+ Settings.deviceId +"&device="+ Settings.deviceToken;


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if(response.getString("status").equals("true")){
                                JSONArray data = response.getJSONArray("data");

                                Settings.tempMosquesList.clear();

                                // An empty array still reaches showMosques, leaving only the
                                // current-location marker.
                                if (data.length() > 0) {
                                    for(int i = 0 ; i < data.length(); i++) {

                                        // A missing field makes getString or getDouble throw,
                                        // which jumps to the catch with the list partly refilled
                                        // and the old markers still on the map.
                                        Settings.tempMosquesList.add(new Mosque(data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("information"), data.getJSONObject(i).getString("prayer_time"), data.getJSONObject(i).getDouble("distance"), data.getJSONObject(i).getDouble("latitude"), data.getJSONObject(i).getDouble("longitude"), data.getJSONObject(i).getString("google_mosque_id")));
                                    }

                                }
                                showMosques();

                            }else{
                                PrayerUtil.hideLoader(loader, wReference);
                                Snackbar.make(parentView, "No Mosques Found on this location", Snackbar.LENGTH_LONG).show();
                            }

                        }catch(Exception e){
                            // On any parse error the loader is hidden, but the map is not redrawn.
                            Log.d("Exception",e.toString()) ;
                            PrayerUtil.hideLoader(loader, wReference);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", error.toString());
                        PrayerUtil.hideLoader(loader, wReference);
                        // Only connection failures get a message; other errors are just logged.
                        if(error instanceof NoConnectionError) {
                            Snackbar.make(parentView, "No Internet Connection, Check your internet connection.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );

// Adding request to request queue
        queue.add(request);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list so mosques from this visit do not carry over to the next one.
        Settings.tempMosquesList.clear();
    }
}
