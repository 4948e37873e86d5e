/*
 * Silences the ringer on entering a proximity alert area and restores it on leaving. A broadcast
 * without the entering extra instead has GeofenceController add its geofences again. Entry saves
 * the current mode under one key, unless the phone is already silent, then silences it. Exit
 * restores and removes the saved mode, so an exit with nothing saved changes nothing.
 */
package com.nortatec.app.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.nortatec.app.Libraries.GeofenceController;
import com.nortatec.app.Libraries.Settings;

public class ASServiceListener extends BroadcastReceiver {

    private static final String ringerModeKey = "ringer_mode_before_silent";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            GeofenceController.getInstance().reAddGeofences();
            return;
        }
        if (!Settings.isAutoSilent) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                // Skipping an already silent ringer keeps a repeat entry from saving silent as the
                // mode to restore.
                sharedPref.edit().putInt(ringerModeKey, audioManager.getRingerMode()).commit();
            }
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (sharedPref.contains(ringerModeKey)) {
            audioManager.setRingerMode(sharedPref.getInt(ringerModeKey, AudioManager.RINGER_MODE_NORMAL));
            sharedPref.edit().remove(ringerModeKey).commit();
        }
    }
}
