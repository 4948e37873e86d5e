/*
 * Shows one theme's name and its sample image, chosen by the "theme" string extra of the intent
 * that started the screen.
 */
package com.nortatec.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatec.app.R;

import java.util.Arrays;

public class PreviewThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_theme);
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

        String theme = getIntent().getStringExtra("theme");
        ((TextView) findViewById(R.id.preview_theme_name)).setText(theme);
        // The name's position in ThemeActivity.themeNames picks the drawable at the same position
        // in themeSamples. For example, "ThemeResourcesThree" is at index 2 and shows sample_2.
        int index = Arrays.asList(ThemeActivity.themeNames).indexOf(theme);
        ((ImageView) findViewById(R.id.preview_theme_image)).setImageResource(ThemeActivity.themeSamples[index]);
    }
}
