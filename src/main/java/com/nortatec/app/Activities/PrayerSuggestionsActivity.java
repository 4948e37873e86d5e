/*
 * Shows the times other users have suggested for one prayer at the selected mosque, and lets the
 * user vote on them. onCreate reads the prayer, day and position extras, connects a RecyclerView
 * to suggestionList through SuggestionsListAdapter, and then calls loadSuggestions.
 * loadSuggestions fetches the records with a GET request and appends one Suggestion per record.
 * voteSuggestion posts a vote for one list position; when the server answers with status "true",
 * it marks that entry as voted and refreshes the adapter. Both requests show the shared loading
 * panel first and hide it again in their callbacks.
 */
package com.nortatec.app.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.Adapters.SuggestionsListAdapter;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.Suggestion;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrayerSuggestionsActivity extends AppCompatActivity
{
	/**
	 * The adapter holds this same list instance, so entries added in loadSuggestions or flagged in
	 * voteSuggestion appear only after notifyDataSetChanged. Positions passed to voteSuggestion
	 * are indexes into this list.
	 */
	private List<Suggestion> suggestionList = new ArrayList<Suggestion>();
	private TextView prayerName;

	private RecyclerView suggestionsRV;
	private RecyclerView.Adapter adapter;
	private LinearLayoutManager mLayoutManager;
	private String prayer;
	private String day;

	/**
	 * internetError is shown only when the fetch fails. dataError is shown when the status is not
	 * "true", the records key is missing, or parsing throws.
	 */
	private View internetError;
	private View dataError;

	RelativeLayout loader;
	WeakReference<Activity> wReference;

	/**
	 * Public dialog builder: Yes opens LoginActivity and No only closes the dialog. Nothing in
	 * this class calls show on it.
	 */
	public AlertDialog.Builder suggestionBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayer_suggestions);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Fabric.with(this, new Crashlytics());
		Settings.logCrashlyticUserInfo("PrayerSuggestions Activity");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});

		prayer = getIntent().getStringExtra("prayer");
		day = getIntent().getStringExtra("day");

		prayerName = (TextView) findViewById(R.id.prayer_name);
		// The position extra defaults to 0 and indexes Settings.prayerNamesExtended, so the title
		// is that prayer name followed by the history title string.
		prayerName.setText(Settings.prayerNamesExtended.get(getIntent().getIntExtra("position", 0)) + " " + getString(R.string.history_salat_title));

		suggestionsRV = (RecyclerView) findViewById(R.id.suggestions_rv);
		suggestionsRV.setHasFixedSize(true);

		internetError = findViewById(R.id.no_internet_error);
		dataError = findViewById(R.id.data_error);

		prayer = getIntent().getStringExtra("prayer");

		// The adapter receives this activity as well as the list.
		adapter = new SuggestionsListAdapter(suggestionList, this);
		suggestionsRV.setAdapter(adapter);

		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		suggestionsRV.setLayoutManager(mLayoutManager);

		loader = (RelativeLayout) findViewById(R.id.loadingPanel);
		wReference = new WeakReference<Activity>(this);

		suggestionBuilder = new AlertDialog.Builder(this);
		suggestionBuilder.setTitle(R.string.alert_mosque_detail_title);
		suggestionBuilder.setMessage(R.string.alert_suggestion);
		suggestionBuilder.setPositiveButton(R.string.alert_button_yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
		});

		suggestionBuilder.setNegativeButton(R.string.alert_button_no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		// Called last so that the list, error views, loader and adapter all exist before the
		// response callbacks touch them.
		loadSuggestions();
	}

	private void loadSuggestions()
	{
		// The loader shown here is hidden in both callbacks: on failure and on every success
		// branch.
		PrayerUtil.showLoader(loader, wReference);
		RequestParams params = new RequestParams();
		params.add("origin", Settings.latitude + "," + Settings.longitude);
		// The mosque sent is the entry at Settings.selectedMosquePosition in
		// Settings.selectedMosquesList.
		params.add("mosque", Settings.selectedMosquesList.get(Settings.selectedMosquePosition).googleMosqueID);
		params.add("prayer", prayer);
		params.add("day", day);
		// Logged-out users send an empty user_id. uid and device_id come from Settings in either
		// case.
		params.add("user_id", UserSession.isLoggedIn ? UserSession.userId : "");
		params.add("uid", Settings.deviceId);
		params.add("device_id", Settings.deviceToken);

		Server.client.get("http://api.salatapp.example/prayer/all_suggestions/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				PrayerUtil.hideLoader(loader, wReference);
				internetError.setVisibility(View.VISIBLE);
				suggestionsRV.setVisibility(View.GONE);
				dataError.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				int totalVotes;
				String optionalKey = "total_votes";

				try
				{
					JSONObject response = new JSONObject(responseString);
					// Any response that parses as JSON hides the connectivity error, even if it
					// then reports no data.
					internetError.setVisibility(View.GONE);
					if (response.getString("status").equals("true"))
					{
						if (response.getJSONObject("data").has("records"))
						{
							suggestionsRV.setVisibility(View.VISIBLE);
							dataError.setVisibility(View.GONE);

							JSONArray data = response.getJSONObject("data").getJSONArray("records");
							for (int i = 0; i < data.length(); ++i)
							{
								// total_votes is read first so that the voter_ids scan below runs
								// only when the record has at least one vote.
								totalVotes = data.getJSONObject(i).getInt(optionalKey);
								boolean isVoted = false;
								boolean isOwner = false;
								// Ownership takes precedence over voting: for the user's own
								// record the voter_ids array is never read, so isVoted stays
								// false. Logged-out users get false for both flags. Example: with
								// userId "7", a record with user_id "3", total_votes 2 and
								// voter_ids ["5","7"] sets isVoted at j = 1 and leaves isOwner
								// false.
								if (UserSession.isLoggedIn)
								{
									if (data.getJSONObject(i).getString("user_id").equals(UserSession.userId))
										isOwner = true;
									else if (totalVotes > 0)
									{
										JSONArray voterIDs = data.getJSONObject(i).getJSONArray("voter_ids");
										for (int j = 0; j < voterIDs.length(); j++)
										{
											if (voterIDs.getString(j).equals(UserSession.userId))
											{
												isVoted = true;
												break;
											}
										}
									}
								}

								// The displayed name is first_name, a space, then last_name. The
								// vote count passed in is total_votes, read again from the same
								// record.
								suggestionList.add(new Suggestion(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("first_name") + " " + data.getJSONObject(i).getString("last_name")
										, data.getJSONObject(i).getString("suggested_time"), isVoted, data.getJSONObject(i).getInt("total_votes"), isOwner));
							}
						}
						else
						{
							suggestionsRV.setVisibility(View.GONE);
							dataError.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						suggestionsRV.setVisibility(View.GONE);
						dataError.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					Log.i("Exception ", e.toString());
					suggestionsRV.setVisibility(View.GONE);
					dataError.setVisibility(View.VISIBLE);
				}

				// Runs after every success branch, including the error branches, so the loading
				// panel never stays up after a response.
				PrayerUtil.hideLoader(loader, wReference);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * position must be a valid index into suggestionList. The vote is posted with
	 * UserSession.userId as the voter.
	 */
	public void voteSuggestion(final int position)
	{
		PrayerUtil.showLoader(loader, wReference);
		RequestParams params = new RequestParams();
		params.add("user_id", UserSession.userId);
		params.add("suggestion_id", suggestionList.get(position).id);

		Server.client.post("http://api.salatapp.example/prayer/vote_suggestion/X-API-KEY/YOUR_API_KEY/", params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// On failure the entry is left unchanged and no error view is shown.
				PrayerUtil.hideLoader(loader, wReference);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				PrayerUtil.hideLoader(loader, wReference);
				try
				{
					JSONObject response = new JSONObject(responseString);
					if (response.getString("status").equals("true"))
					{
						// Only the local isVoted flag changes; the list is not reloaded from the
						// server.
						suggestionList.get(position).isVoted = true;
						adapter.notifyDataSetChanged();
					}
				}
				catch (Exception e)
				{
					Log.i("Exception ", e.toString());
				}
			}
		});
	}

	/**
	 * Every item is reported as handled, but only action_settings does anything: it opens
	 * SettingsActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_settings)
		{
			Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
		}
		return true;
	}
}
