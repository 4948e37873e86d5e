/*
 * Shows the available themes in a grid through ThemeAdapter. It also exposes the theme name and
 * sample arrays that PreviewThemeActivity reads statically.
 */
package com.nortatec.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.nortatec.app.Adapters.ThemeAdapter;
import com.nortatec.app.R;

public class ThemeActivity extends AppCompatActivity {

    // labels ThemeAdapter matches, and their samples in the same order
    public static final String[] themeNames = {"ThemeResourcesOne", "ThemeResourcesTow", "ThemeResourcesThree", "ThemeResourcesFour"};
    /**
     * Index i here must match index i of themeNames, so the second name shows sample_7 and the
     * third shows sample_2.
     */
    public static final int[] themeSamples = {R.drawable.sample_1, R.drawable.sample_7, R.drawable.sample_2, R.drawable.sample_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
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

        GridView gridView = (GridView) findViewById(R.id.gridView1);
        // The adapter receives this same name array object, the one PreviewThemeActivity searches
        // for the chosen name.
        gridView.setAdapter(new ThemeAdapter(this, themeNames));
    }
}
