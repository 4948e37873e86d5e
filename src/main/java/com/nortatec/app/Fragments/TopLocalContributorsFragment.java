/*
 * Lists local top contributors from the JSON array that topContributorsActivity keeps in its
 * static localContributors field. loadTopContributors turns each entry into an HTML summary inside
 * contributorList, which the adapter already wraps, and then refreshes the adapter. The same array
 * is kept in jsonArray, so a tapped row's position reads the matching entry. A tap gathers that
 * contributor's suggested mosques and passes them to the hosting activity, which must be a
 * topContributorsActivity.
 */
package com.nortatec.app.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortatec.app.Activities.topContributorsActivity;
import com.nortatec.app.Adapters.TopContributorsLocalListAdapter;
import com.nortatec.app.Libraries.RecyclerViewClickListener;
import com.nortatec.app.Libraries.TopContributor;
import com.nortatec.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopLocalContributorsFragment extends Fragment implements RecyclerViewClickListener {

    private RecyclerView topContributorRV;
    private RecyclerView.Adapter topContributorAdapter;
    private List<TopContributor> contributorList = new ArrayList<>();
    JSONArray jsonArray;

    /**
     * Stores the tab type in the arguments bundle under "tabType", so it is still there when the
     * fragment is recreated.
     */
    public static TopLocalContributorsFragment newInstance(String tabType) {
        TopLocalContributorsFragment myFragment = new TopLocalContributorsFragment();

        Bundle args = new Bundle();
        args.putString("tabType", tabType);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View topView = inflater.inflate(R.layout.fragment_top_contributors, container, false);

        topContributorRV = (RecyclerView) topView.findViewById(R.id.contributer);
        topContributorRV.setHasFixedSize(true);
        // The adapter holds the same list instance that loadTopContributors clears and refills, so
        // this field must never be reassigned to a new list.
        topContributorAdapter = new TopContributorsLocalListAdapter(contributorList, getContext(), this);
        topContributorRV.setAdapter(topContributorAdapter);
        topContributorRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs only after the adapter is set, because loadTopContributors ends by notifying it.
        loadTopContributors();
        return topView;
    }

    public void loadTopContributors() {
        jsonArray = topContributorsActivity.localContributors;
        // The list is cleared even when the source array is null, which leaves an empty list on
        // screen.
        contributorList.clear();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Builds the bold full name, then city and country, then a line break and the
                    // suggestion count. A counter of 1 ends "for 1 mosque", and a counter of 3
                    // ends "for 3 mosques".
                    String contributorHtml = "<strong>" + jsonArray.getJSONObject(i).getString("first_name") + " "
                            + jsonArray.getJSONObject(i).getString("last_name") + "</strong>,&nbsp;"
                            + jsonArray.getJSONObject(i).getString("city") + "&nbsp;"
                            + jsonArray.getJSONObject(i).getString("country") + "<br>"
                            + "suggested Jama`at Timings for " + jsonArray.getJSONObject(i).getString("counter") + "&nbsp;"
                            + ((jsonArray.getJSONObject(i).getInt("counter") == 1) ? "mosque" : "mosques");
                    contributorList.add(new TopContributor(contributorHtml));
                }
            } catch (JSONException e) {
                // A missing or mistyped field stops the loop there, and the rows parsed before it
                // stay in the list and are still shown.
                Log.d("JSON Exception", e.toString());
            }
        }
        topContributorAdapter.notifyDataSetChanged();
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        try {
            ArrayList<String> mosqueNames = new ArrayList<>();

            // position is the adapter row, which equals the array index because each entry added
            // exactly one row, in order.
            JSONArray suggestedMosques = jsonArray.getJSONObject(position).getJSONArray("suggested_mosque");

            String dialogHeader = jsonArray.getJSONObject(position).getString("first_name") + " "
                    + jsonArray.getJSONObject(position).getString("last_name");

            for (int i = 0; i < suggestedMosques.length(); i++) {
                // Each mosque becomes "name,country", with no space after the comma.
                mosqueNames.add(suggestedMosques.getJSONObject(i).getString("name") + ","
                        + suggestedMosques.getJSONObject(i).getString("country"));
            }
            ((topContributorsActivity) getActivity()).ListDataRewared(position, mosqueNames, dialogHeader);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
