/*
 * Builds a scrolling list of names from four parallel string-array resources and hands it to
 * AllahNameListAdapter in a vertical RecyclerView, while the toolbar's up arrow goes back. Entry i
 * combines element i of each array, so the arrays must stay in the same order.
 */
package com.nortatec.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nortatec.app.Adapters.AllahNameListAdapter;
import com.nortatec.app.Libraries.AllahName;
import com.nortatec.app.R;

import java.util.ArrayList;
import java.util.List;

public class AllahNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allah_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set up application back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String[] arabic = getResources().getStringArray(R.array.allah_names_arabic);
        String[] english = getResources().getStringArray(R.array.allah_names_english);
        String[] meaning = getResources().getStringArray(R.array.allah_names_meaning);
        String[] explanation = getResources().getStringArray(R.array.allah_names_explanation);

        List<AllahName> allahNamesList = new ArrayList<>();
        // The count comes from the arabic array alone. The other three must be at least as long or
        // indexing them throws, and any extra trailing items in them are ignored.
        for (int i = 0; i < arabic.length; i++) {
            allahNamesList.add(new AllahName(arabic[i], english[i], meaning[i], explanation[i]));
        }

        RecyclerView allahNamesRV = (RecyclerView) findViewById(R.id.allah_names_rv);
        // The list is fully built before the adapter exists and is never changed afterwards, so a
        // fixed-size RecyclerView fits.
        allahNamesRV.setHasFixedSize(true);
        allahNamesRV.setLayoutManager(new LinearLayoutManager(this));
        allahNamesRV.setAdapter(new AllahNameListAdapter(allahNamesList, this));
    }
}
