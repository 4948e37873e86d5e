/*
 * Lets a user mark a new mosque by panning a map under a fixed center marker, then registers it
 * with the Google Places GeoData API and, using the place ID that call returns, with the app's own
 * server. onCreate wires the views and builds a Places-only GoogleApiClient, then requests the map
 * asynchronously. onMapReady arms the add button, which stores the camera target in newMosque and
 * reverse-geocodes it on a background thread to prefill the address. The form's submit button runs
 * addGoogleMosque, which chains into addMosqueToServer; on success a dialog is shown whose button
 * closes the activity.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AddPlaceRequest;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddMosqueActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    RequestQueue queue;
    LinearLayout addMosqueView;
    EditText mosqueName, mosqueAddress, sect,contactDetails,website;
    /**
     * Set from the camera target when the add button is tapped, then read by loadAddress,
     * addGoogleMosque and addMosqueToServer, so it is always set before the form can be submitted.
     */
    LatLng newMosque;
    Button addMosqueBtn, cancelBtn;
    Button addMosque;
    ImageView centerMarker;
    /**
     * Built once from the coordinates stored in Settings, not from a fresh fix; used only for the
     * single marker in showMosques.
     */
    LatLng currentLocation;
    Geocoder geocoder;
    RelativeLayout loader;
    public GoogleApiClient mGoogleApiClient;
    WeakReference<Activity> wReference;
    View parentView;
    String locationName,completeAddress;
    ImageView reloadMosquesBtn;


    /**
     * Created in onCreate but shown only after the server reports success; its neutral button
     * calls finish().
     */
    AlertDialog dialog;

    private GoogleMap mMap;

    int padding = 50; // offset from edges of the map in pixels
    /**
     * Both fields are written from the background thread in loadAddress.
     */
    List<Address> addresses = null;
    String errorMessage = null;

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
        Fabric.with(this, new Crashlytics());
        Settings.logCrashlyticUserInfo("AddMosque Activity");
        this.getSupportActionBar().setTitle("Add Mosque");

        // The GPS check only shows a warning; the screen still proceeds with the stored Settings
        // coordinates.
        if(!Settings.gpsCheck()){
            Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_add_mosque_msg)
                .setTitle(R.string.alert_add_mosque_title);

        builder.setNeutralButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });


        dialog = builder.create();





        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
        wReference = new WeakReference<Activity>(this);

        parentView = findViewById(R.id.parent_view);

        // The loader is shown here and again below, and is hidden in showMosques once the map is
        // ready.
        PrayerUtil.showLoader(loader, wReference);

        currentLocation = new LatLng(Settings.latitude, Settings.longitude);

        // get an address from a lat/lng
        geocoder = new Geocoder(this, Locale.getDefault());


        addMosqueView = (LinearLayout) findViewById(R.id.add_mosque_view);

        mosqueName = (EditText) findViewById(R.id.name);
        mosqueAddress = (EditText) findViewById(R.id.address);
        sect = (EditText) findViewById(R.id.sect);
        addMosqueBtn = (Button) findViewById(R.id.add_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        addMosque = (Button) findViewById(R.id.add_mosque_btn);
        centerMarker = (ImageView) findViewById(R.id.center_marker);

        // Fields are checked in order and only the first empty one is reported. Comparing with ""
        // means text made only of spaces passes.
        addMosqueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mosqueName.getText().toString().equals("")) {
                    Snackbar.make(parentView, "Mosque Name Missing", Snackbar.LENGTH_LONG).show();

                } else if (mosqueAddress.getText().toString().equals("")) {
                    Snackbar.make(parentView, "Mosque Address Missing", Snackbar.LENGTH_LONG).show();

                } else if (sect.getText().toString().equals("")) {
                    Snackbar.make(parentView, "Sect Missing", Snackbar.LENGTH_LONG).show();

                } else {
                    addGoogleMosque();
                    // Disabled right after the asynchronous Places request starts, so a second tap
                    // cannot submit twice; a failed or refused add enables it again.
                    addMosqueBtn.setEnabled(false);

                }
            }
        });

        // Only GEO_DATA_API is added, which is what addGoogleMosque needs; the client is connected
        // in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .build();


        // Get the shared RequestQueue.

        queue = VolleySingleton.getInstance().getRequestQueue();



        PrayerUtil.showLoader(loader, wReference);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, and the add button is made visible only
        // there.
        mapFragment.getMapAsync(this);


        // Cancel hides the form, clears the three inputs and brings back the add button so another
        // map point can be picked; newMosque keeps its old value until the next tap.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMosqueView.setVisibility(View.GONE);
                mosqueName.setText("");
                mosqueAddress.setText("");
                sect.setText("");
                addMosque.setVisibility(View.VISIBLE);
            }
        });


        reloadMosquesBtn = (ImageView) findViewById(R.id.reload_mosques_btn);
        // The layout is activity_nearby_mosques, and its reload button has no use on this screen.
        reloadMosquesBtn.setVisibility(View.GONE);





    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        addMosque.setVisibility(View.VISIBLE);

        centerMarker.setVisibility(View.VISIBLE);

        // The center is read at tap time. Because the button then hides itself, picking another
        // point requires Cancel first.
        addMosque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get map center coordinates
                newMosque = mMap.getCameraPosition().target;
                Log.d("newMosque", newMosque.toString());
                loadAddress();

                addMosqueView.setVisibility(View.VISIBLE);
                addMosque.setVisibility(View.GONE);

            }
        });

        showMosques();
    }

    /**
     * Clears the map and adds a single marker at currentLocation. The bounds contain just that one
     * point, and the camera is fitted to them with a 50-pixel padding. The loader is hidden here,
     * which ends the loading state started in onCreate.
     */
    private void showMosques() {


        mMap.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        mMap.addMarker(new MarkerOptions()
                .position(currentLocation)
                .title("Marker in " + Settings.locationName));


        builder.include(currentLocation);


        LatLngBounds bounds = builder.build();

        PrayerUtil.hideLoader(loader, wReference);

        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    /**
     * Geocoder.getFromLocation blocks, so it runs in an AsyncTask. The result reaches
     * mosqueAddress through runOnUiThread because views may only be changed on the main thread,
     * and onPostExecute adds nothing.
     */
    private void loadAddress() {

        new AsyncTask() {
            protected Object doInBackground(Object[] params) {

                addresses = null;
                try {

                    try {
                        /*
                         * Return 1 address.
                         */
                        addresses = geocoder.getFromLocation(newMosque.latitude,
                                newMosque.longitude, 1);
                    } catch (IOException ioException) {
                        // Catch network or other I/O problems.
                        errorMessage = "Service Not Available";
                        Log.e("IOException ", errorMessage, ioException);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Catch invalid latitude or longitude values.
                        errorMessage = "Invalid Lat Long Used";
                        Log.e("IllegalArgument ", errorMessage +
                                ". " +
                                "Latitude = " + Settings.latitude +
                                ", Longitude = " +
                                Settings.longitude, illegalArgumentException);
                    }
                    // Handle case where no address was found.
                    if (addresses == null || addresses.size() == 0) {
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "No Address Found";
                            Log.e("Error ", errorMessage);

                            locationName = "";
                        }

                    } else {
                        Address address = addresses.get(0);
                        locationName=addresses.get(0).getLocality();
                        completeAddress="";
                        // getMaxAddressLineIndex is an inclusive index, hence <=. Each line gets a
                        // leading space, so the lines "A" and "B" give " A B".
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {

                            completeAddress += " "+address.getAddressLine(i);



                        }


                        // completeAddress is a field, so the Runnable reads the value built just
                        // above once it runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mosqueAddress.setText(completeAddress);

                            }
                        });



                    }

                } catch (Exception e) {

                    // Any other failure in the task is only logged, and the form keeps whatever
                    // address was already typed.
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
     * Sends the form name, newMosque and the address to Places addPlace. The callback takes the ID
     * of the first place in the returned PlaceBuffer, passes it to addMosqueToServer and then
     * releases the buffer; an empty buffer (the add failed) enables submit again.
     */
    private void addGoogleMosque() {

        AddPlaceRequest place = new AddPlaceRequest(mosqueName.getText().toString(),newMosque,
                mosqueAddress.getText().toString(),
                Collections.singletonList(Place.TYPE_MOSQUE),"1-555-010-0000", Uri.parse("http://www.mosquefinder.example"));
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.addPlace(mGoogleApiClient, place);
        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                if (places.getCount() > 0) {
                    Log.d("Places Result", places.get(0).getId().toString());
                    addMosqueToServer(places.get(0).getId().toString());
                } else {
                    addMosqueBtn.setEnabled(true);
                }

                // The ID string is taken before release, so the server call does not depend on the
                // buffer.
                places.release();

            }
        });

    }

    /**
     * Posts the form as request fields, with coordinates as decimal strings. The Places ID is sent
     * as both google_mosque_id and refer_id, and contact and website are fixed values rather than
     * user input.
     */
    public void addMosqueToServer(final String gMosqueID) {

        PrayerUtil.showLoader(loader, wReference);

        RequestParams params = new RequestParams();


        params.add("mosque_name", mosqueName.getText().toString());
        params.add("latitude", Double.toString(newMosque.latitude));
        params.add("longitude", Double.toString(newMosque.longitude));
        params.add("mosque_info", mosqueAddress.getText().toString());
        params.add("sect", sect.getText().toString());
        params.add("contact","1-555-010-0000");
        params.add("website","http://www.mosquefinder.example");
        params.add("google_mosque_id", gMosqueID);
        params.add("refer_id", gMosqueID);


        // Make RESTful webservice call using AsyncHttpClient object
        Server.client.post("http://api.mosquefinder.example/mosque/add_custom_mosque/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                PrayerUtil.hideLoader(loader, wReference);
                // Any failure re-enables submit so the user can try again.
                addMosqueBtn.setEnabled(true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                try {
                    JSONObject response = new JSONObject(responseString);
                    String status = response.getString("status");
                    // Success requires a JSON body whose "status" string is exactly "true". Any
                    // other status, or a body that will not parse, shows no dialog; the loader is
                    // still hidden below, and submit is enabled again with a message.
                    if (status.equals("true")) {
                        dialog.show();
                    }


                } catch (Exception e) {
                    Log.d("Exception ", e.toString());
                }


                PrayerUtil.hideLoader(loader, wReference);
                if (!dialog.isShowing()) {
                    addMosqueBtn.setEnabled(true);
                    Snackbar.make(parentView, "Mosque Not Added", Snackbar.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Connection events are not acted on; addPlace is called directly from the submit path.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onStart() {
        // Connecting here, paired with disconnect in onStop, keeps the client tied to the visible
        // lifetime of the activity.
        mGoogleApiClient.connect();

        super.onStart();
    }

    @Override
    protected void onStop() {

        mGoogleApiClient.disconnect();
        super.onStop();
    }


}
