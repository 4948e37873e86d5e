/*
 * Shows the app's settings screen, built from a preferences XML, and keeps the app's in-memory
 * settings in step with what the user picks. onCreate sets the summary of each list preference
 * from the index stored in SharedPreferences and wires up a custom language dialog and a GPS
 * prompt. While the fragment is resumed, mListener handles each change: it refreshes the summary,
 * copies the value into a static field of Settings, and triggers side effects. Those side effects
 * are alarm rescheduling, a broadcast to ASServiceListener, geofence changes, or restarting the
 * host activity for a new language.
 */
package com.nortatec.app.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nortatec.app.Libraries.GeofenceController;
import com.nortatec.app.Libraries.Settings;
import com.nortatec.app.Libraries.UserSession;
import com.nortatec.app.R;
import com.nortatec.app.Services.ASServiceListener;
import com.nortatec.app.Services.PrayerNotificationService;

import java.util.Arrays;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Of these builders, only gpsBuilder is set up in the shown code; the listener shows it when
     * auto-silent is switched on while the GPS check fails.
     */
    AlertDialog.Builder alertBuilder, gpsBuilder, autoSilentOption;
    /**
     * Shared by onCreate and every listener case; each use takes a fresh edit() and commits at
     * once, so no pending edits carry between callers.
     */
    SharedPreferences.Editor sharedEditor;
    LocationManager locationManager;
    /**
     * Both intents are built while the field is initialised, so UserSession.context must already
     * be set when this fragment is constructed.
     */
    Intent intent = new Intent(UserSession.context, PrayerNotificationService.class);
    /**
     * Broadcast when auto-silent is switched on with GPS available, and again whenever the
     * auto-silent adjustment range changes.
     */
    final Intent asintent = new Intent(UserSession.context, ASServiceListener.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        // The code below reads this array by position: 0 is calc, 1 asr, 2 hijri, 4 travel, 5
        // distance, 6 language and 8 auto-silent adjustment. Reordering the entries changes which
        // preference each summary is written to.
        String[] prefKeys = {"calculation_method", "asr_method",
                "hijri_adjustment", "alarm_sound", "travel_mode",
                "distance_unit", "language_setting", "isFavMosque",
                "auto_silent_adjustment"

        };
        // This is the same default store that mListener is registered on in onResume, so values
        // read here and values handled there come from one place.
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getActivity()
                        .getApplicationContext());

        Preference myPref = findPreference(prefKeys[0]);

        String[] labels = getResources().getStringArray(R.array.calc_method_names);
        // The stored value is a string holding an index into the label array. For example, the
        // default "2" parses to 2, and the summary becomes the summary text followed by labels[2].
        // The value must lie within the array's bounds.
        int calcMethodValue = Integer.parseInt(sharedPref.getString(prefKeys[0], "2"));
        String summary_method = this.getResources().getString(R.string.summary_calc_method);
        myPref.setSummary(summary_method + " " + labels[calcMethodValue]);

        myPref = findPreference(prefKeys[1]);
        labels = getResources().getStringArray(R.array.asr_method_names);
        // This follows the same index-to-label pattern as the calculation method, but the asr,
        // hijri, travel, distance and language reads pass "" as their default.
        int asrMethodValue = Integer.parseInt(sharedPref.getString(prefKeys[1], ""));
        String summary_asr = this.getResources().getString(R.string.summary_asr_method);
        myPref.setSummary(summary_asr + " " + labels[asrMethodValue]);

        myPref = findPreference(prefKeys[2]);
        labels = getResources().getStringArray(R.array.hijri_adjustment_names);
        int hijriValue = Integer.parseInt(sharedPref.getString(prefKeys[2], ""));
        String summary_hijri = this.getResources().getString(R.string.summary_hijri_correction);
        myPref.setSummary(summary_hijri + " " + labels[hijriValue]);

        Preference myTravelPref = findPreference(prefKeys[4]);

        String[] travel_labels = getResources().getStringArray(R.array.travel_mode_names);
        int travelModeValue = Integer.parseInt(sharedPref.getString(prefKeys[4], ""));
        String summary_travel = this.getResources().getString(R.string.summary_travel_mode);
        myTravelPref.setSummary(summary_travel + "  " + travel_labels[travelModeValue]);

        Preference myDistancePref = findPreference(prefKeys[5]);

        String[] distance_labels = getResources().getStringArray(R.array.distance_unit_names);
        int distanceUnitValue = Integer.parseInt(sharedPref.getString(prefKeys[5], ""));
        String summary_distance_unit = this.getResources().getString(
                R.string.summary_distance_unit);
        myDistancePref.setSummary(summary_distance_unit + "  " + distance_labels[distanceUnitValue]);

        // auto silent adjustment

        Preference myAutoSilentAdjustPref = findPreference(prefKeys[8]);
        String[] auto_adjust_labels = getResources().getStringArray(R.array.auto_adjustment_range);
        // This follows the same pattern with a default of "2", which selects
        // auto_adjust_labels[2].
        int autoSilentAdjustUnitValue = Integer.parseInt(sharedPref.getString(prefKeys[8], "2"));
        String summary_auto_silent_adjust = this.getResources().getString(R.string.summary_auto_silent_adjustment_range);
        myAutoSilentAdjustPref.setSummary(summary_auto_silent_adjust + "  " + auto_adjust_labels[autoSilentAdjustUnitValue]);

        Preference myLanguagePref = findPreference(prefKeys[6]);

        final String languageLabelArr[] = getResources().getStringArray(R.array.select_language);
        final String languageShortLabelArr[] = getResources().getStringArray(R.array.select_language_short_key);
        // One index selects both the display label and the short key. The two language arrays must
        // therefore have the same length and order, or the summary and the applied language
        // disagree.
        int  languageValue = Integer.parseInt(sharedPref.getString(prefKeys[6], ""));
        String summaryLanguage = this.getResources().getString(R.string.summary_language_seleted);
        // The stored language is written back to Settings.defaultLanguage and to "setLanguage"
        // every time the screen is created, not only when the value changes.
        Settings.defaultLanguage = languageShortLabelArr[languageValue];
        sharedEditor = sharedPref.edit();
        sharedEditor.putString("setLanguage", Settings.defaultLanguage);
        sharedEditor.commit();
        myLanguagePref.setSummary(summaryLanguage +" "+languageLabelArr[languageValue]);



        /**
         * Language Preference
         * */
        final ListPreference langList = (ListPreference) getPreferenceScreen().findPreference("language_setting");

        // Clicking the language entry first closes the ListPreference's own dialog, then shows a
        // custom dialog inflated from custom_alert_listview. Of that dialog, only the cancel
        // button is wired here. Returning true marks the click as handled.
        langList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                langList.getDialog().dismiss();


                final Dialog languageOptions;
                languageOptions = new Dialog(getActivity());
                LayoutInflater inflater = getActivity()
                        .getLayoutInflater();
                // The layout is inflated with a null parent because the Dialog supplies the window
                // it is attached to.
                View customView = inflater.inflate(
                        R.layout.custom_alert_listview, null);
                languageOptions.setContentView(customView);
                languageOptions.setTitle("Select Language");

                Button cancelBtn = (Button) customView
                        .findViewById(R.id.dialog_cancel);

                // if button is clicked, close the custom dialog
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        languageOptions.dismiss();
                    }
                });
                languageOptions.show();
                return true;
            }
        });



        // end of settings

        gpsBuilder = new AlertDialog.Builder(getActivity());
        gpsBuilder.setTitle(R.string.alert_gps_title2);
        gpsBuilder.setMessage(R.string.alert_gps_msg2);

        gpsBuilder.setPositiveButton(R.string.alert_button_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent gpsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsIntent, 0);
                    }
                });
        gpsBuilder.setNegativeButton(R.string.alert_button_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

    }

    /**
     * Each change is dispatched on the key. The list cases all parse the stored index, set the
     * summary to the summary text plus the matching label, and mirror the index into a Settings
     * static field. Keys without a case, such as "isFavMosque", are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {

                switch (key) {
                    case "calculation_method":
                        Preference myPref = findPreference(key);

                        String[] labels = getResources().getStringArray(
                                R.array.calc_method_names);
                        // The default here is "2", matching onCreate; most other cases fall back
                        // to "0".
                        int calcMethodValue = Integer.parseInt(sharedPreferences
                                .getString(key, "2"));
                        String summary_method = SettingsFragment.this.getResources()
                                .getString(R.string.summary_calc_method);
                        myPref.setSummary(summary_method + " "
                                + labels[calcMethodValue]);
                        Settings.calcMethod = calcMethodValue;

                        sharedEditor = sharedPreferences.edit();
                        // This flag records that the user chose the calculation method by hand.
                        sharedEditor.putBoolean("isCalcMethodByUser", true);
                        sharedEditor.commit();
                        break;
                    case "asr_method":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(R.array.asr_method_names);
                        int asrMethodValue = Integer.parseInt(sharedPreferences
                                .getString(key, "0"));
                        String summary_asr = SettingsFragment.this.getResources()
                                .getString(R.string.summary_asr_method);
                        myPref.setSummary(summary_asr + " "
                                + labels[asrMethodValue]);
                        Settings.asrMethod = asrMethodValue;
                        break;
                    case "hijri_adjustment":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(
                                R.array.hijri_adjustment_names);
                        int hijriValue = Integer.parseInt(sharedPreferences
                                .getString(key, "0"));
                        String summary_hijri = SettingsFragment.this.getResources()
                                .getString(R.string.summary_hijri_correction);
                        myPref.setSummary(summary_hijri + " "
                                + labels[hijriValue]);
                        Settings.hijriCorrection = hijriValue;
                        break;
                    case "alarm_notification":
                        // The stored flag is mirrored into Settings first. When it is on, a note
                        // may be shown, then cancelAlarms runs before scheduleAlarm so alarms are
                        // rebuilt from scratch. When it is off, alarms are only cancelled.
                        Settings.alarm_notification = sharedPreferences.getBoolean(
                                key, false);
                        if (Settings.alarm_notification) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    getActivity());
                            alertDialog
                                    .setMessage(R.string.alarm_notifcation_note);
                            alertDialog.setPositiveButton(
                                    R.string.alert_button_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    });
                            // the alarm note is only shown on these OS versions
                            String[] os_versions = new String[]{"4.2.2",
                                    "4.4.0", "4.4.1", "4.4.2", "4.4.3",
                                    "4.4.4", "4.3", "5.0.1", "5.1.1", "5.1",
                                    "5.0", "6.0"};
                            // This matches the exact Build.VERSION.RELEASE string: "4.4.2" shows
                            // the note, while "4.4" or "7.0" does not. Alarms are rescheduled in
                            // either case.
                            if (Arrays.asList(os_versions).contains(
                                    Build.VERSION.RELEASE)) {
                                alertDialog.create().show();
                            }
                            Settings.cancelAlarms();
                            Settings.scheduleAlarm();
                        } else
                            Settings.cancelAlarms();
                        break;
                    case "auto_silent":
                        // The default is true. If the GPS check fails, only the GPS prompt is
                        // shown: Settings.isAutoSilent is left as it was and nothing is broadcast,
                        // although the stored preference stays true.
                        if (sharedPreferences.getBoolean(key, true)) {
                            boolean gps = Settings.gpsCheck();

                            if (!gps)
                                gpsBuilder.create().show();
                            else {
                                Settings.isAutoSilent = true;
                                UserSession.context.sendBroadcast(asintent);
                            }

                        } else {
                            // Switching auto-silent off clears the flag and drops every geofence
                            // through GeofenceController.
                            Settings.isAutoSilent = false;
                            GeofenceController.getInstance().removeAllGeofences();

                        }

                        break;

                    case "auto_silent_adjustment":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(
                                R.array.auto_adjustment_range);
                        // The new range is stored in Settings before the broadcast and the
                        // geofence re-add, so both can pick up the updated adjustment.
                        int autoSilentValue = Integer.parseInt(sharedPreferences
                                .getString(key, "2"));
                        String summary_auto_silent = SettingsFragment.this.getResources()
                                .getString(R.string.summary_auto_silent_adjustment_range_selected);
                        myPref.setSummary(summary_auto_silent + " "
                                + labels[autoSilentValue]);
                        Settings.autoSilentAdjustment = autoSilentValue;
                        UserSession.context.sendBroadcast(asintent);
                        GeofenceController.getInstance().reAddGeofences();
                        break;

                    case "language_setting":
                        myPref = findPreference(key);
                    String[] labelsLang = getResources().getStringArray(
                            R.array.select_language);
                    String[] labelsLangShort = getResources().getStringArray(
                            R.array.select_language_short_key);
                    // The default here is "6", unlike onCreate, which passes "".
                    int langValue = Integer.parseInt(sharedPreferences.getString(key, "6"));
                    String langTitle = SettingsFragment.this.getResources()
                            .getString(R.string.summary_language_seleted);
                    Settings.defaultLanguage =  labelsLangShort[langValue];
                        sharedEditor = sharedPreferences.edit();
                        sharedEditor.putString("setLanguage",Settings.defaultLanguage);
                        sharedEditor.commit();
                    // This flag is set to 1 before the activity is restarted.
                    Settings.langaugeChangeFlag = 1;
                    myPref.setSummary(langTitle
                            + " " + labelsLang[langValue]);
                // The new locale is applied, then the host activity is finished and relaunched
                // with its own intent and no animation, so every view is rebuilt in the chosen
                // language.
                Settings.changeLanguage(getActivity(),Settings.defaultLanguage);
                Intent intentd = getActivity().getIntent();
                    intentd.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getActivity().finish();
                    startActivity(intentd);

                    break;



                    case "alarm_sound":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(
                                R.array.alarm_sound_names);
                        int alarm_soundValue = Integer.parseInt(sharedPreferences
                                .getString(key, "0"));
                        String summary_alarm = SettingsFragment.this.getResources()
                                .getString(R.string.summary_prayer_sound);
                        myPref.setSummary(summary_alarm + " "
                                + labels[alarm_soundValue]);
                        Settings.alarm_sound = alarm_soundValue;
                        sharedEditor = sharedPreferences.edit();
                        // Apply the selected sound to these prayer notifications
                        sharedEditor.putInt(Settings.prayerNotificationNames[0],
                                alarm_soundValue);
                        sharedEditor.putInt(Settings.prayerNotificationNames[2],
                                alarm_soundValue);
                        sharedEditor.putInt(Settings.prayerNotificationNames[3],
                                alarm_soundValue);
                        sharedEditor.putInt(Settings.prayerNotificationNames[4],
                                alarm_soundValue);
                        sharedEditor.putInt(Settings.prayerNotificationNames[6],
                                alarm_soundValue);
                        sharedEditor.commit();
                        break;
                    case "travel_mode":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(
                                R.array.travel_mode_names);
                        int travel_value = Integer.parseInt(sharedPreferences
                                .getString(key, "0"));
                        String summary_travel = SettingsFragment.this.getResources()
                                .getString(R.string.summary_travel_mode);
                        myPref.setSummary(summary_travel + " "
                                + labels[travel_value]);
                        // The travel mode index is mirrored into Settings.travel_mode.
                        Settings.travel_mode = travel_value;
                        break;
                    case "distance_unit":
                        myPref = findPreference(key);
                        labels = getResources().getStringArray(
                                R.array.distance_unit_names);
                        int distance_unit_value = Integer.parseInt(sharedPreferences
                                .getString(key, "0"));
                        String summary_distance_unit = SettingsFragment.this.getResources()
                                .getString(R.string.summary_distance_unit);
                        myPref.setSummary(summary_distance_unit + " "
                                + labels[distance_unit_value]);
                        // The distance unit index is mirrored into Settings.distance_unit.
                        Settings.distance_unit = distance_unit_value;
                        break;

                }


        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // onResume registers mListener rather than this object, so preference changes are handled
        // in mListener.
        PreferenceManager
                .getDefaultSharedPreferences(getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();

        // These logs record when the fragment starts and the current auto-silent flag.
        Log.d("Settings", "onStart()");
        Log.d("Settings", Settings.isAutoSilent + "");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // mListener is registered here and removed in onPause, so changes are only reacted to
        // while the fragment is in the foreground.
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(mListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(mListener);
    }

}
