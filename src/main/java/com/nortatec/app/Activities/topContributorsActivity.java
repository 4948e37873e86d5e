/*
 * Shows a two-tab screen of top contributors, global and local, fed by one JSON request. onCreate
 * sets up the toolbar, crash reporting, the pager adapter and the tab strip, then calls
 * loadContributors. loadContributors shows a loading panel and queues a GET on the shared Volley
 * queue. The response handler stores the two reward arrays in static fields and only then binds
 * the adapter to the pager and the tabs to the pager, and success, a parse error and a network
 * error all hide the loading panel again. ListDataRewared separately opens a dialog listing a set
 * of names.
 */
package com.nortatec.app.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.TopContributorsAdapter;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.SlidingTabLayout;
import com.nortatec.app.Libraries.VolleySingleton;
import com.nortatec.app.R;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class topContributorsActivity extends AppCompatActivity {

	TopContributorsAdapter adapter;
	ViewPager pager;
	SlidingTabLayout tabs;
	WeakReference<Activity> wReference;
	ListView lv;
	/**
	 * Public static, so they keep the last parsed reply beyond this instance; they stay null until
	 * a response parses, and localContributors is reset to null on every successful reply.
	 */
	public static JSONArray globalContributors = null;
	public static JSONArray localContributors = null;
	RequestQueue queue;
    RelativeLayout loader;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = VolleySingleton.getInstance().getRequestQueue();		
		setContentView(R.layout.activity_top_contributors);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		// enabling action bar app icon and behaving it as toggle button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        Fabric.with(this, new Crashlytics());
		Settings.logCrashlyticUserInfo("TopContributors Activity");
        loader = (RelativeLayout) findViewById(R.id.loadingPanel);
		// Passed to the loader helpers so they get the activity without holding a strong reference
		// to it.
		wReference = new WeakReference<Activity>(this);
		// Only warns; the load below still runs whatever this check returns.
		if(!Settings.gpsCheck()){
			Toast.makeText(getApplicationContext(), R.string.location_disable_messgae, Toast.LENGTH_LONG).show();
		}
		// Creating The Adapter
		List<CharSequence> Titles = new ArrayList<CharSequence>();
		Titles.add(getString(R.string.global));
		Titles.add(getString(R.string.local));
		// Two titles give the pager two pages, global first and local second; this adapter is not
		// attached to the pager until data arrives.
		adapter = new TopContributorsAdapter(getSupportFragmentManager(), Titles,
				Titles.size());
		 
		// Assigning ViewPager View
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (SlidingTabLayout) findViewById(R.id.tabs);

		// Configuring the Sliding Tab Layout View
		tabs.setDistributeEvenly(true);
		tabs.setBackgroundColor(getResources().getColor(R.color.colorAccent));

		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return Color.WHITE;
			}
		});
		loadContributors();
	}

	@Override
	protected void onResume() {
       super.onResume();
	}


	public void ListDataRewared(int positionIndex, List mosqueNames, String dialogHeader) throws JSONException {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent because the dialog supplies its own frame; the view becomes
		// the dialog's whole content.
		@SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.custom, null);
		alertDialog.setView(convertView);
		alertDialog.setTitle(dialogHeader);
		lv = (ListView) convertView.findViewById(R.id.listView1);
		
		// This local adapter shadows the pager adapter field, which stays unchanged; each name is
		// shown with the platform's one-line row layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		android.R.layout. simple_list_item_1, mosqueNames);
		    lv.setAdapter(adapter);
		alertDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	} 

	public void loadContributors(){
        PrayerUtil.showLoader(loader, wReference);
		String apiUrl = "";
		try {
			// The place is sent only when both country and city are known, each URL-encoded as
			// UTF-8, so a city such as New York goes out as New+York; otherwise the request
			// carries no place filter.
			if (Settings.locationName != null && Settings.country != null){
				apiUrl = "http://api.sample-service.example/user/user_reward/X-API-KEY/API_KEY_PLACEHOLDER/?country=" + URLEncoder.encode(Settings.country, "UTF-8") + "&city=" + URLEncoder.encode(Settings.locationName, "UTF-8");
			}else {
				apiUrl = "http://api.sample-service.example/user/user_reward/X-API-KEY/API_KEY_PLACEHOLDER/";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					// global_rewards is required: if it or data is missing, the getters throw, the
					// catch below logs it and the pager is never bound.
					globalContributors = data.getJSONArray("global_rewards");
					localContributors = null; // none for this place unless the reply lists some
					// opt returns the raw value without throwing, so a missing key or a JSON null
					// leaves the local list null instead of failing the whole reply.
					if (data.opt("local_rewards") instanceof org.json.JSONArray) {
						localContributors = data.getJSONArray("local_rewards");
					}
					// Binding The Adapter With ViewPager
					pager.setAdapter(adapter);
					// Binding Sliding Tab With View Pager
					tabs.setViewPager(pager);
                    PrayerUtil.hideLoader(loader, wReference);
				} catch (Exception e) {
					// Catching Exception also covers failures while binding the views, and the
					// loader is hidden in either case.
					Log.d("Exception", e.toString());
					PrayerUtil.hideLoader(loader, wReference);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
                // No retry; after a failed request the pager stays unbound unless an earlier load
                // bound it.
                PrayerUtil.hideLoader(loader, wReference);
			}
		}
		);
		// Volley delivers both callbacks on the main thread, which is why they may touch the views
		// directly.
		queue.add(request);
	}

}
