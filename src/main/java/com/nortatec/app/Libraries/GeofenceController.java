/*
 * Keeps one controller that registers LocationManager proximity alerts around every stored mosque,
 * each of which fires a broadcast to ASServiceListener. reAddGeofences first clears the previous
 * alerts, then adds new ones only when auto-silent is on and fine location is granted. Alerts are
 * told apart only by their PendingIntent request codes, 0 to n-1, which removeAllGeofences walks
 * through to cancel them.
 */
package com.nortatec.app.Libraries;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.nortatec.app.R;
import com.nortatec.app.Services.ASServiceListener;

public class GeofenceController {

    private static GeofenceController instance;
    private Context context;
    private LocationManager locationManager;

    /**
     * The instance is created on first use with MyApplication's context, so this must not be
     * called before the application's onCreate has run.
     */
    public static GeofenceController getInstance() {
        if (instance == null) {
            instance = new GeofenceController();
            instance.init(MyApplication.getAppContext());
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    // one proximity alert, request code 0..n-1, around each stored nearby and favourite mosque
    public void reAddGeofences() {
        // Clearing comes first, so turning auto-silent off or losing the permission still removes
        // the old alerts before the early return.
        removeAllGeofences();
        if (!Settings.isAutoSilent || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The user's adjustment index picks the radius in metres from the auto_adjustment_range
        // array, so index 2 selects its third entry.
        float radius = Float.parseFloat(context.getResources()
                .getStringArray(R.array.auto_adjustment_range)[Settings.autoSilentAdjustment]);
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        // UNION drops duplicate coordinate pairs, so a mosque that is both nearby and a favourite
        // gets only one alert.
        Cursor res = db.rawQuery("SELECT lat, lng FROM nearby_mosques UNION SELECT lat, lng FROM favorite_mosques", null);
        int i = 0;
        while (res.moveToNext()) {
            // An expiration of -1 keeps the alert until it is removed. FLAG_UPDATE_CURRENT reuses
            // a request code's PendingIntent if one still exists.
            locationManager.addProximityAlert(res.getDouble(0), res.getDouble(1), radius, -1,
                    PendingIntent.getBroadcast(context, i++, new Intent(context, ASServiceListener.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
        res.close();
        db.close();
    }

    public void removeAllGeofences() {
        PendingIntent pendingIntent;
        // Walks request codes from 0 and stops at the first one with no existing PendingIntent. It
        // relies on the codes being contiguous, as reAddGeofences assigns them.
        for (int i = 0; (pendingIntent = PendingIntent.getBroadcast(context, i, new Intent(context,
                ASServiceListener.class), PendingIntent.FLAG_NO_CREATE)) != null; i++) {
            locationManager.removeProximityAlert(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
