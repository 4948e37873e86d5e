/*
 * Shows the about screen, with a toolbar whose up arrow goes back, and fills the version label
 * from the installed package's version name.
 */
package com.nortatec.app.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nortatec.app.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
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

        TextView version = (TextView) findViewById(R.id.about_version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The label becomes the localized prefix, one space, then the version name recorded
            // for this package.
            version.setText(getString(R.string.about_version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the text view keeps whatever its layout sets and the
            // error goes only to the debug log.
            Log.d("About", e.toString());
        }
    }
}
