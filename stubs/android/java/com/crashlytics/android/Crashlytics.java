// Stand-in for Crashlytics (crash reporting, not served): every call is a no-op and accepts null.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setString(String key, String value) {
    }
}
