/*
 * Hosts SettingsFragment as the whole screen content, makes the action bar's home button go back,
 * and hands UserSession the application context.
 */
package com.nortatec.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.nortatec.app.Fragments.SettingsFragment;
import com.nortatec.app.Libraries.UserSession;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UserSession.context = getApplicationContext();

        // After a configuration change the fragment manager restores the existing fragment. Adding
        // one only on a fresh start avoids stacking two copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives here as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
