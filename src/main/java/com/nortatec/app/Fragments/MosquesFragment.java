/*
 * Shows the mosques for one tab, "nearby" or favorites, chosen by the "tabType" argument, and
 * shows a prayer-times list in the same screen when no mosques can be displayed. loadMosques
 * builds a GET request from the shared Settings state and sends it through the shared Volley
 * queue. On a successful "nearby" response it refills Settings.mosquesList and the
 * "nearby_mosques" table through DbHelper, then refreshes the adapter. onCreate must run before
 * onCreateView and loadMosques, because they rely on tabType and the views. Swipe-to-refresh is
 * handed to the hosting HomeActivity, and a tapped row opens the details screen.
 */
package com.nortatec.app.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortatec.app.Activities.HomeActivity;
import com.nortatec.app.Activities.MosqueDetailsActivity;
import com.nortatec.app.Adapters.MosquesListAdapter;
import com.nortatec.app.Adapters.PrayersListAdapter;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.GeofenceController;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.MyRecyclerView;
import com.nortatec.app.Libraries.Prayer;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MosquesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener {

    private MyRecyclerView mosquesRV, prayersRV;
    /**
     * The mosques adapter is backed either by the static Settings.mosquesList or by favMosqueList,
     * depending on tabType.
     */
    private RecyclerView.Adapter mosquesAdapter, prayersAdapter;
    private LinearLayoutManager mLayoutManager, prayerLayoutManager;
    TextView noFavMosques;
    DbHelper dbHelper;
    /**
     * Backs the adapter for any tab other than "nearby".
     */
    List<Mosque> favMosqueList = new ArrayList<>();
    ContentValues contentValues;
    /**
     * Compared against "nearby" and "fav". Any other value gets the favMosqueList adapter, and
     * neither error branch changes its views.
     */
    public String tabType;
    RelativeLayout loader;
    private SwipeRefreshLayout swipeRefreshLayout;
    WeakReference<Activity> wReference;
    RequestQueue queue;
    private TextView message;
    private List<Prayer> prayersList = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();


    public MosquesFragment() {
    }

    /**
     * The tab type is stored in the arguments Bundle so the fragment framework restores it when it
     * recreates the fragment, and onCreate reads it back.
     */
    public static MosquesFragment newInstance(String tabType) {
        MosquesFragment myFragment = new MosquesFragment();

        Bundle args = new Bundle();
        args.putString("tabType", tabType);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = VolleySingleton.getInstance().getRequestQueue();
        // Requires creation through newInstance, because with no arguments Bundle getArguments()
        // returns null.
        tabType = getArguments().getString("tabType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mosques, container, false);
        mosquesRV = (MyRecyclerView) v.findViewById(R.id.mosques_rv);
        prayersRV = (MyRecyclerView) v.findViewById(R.id.prayers_rv);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        mosquesRV.setHasFixedSize(true);
        prayersRV.setHasFixedSize(true);

        loader = (RelativeLayout) v.findViewById(R.id.loadingPanel);
        wReference = new WeakReference(getActivity());
        dbHelper = new DbHelper(getContext());

        // The nearby adapter shares the static Settings.mosquesList, so loadMosques can clear and
        // refill that list and call notifyDataSetChanged without building a new adapter.
        if (tabType.equals("nearby")) {
            mosquesAdapter = new MosquesListAdapter(Settings.mosquesList, getContext(), this);
        } else {
            mosquesAdapter = new MosquesListAdapter(favMosqueList, getContext(), this);
        }

        mosquesRV.setAdapter(mosquesAdapter);

        // This adapter is given no list here; the response handlers only call notifyDataSetChanged
        // on it.
        prayersAdapter = new PrayersListAdapter(getContext());
        prayersRV.setAdapter(prayersAdapter);

        // Each RecyclerView needs its own LayoutManager, since one LayoutManager cannot be
        // attached to two RecyclerViews.
        mLayoutManager = new LinearLayoutManager(getContext());
        prayerLayoutManager = new LinearLayoutManager(getContext());
        mosquesRV.setLayoutManager(mLayoutManager);
        prayersRV.setLayoutManager(prayerLayoutManager);
        noFavMosques = (TextView) v.findViewById(R.id.no_fav_mosques);

        return v;
    }

    public void loadMosques() {
        String url = "";

        Calendar cal = Calendar.getInstance();
        // Map the upcoming prayer index onto an entry of Settings.prayerTimes
        int nextPrayer;
        // tempNextPrayer values 1 and -1 both select entry 0, and 6 selects entry 5; other values
        // are used as they are. For example, 3 selects entry 3, and "13:30" sets hour 13 and
        // minute 30.
        if (Settings.tempNextPrayer == 1) {
            nextPrayer = 0;
        } else if (Settings.tempNextPrayer == -1) {
            nextPrayer = 0;
        } else if (Settings.tempNextPrayer == 6) {
            nextPrayer = 5;
        } else {
            nextPrayer = Settings.tempNextPrayer;
        }
        // Each entry must be "H:mm"-shaped. Without a colon, time[1] throws, and this code sits
        // outside the try block below.
        String time[] = Settings.prayerTimes.get(nextPrayer).split(":");
        // Only the hour and minute are replaced, so the date and the current seconds and
        // milliseconds are kept. getTimeInMillis()/1000 then gives epoch seconds for date_time.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));

        // The spinner is turned off in both the success and the error listener.
        swipeRefreshLayout.setRefreshing(true);
        // The nearby request carries location, time, calculation method and timezone. The
        // favorites request carries only the device identifiers.
        if (tabType.equals("nearby")) {
            url = "https://api.mosque-service.example/mosque/places/X-API-KEY/YOUR_API_KEY/?latitude=" + Settings.latitude + "&longitude=" + Settings.longitude + "&date_time=" + cal.getTimeInMillis() / 1000 + "&prayer_method=" + Settings.calcMethod + "&timezone=" + Settings.timezone + "&uid=" + Settings.deviceId + "&device=" + Settings.deviceToken;
        } else {
            url = "https://api.mosque-service.example/favorite/favorite_list/X-API-KEY/YOUR_API_KEY/?&uid=" + Settings.deviceId + "&device=" + Settings.deviceToken;
        }

        JsonObjectRequest getPlaceRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            // Android's JSONObject.getString turns a JSON boolean true into
                            // "true", so a boolean or a string status both match.
                            if (response.getString("status").equals("true")) {
                                Double distanceValue = 0.0;
                                JSONArray data = response.getJSONArray("data");
                                // Handling "nearby" mosques tab //
                                if (tabType.equals("nearby")) {
                                    // The list and the table are cleared first so that both mirror
                                    // only this response. With an empty "data" array they stay
                                    // empty and the visibility is left as it was.
                                    Settings.mosquesList.clear();
                                    dbHelper.deleteMosques("nearby_mosques");

                                    if (data.length() > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            // Unit 0 converts kilometres to miles and rounds to
                                            // one decimal: 5.0 × 0.621371 × 10 = 31.07, which
                                            // rounds to 31 and gives 3.1. Any other unit leaves
                                            // distanceValue at its previous value.
                                            if (Settings.distance_unit == 0) {
                                                distanceValue = Math.round(data.getJSONObject(i).getDouble("distance") * 0.621371 * 10) / 10d;
                                            } else if (Settings.distance_unit == 1) {
                                                distanceValue = Math.round(data.getJSONObject(i).getDouble("distance") * 10) / 10d;
                                            }

                                            // A missing key throws a JSONException, which is
                                            // caught below and leaves the list filled only up to
                                            // that item.
                                            Settings.mosquesList.add(new Mosque(data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("information"), data.getJSONObject(i).getString("prayer_time"), distanceValue, data.getJSONObject(i).getDouble("latitude"), data.getJSONObject(i).getDouble("longitude"), data.getJSONObject(i).getString("google_mosque_id")));

                                            // Only the coordinates and the mosque id are stored in
                                            // the table; name, information, prayer time and
                                            // distance stay in memory only.
                                            contentValues = new ContentValues();
                                            contentValues.put("lat", data.getJSONObject(i).getDouble("latitude"));
                                            contentValues.put("lng", data.getJSONObject(i).getDouble("longitude"));
                                            contentValues.put("google_mosque_id", data.getJSONObject(i).getString("google_mosque_id"));
                                            dbHelper.insertMosques("nearby_mosques", contentValues);

                                        }

                                        mosquesRV.setVisibility(View.VISIBLE);
                                        noFavMosques.setVisibility(View.GONE);
                                        prayersRV.setVisibility(View.GONE);
                                    }
                                    // Called even when the data is empty, so that rows which were
                                    // cleared also disappear from the view.
                                    mosquesAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A status other than "true" swaps the mosque list for the prayers
                                // list. The fav tab also shows its empty message.
                                mosquesRV.setVisibility(View.GONE);
                                prayersRV.setVisibility(View.VISIBLE);
                                prayersAdapter.notifyDataSetChanged();
                                if (tabType.equals("fav")) {
                                    mosquesRV.setVisibility(View.GONE);
                                    noFavMosques.setVisibility(View.VISIBLE);
                                }
                            }

                            // With GPS available and auto-silent on, geofences are registered
                            // again. Without GPS, the stored "auto_silent" preference is switched
                            // off, while Settings.isAutoSilent itself is left unchanged here.
                            if (Settings.gpsCheck()) {
                                if (Settings.isAutoSilent) {
                                    GeofenceController.getInstance().reAddGeofences();
                                }
                            } else {
                                if (Settings.isAutoSilent) {
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    SharedPreferences.Editor sharedEditor = sharedPref.edit();
                                    sharedEditor.putBoolean("auto_silent", false);
                                    // commit() writes synchronously, on the thread that delivers
                                    // the response.
                                    sharedEditor.commit();
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or handling failure is only logged. The spinner was
                            // already stopped at the top of onResponse.
                            Log.i("Exception", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error", error.toString());
                // The view can be gone by the time the response arrives, and Snackbar needs a view
                // to attach to.
                if (error instanceof NoConnectionError && getView() != null) {
                    Snackbar snackbar = Snackbar.make(getView(), "No Internet Connection : Loading Prayer Times", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                // Unlike the success path, the nearby tab on error does not clear
                // Settings.mosquesList; it only hides the list.
                if (tabType.equals("nearby")) {
                    mosquesRV.setVisibility(View.GONE);
                    prayersRV.setVisibility(View.VISIBLE);
                    prayersAdapter.notifyDataSetChanged();
                }
                if (tabType.equals("fav")) {
                    mosquesRV.setVisibility(View.GONE);
                    noFavMosques.setVisibility(View.VISIBLE);
                }
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        // Uses Volley's default timeout, retry count and backoff multiplier.
        RetryPolicy mRetryPolicy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        getPlaceRequest.setRetryPolicy(mRetryPolicy);
        // The request runs asynchronously, and Volley delivers both listeners on the main thread.
        queue.add(getPlaceRequest);

    }


    // Swipe-to-refresh callback //
    @Override
    public void onRefresh() {
        ((HomeActivity) getActivity()).prevPrayer = -1;
        ((HomeActivity) getActivity()).mGoogleApiClient.reconnect();
    }

    // Handling recyclerView item click //
    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The details screen opens only when HomeActivity.wifiState() returns true. Otherwise the
        // activity's wifiBuilder dialog is shown.
        if (!((HomeActivity) getActivity()).wifiState()) {
            ((HomeActivity) getActivity()).wifiBuilder.create().show();
        } else {
            Intent intent = new Intent(getContext(), MosqueDetailsActivity.class);
            // The position is passed to the details screen through static Settings rather than
            // through the Intent, and "parent" is always "nearby" whatever this tab is.
            Settings.selectedMosquePosition = position;
            intent.putExtra("parent", "nearby");
            startActivity(intent);
        }
    }


}
