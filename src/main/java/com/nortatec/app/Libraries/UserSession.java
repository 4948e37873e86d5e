/*
 * Keeps the logged-in user in static fields that are mirrored into the private preferences file
 * named by prefx. createUserSession copies userData into the fields and writes them to the file.
 * updateUserSession and isLogin reload the fields from the file, and logout blanks both. context
 * must be set before any of these run.
 */
package com.nortatec.app.Libraries;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    public static SharedPreferences pref;
    public static Context context;
    public static SharedPreferences.Editor editor;
    public static final String prefx = "FKSalatPrefs";

    public static boolean isLoggedIn = false;
    public static String userEmail = "";
    public static String userId = "";
    public static String userRating = "";
    public static String userFirstName = "";
    public static String userLastName = "";
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static JSONObject userData;

    /**
     * userData must hold id, email, first_name and last_name. A missing key throws JSONException
     * before anything is written to the file, though fields already read keep their new values.
     * commit writes synchronously.
     */
    public static void createUserSession() throws JSONException {
        userId = userData.getString("id");
        userEmail = userData.getString("email");
        userFirstName = userData.getString("first_name");
        userLastName = userData.getString("last_name");
        isLoggedIn = true;
        pref = context.getSharedPreferences(prefx, PRIVATE_MODE);
        editor = pref.edit();
        editor.putBoolean("isLoggedIn", true);
        editor.putString("userId", userId);
        editor.putString("userFirstName", userFirstName);
        editor.putString("userLastName", userLastName);
        editor.putString("userEmail", userEmail);
        editor.commit();
    }

    /**
     * Absent keys load as empty strings and false, so this gives a logged-out state when nothing
     * has been saved.
     */
    public static void updateUserSession() {
        pref = context.getSharedPreferences(prefx, PRIVATE_MODE);
        userId = pref.getString("userId", "");
        userEmail = pref.getString("userEmail", "");
        userFirstName = pref.getString("userFirstName", "");
        userLastName = pref.getString("userLastName", "");
        isLoggedIn = pref.getBoolean("isLoggedIn", false);
    }

    public static boolean isLogin() {
        pref = context.getSharedPreferences(prefx, PRIVATE_MODE);
        isLoggedIn = pref.getBoolean("isLoggedIn", false);
        return isLoggedIn;
    }

    /**
     * Clears the in-memory fields and overwrites the stored values with blanks and false, instead
     * of removing the keys.
     */
    public static void logout() {
        pref = context.getSharedPreferences(prefx, PRIVATE_MODE);
        editor = pref.edit();

        isLoggedIn = false;
        userId = "";
        userEmail = "";
        userFirstName = "";
        userLastName = "";

        editor.putBoolean("isLoggedIn", false);
        editor.putString("userId", "");
        editor.putString("userFirstName", "");
        editor.putString("userLastName", "");
        editor.putString("userEmail", "");
        editor.commit();
    }
}
