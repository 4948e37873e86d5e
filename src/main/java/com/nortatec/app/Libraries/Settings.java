/*
 * Holds the app's shared state as static fields, along with static helpers that read it. The state
 * covers prayer times and timestamps, coordinates, mosque lists, notification and theme choices,
 * and name lookup tables. Helpers that call the system read UserSession.context or
 * MyApplication.getAppContext(), so those must be set before they run. scheduleAlarm reads
 * prayerTimes and registers one broadcast for each prayer still ahead today, plus a daily
 * repeating broadcast to ScheduleAlarms. cancelAlarms rebuilds the same PendingIntents to remove
 * them. getAdjustNamazTime turns stored seek-bar positions into signed minute offsets.
 */
package com.nortatec.app.Libraries;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nortatec.app.R;
import com.nortatec.app.Services.AlarmReceiver;
import com.nortatec.app.Services.PrayerNotificationService;
import com.nortatec.app.Services.ScheduleAlarms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class Settings {

    public static int asrMethod,calcMethod,timezone,hijriCorrection,autoSilentAdjustment;
    public static double latitude = 0.0,longitude = 0.0, oldlatitude = 0.0, oldlongitude = 0.0;
    public static int nextPrayerTimeStamp;
    public static boolean alarm_notification;
    public static int alarm_sound;
    public static int travel_mode;
    public static String deviceToken;
    public static String deviceId = "";
    public static String locationName = "";
    public static String country = "";
    public static String state = "";
    public static List<Mosque> selectedMosquesList;
    public static List<Mosque> notificationMosqueList;
    public static String[] arabicPrayerNamesExtended = new String[]{"الفجر", "شروق الشمس", "الظهر", "العصر", "المغرب","العشاء",};
    public static String[] arabicPrayerNames = new String[]{"الفجر", "شروق الشمس", "الظهر", "العصر", "المغرب","العشاء","جمعہ",};
    public static String[] arabicFivePrayerNames = new String[]{"الفجر","الظهر", "العصر", "المغرب","العشاء"};
    /**
     * Kept in the same order as prayerNames; getAdjustNamazTime reads these keys by index from the
     * default shared preferences.
     */
    public static String[] prayerAdjustmentKeys = {"fajrAdjustment","dhuhrAdjustment","asrAdjustment","maghribAdjustment","ishaAdjustment"};
    public static String[] prayerNames = new String[]{"Fajr","Dhuhr","Asr","Maghrib","Isha"};
    /**
     * scheduleAlarm reads each entry as text whose first two characters are the hour and whose
     * characters from the fourth on are the minutes, e.g. "05:30".
     */
    public static ArrayList<String> prayerTimes;
    public static ArrayList<String> prayerNamesExtended;

    public static String[] prayerNotificationNames = new String[]{"fajr_notification", "sunrise_notification", "dhuhr_notification", "asr_notification", "maghrib_notification","sunset_notification", "isha_notification"};
    public static ArrayList<Integer> prayerTimeStamps = new ArrayList<>();
    public static int nextPrayer = 0, tempNextPrayer = 0;
    public static ArrayList<Mosque> mosquesList = new ArrayList<>();
    public static ArrayList<Mosque> favMosquesList = new ArrayList<>();
    public static ArrayList<Mosque> tempMosquesList = new ArrayList<>();
    public static String select_theme;
    public static int last_selected_theme;
    public static boolean hasLocationPermission = false;
    public static String[] monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public static String[] monthNamesArabic = new String[]{"Muharram", "Safar", "Rabi' Al-Awwal", "Rabi' Al-Thani", "Jumada Al-Awwal", "Jumada Al-Thani", "Rajab", "Sha'ban", "Ramadan", "Shawwal", "Dhul Q'adah", "Dhul Hijja"};
    public static String[] dayNames = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Maps a region name to its country names; initDefaultMethod fills it lazily and searchByValue
     * reads it.
     */
    private static Map<String, String[]> defaultMethods = new HashMap<>();
    public static boolean hasContactPersmission = false;
    public static boolean allowContactPersmissionDialog = true;
    public static int[] notificationTypeImg = new int[]{R.drawable.beep, R.drawable.athan_sound, R.drawable.mute_sound, R.drawable.none};
    public static int[] iconArray = {R.drawable.beep_sound_white, R.drawable.athan_sound_white, R.drawable.mute_sound_white};
    public static int selectedMosquePosition = 0;
    public static String[] travel_types = new String[]{"walking", "driving"};
    public static String[] distance_types = new String[]{"mi", "km"};
    public static String devicePlatform = "android";
    public static int distance_unit = 0;
    public static boolean is_read_notification = false;
    public static int notificationCounter = 0;
    public static String defaultLanguage = "en";
    public static int langaugeChangeFlag = 0;
    public static boolean isAutoSilent = false;
    public static String isAdjustTimeState = "isAdjustTimeState";
    public static int isAdjustTimeStateChanged = 0;
    public static String lastLoginEmailAddress = "";
    /**
     * The four islamic arrays are parallel: entry k gives a day, a zero-based month index in
     * monthNamesArabic order, an event label and a month label, e.g. k = 1 is day 10 of month 0,
     * "Ashura" in "Muharram".
     */
    public static final int[] islamicDate = new int[]{1, 10, 12, 1, 26, 1, 9, 10};
    public static final int[] islamicMonth = new int[]{0, 0, 2, 8, 8, 9, 11, 11};
    public static final String[] islamicEventName = new String[]{"1st Muharram", "Ashura", "Eid Mawlid Annabawi", "1st Ramadan", "Lailat ul-Qadr", "Eid-ul-Fitr", "Arafat", "Eid-ul-Adha"};
    public static final String[] islamicMonthName = new String[]{"Muharram", "Muharram", "Rabi' al-Awwal", "Ramadan", "Ramadhan", "Shawwal", "Thul-Hijjah", "Thul-Hijjah"};
    public static String currentScreen = "";

    /**
     * Re-runs initDefaultMethod on every call; put replaces the same five keys, so the map never
     * grows past five entries.
     */
    @Deprecated
    public static Map<String, String[]> getDefaultMethods(){
        initDefaultMethod();
        return defaultMethods;
    }
    public static void initDefaultMethod() {
        String[] asia = new String[]{"Pakistan", "India", "Bangladesh", "Bhutan", "Nepal", "Maldives", "Sri Lanka", "Afghanistan", "Republic of the Union of Myanmar"};
        String[] america = new String[]{"Canada", "United States", "Brazil", "Mexico"};
        String[] middle_east = new String[]{"Saudi Arabia", "Kuwait", "United Arab Emirates", "Bahrain", "Qatar", "Yemen"};
        String[] far_east = new String[]{"Egypt", "Tunisia", "Morocco", "Libya", "Lebanon", "Malaysia", "Africa"};
        String[] shia = new String[]{"Iran", "Syria"};

        defaultMethods.put("Asia", asia);
        defaultMethods.put("North America", america);
        defaultMethods.put("Middle East", middle_east);
        defaultMethods.put("Far East", far_east);
        defaultMethods.put("Shia", shia);
    }
    /**
     * Returns the region key whose array contains searchValue exactly (case-sensitive), or "" when
     * none does; e.g. "Kuwait" gives "Middle East". The map is filled first if it is still empty,
     * and the break leaves only the inner loop, so the remaining regions are still scanned.
     */
    public static String searchByValue(String searchValue) {
        String result = "";
        if(defaultMethods.size()==0){
            initDefaultMethod();
        }
        for (Map.Entry<String, String[]> entry : defaultMethods.entrySet()) {
            for (int i = 0; i < entry.getValue().length; i++) {
                if (entry.getValue()[i].equals(searchValue)) {
                    result = entry.getKey();
                    Log.d("Searched", result);
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Capitalises the first letter of each space-separated word and keeps the rest unchanged, e.g.
     * "new  york city" becomes "New York City"; the final trim drops the space appended after the
     * last word.
     */
    public static String toTheUpperCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            // empty parts come from repeated spaces or an empty input
            if (arr[i].isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                    .append(arr[i].substring(1)).append(" ");
        }
        return sb.toString().trim();
    }
    /**
     * Reads the system LOCATION_MODE setting, treating an absent value as off, so any mode other
     * than off counts as enabled.
     */
    public static boolean gpsCheck(){
        int locationMode = 0;
        locationMode = android.provider.Settings.Secure.getInt(UserSession.context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_OFF);
        if(locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF) {
            return true;
        }
        return false;
    }
    /**
     * Tags crash reports with the UserSession id and email plus the given screen name, so it
     * should run after the session fields are loaded.
     */
    public static void logCrashlyticUserInfo(String screenName){
        Crashlytics.setUserIdentifier(UserSession.userId);
        Crashlytics.setUserName(UserSession.userEmail);
        Crashlytics.setString("Screen Name",screenName);
    }

    /**
     * Sets the JVM default locale and pushes a Configuration carrying that locale into c's
     * resources, so strings loaded through c afterward use it.
     */
    public static void changeLanguage(Context c, String language)
    {
        Locale appLoc = new Locale(language);
        Locale.setDefault(appLoc);
        Configuration appConfig = new Configuration();
        appConfig.locale = appLoc;
        c.getResources().updateConfiguration(appConfig,c.getResources().getDisplayMetrics());
    }
    /**
     * Builds a seven-slot array of minute offsets. A stored seek-bar position v becomes v + 30 -
     * 60, i.e. v - 30, so a bar running 0..60 maps to -30..+30; e.g. a stored 45 gives +15. A
     * missing key (read as -1) gives 0, and with the adjust switch off every slot is 0.
     */
    public static int[] getAdjustNamazTime(){
        int seekBarMidPoint = 30;
        int seekBarMaxPoint = 60;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(UserSession.context);
        int[] intArray = new int[7];
        if(!sharedPref.getBoolean(isAdjustTimeState, false)){
            intArray[0] = 0;
            intArray[2] = 0;
            intArray[3] = 0;
            intArray[5] = 0;
            intArray[6] = 0;
        }else {
            // Key 0 goes to slot 0, keys 1 and 2 go to slots 2 and 3, and keys 3 and 4 go to slots
            // 5 and 6, so slots 1 and 4 always stay 0.
            for (int i = 0; i < 5; i++) {
                if (i == 0) {
                    intArray[i] = (sharedPref.getInt(prayerAdjustmentKeys[i], -1) == -1 ? 0 : ((sharedPref.getInt(prayerAdjustmentKeys[i], 0) + seekBarMidPoint) - seekBarMaxPoint));
                } else if (i == 1 || i == 2) {
                    intArray[i + 1] = (sharedPref.getInt(prayerAdjustmentKeys[i], -1) == -1 ? 0 : ((sharedPref.getInt(prayerAdjustmentKeys[i], 0) + seekBarMidPoint) - seekBarMaxPoint));
                } else {
                    intArray[i + 2] = (sharedPref.getInt(prayerAdjustmentKeys[i], -1) == -1 ? 0 : ((sharedPref.getInt(prayerAdjustmentKeys[i], 0) + seekBarMidPoint) - seekBarMaxPoint));
                }
            }
        }
        return intArray;
    }
    public static void scheduleAlarm() {
        Calendar c = Calendar.getInstance();
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Works on a copy so the shared list is untouched. With more than six entries, index 4 is
        // removed before index 1 so that the first removal does not shift the second. The entries
        // left are matched by position to prayerNames.
        ArrayList<String> pTimes = new ArrayList<>(Settings.prayerTimes);
        if (pTimes.size() > 6)
            pTimes.remove(4);
        pTimes.remove(1);

        for(int i = 0; i < pTimes.size(); i++)
        {
            // Parses "HH:mm": e.g. "05:30" gives 5 and 30.
            int prayHrs = Integer.parseInt(pTimes.get(i).toLowerCase().substring(0, 2));
            int prayMins = Integer.parseInt(pTimes.get(i).toLowerCase().substring(3));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // c keeps today's date; only its time of day moves, to the prayer time plus 10
            // seconds.
            c.set(Calendar.HOUR_OF_DAY, prayHrs);
            c.set(Calendar.MINUTE, prayMins);
            c.set(Calendar.SECOND, 10);

            // Prayers whose time has already passed today are not scheduled.
            if (calendar.getTimeInMillis() < c.getTimeInMillis()) {
                Intent alarmintent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
                alarmintent.putExtra("prayername", prayerNames[i]);
                alarmintent.putExtra("prayertime", prayHrs + ":" + prayMins);
                // Request code i gives each prayer its own PendingIntent, and FLAG_UPDATE_CURRENT
                // replaces the extras of one already registered with that code. The time extra is
                // built from ints, so 05:05 is sent as "5:5".
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), i, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
        }

        // Targets next midnight plus 10 seconds. The lenient Calendar normalises a day past the
        // month's end, e.g. 31 January + 1 becomes 1 February.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);

        Intent serviceIntent = new Intent(MyApplication.getAppContext(), ScheduleAlarms.class);
        // Request code 500 keeps this apart from the per-prayer codes; cancelAlarms rebuilds it
        // with the same code.
        PendingIntent servicePendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 500, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, servicePendingIntent);
    }
    /**
     * Cancelling matches a PendingIntent by target class and request code, not by extras, so these
     * bare Intents find the ones scheduleAlarm made. Codes 0 to 5 cover every per-prayer code
     * scheduleAlarm can register.
     */
    public static void cancelAlarms(){
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        Intent alarmintent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);

        for(int i=0;i<6;i++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), i, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }

        Intent serviceIntent = new Intent(MyApplication.getAppContext(), ScheduleAlarms.class);
        PendingIntent servicePendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), 500, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(servicePendingIntent);
    }

    /**
     * Compares the class name against every running service the ActivityManager reports; needs
     * UserSession.context set.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) UserSession.context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
