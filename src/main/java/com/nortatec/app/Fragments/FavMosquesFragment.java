/*
 * Shows the device's favorite mosques in a swipe-to-refresh list. A pull-to-refresh calls
 * loadMosques, which requests the favorite list from the server using Settings.deviceId and
 * Settings.deviceToken. On success it replaces both Settings.favMosquesList and the
 * favorite_mosques table with the response, then notifies the adapter; on error or an empty result
 * the list is hidden and an empty message is shown. Tapping a row stores its position in
 * Settings.selectedMosquePosition and opens MosqueDetailsActivity, unless HomeActivity reports no
 * connection.
 */
package com.nortatec.app.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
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
import com.nortatec.app.Adapters.FavMosquesListAdapter;
import com.nortatec.app.Libraries.DbHelper;
import com.nortatec.app.Libraries.Mosque;
import com.nortatec.app.Libraries.MyRecyclerView;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;


public class FavMosquesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener {

    ContentValues contentValues;
    RelativeLayout loader;
    TextView noFavMosques;
    DbHelper dbHelper;
    RequestQueue queue;
    private SwipeRefreshLayout swipeRefreshLayout;
    WeakReference<Activity> wReference;
    private MyRecyclerView mosquesRV;
    private RecyclerView.Adapter mosquesAdapter;
    private LinearLayoutManager mLayoutManager;


    /**
     * Builds the fragment with the given tab type saved in its arguments under tabType.
     */
    public static FavMosquesFragment newInstance(String tabType) {
        FavMosquesFragment myFragment = new FavMosquesFragment();

        Bundle args = new Bundle();
        args.putString("tabType", tabType);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared queue is fetched in onCreate so that it exists before any refresh runs
        // loadMosques.
        queue = VolleySingleton.getInstance().getRequestQueue();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mosques, container, false);
        mosquesRV = (MyRecyclerView) v.findViewById(R.id.mosques_rv);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresher);
        swipeRefreshLayout.setOnRefreshListener(this);
        mosquesRV.setHasFixedSize(true);
        loader = (RelativeLayout) v.findViewById(R.id.loadingPanel);

        wReference = new WeakReference<>(getActivity());

        dbHelper = new DbHelper(getContext());

        // The adapter gets this fragment as its click listener, so row taps arrive in
        // recyclerViewListClicked.
        mosquesAdapter = new FavMosquesListAdapter(getContext(), this);
        mosquesRV.setAdapter(mosquesAdapter);

        mLayoutManager = new LinearLayoutManager(getContext());
        mosquesRV.setLayoutManager(mLayoutManager);

        noFavMosques = (TextView) v.findViewById(R.id.no_fav_mosques);

        return v;
    }


    /**
     * Needs onCreateView to have run first, because it uses the refresh layout, the list and the
     * empty text. The spinner is turned on here and turned off in both the success and the error
     * callback.
     */
    public void loadMosques() {
        swipeRefreshLayout.setRefreshing(true);
        String url = "https://api.prayer-app.example/favorite/favorite_list/X-API-KEY/YOUR_API_KEY/?&uid=" + Settings.deviceId + "&device=" + Settings.deviceToken;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("true")) {

                        JSONArray data = response.getJSONArray("data");

                        // The shared list and the favorite_mosques table are both emptied before
                        // the loop, so a response replaces the stored favorites instead of adding
                        // to them; an empty data array leaves both empty.
                        Settings.favMosquesList.clear();
                        dbHelper.deleteMosques("favorite_mosques");

                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                Settings.favMosquesList.add(new Mosque(data.getJSONObject(i).getString("id"),
                                        data.getJSONObject(i).getString("name"), data.getJSONObject(i).getString("information"), data.getJSONObject(i).getDouble("latitude"),
                                        data.getJSONObject(i).getDouble("longitude"), data.getJSONObject(i).getString("google_mosque_id")));

                                // A table row keeps only the coordinates and google_mosque_id; the
                                // id, name and information are held only in
                                // Settings.favMosquesList.
                                contentValues = new ContentValues();
                                contentValues.put("lat", data.getJSONObject(i).getDouble("latitude"));
                                contentValues.put("lng", data.getJSONObject(i).getDouble("longitude"));
                                contentValues.put("google_mosque_id", data.getJSONObject(i).getString("google_mosque_id"));
                                dbHelper.insertMosques("favorite_mosques", contentValues);


                            }
                            mosquesRV.setVisibility(View.VISIBLE);
                            noFavMosques.setVisibility(View.GONE);
                        } else {
                            showMessage();
                        }
                        // Runs for both empty and non-empty data, so the list shows the cleared or
                        // refilled contents.
                        mosquesAdapter.notifyDataSetChanged();
                    } else {
                        //no mosques found
                        mosquesRV.setVisibility(View.GONE);
                        // A status other than true leaves the previous list and table as they
                        // were; only which view is visible changes.
                        noFavMosques.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    // If parsing fails partway, notifyDataSetChanged is skipped and the items
                    // added before the failure stay in place. The spinner still stops, because
                    // that call sits outside the try.
                    Log.i("Exception", e.toString());
                }

                swipeRefreshLayout.setRefreshing(false);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Error", error.toString());
                // The view check matters because the response can arrive after the fragment's view
                // is gone, and Snackbar needs a view to attach to.
                if (error instanceof NoConnectionError && getView() != null) {
                    Log.i("no internet", "No internet Access, Check your internet connection.");

                    Snackbar.make(getView(), "No Internet Connection", Snackbar.LENGTH_LONG).show();

                }
                // Any error, not only a lost connection, hides the list and shows the empty
                // message.
                mosquesRV.setVisibility(View.GONE);
                noFavMosques.setVisibility(View.VISIBLE);


                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Sets an initial timeout of 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        queue.add(request);
    }

    @Override
    public void onRefresh() {
        loadMosques();
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // The hosting activity is cast to HomeActivity. If wifiState reports no connection, that
        // activity's prepared dialog is shown instead of the details screen.
        if (!((HomeActivity) getActivity()).wifiState()) {
            ((HomeActivity) getActivity()).wifiBuilder.create().show();
        } else {
            Intent intent = new Intent(getContext(), MosqueDetailsActivity.class);
            // The tapped position reaches the details screen through
            // Settings.selectedMosquePosition, and the intent carries the extra parent set to fav.
            Settings.selectedMosquePosition = position;
            intent.putExtra("parent", "fav");
            startActivity(intent);
        }

    }

    public void showMessage() {
        mosquesRV.setVisibility(View.GONE);
        noFavMosques.setVisibility(View.VISIBLE);

    }
}
