/*
 * Computes the great-circle distance between two coordinates with the spherical law of cosines and
 * rounds it to three decimals.
 */
package com.nortatec.app.Libraries;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings("JavaDoc")
public class calcDistance {

    public double getDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // rounding can push the cosine slightly outside [-1, 1]
        dist = Math.max(-1.0, Math.min(1.0, dist));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees times 60 gives nautical miles, and times 1.1515 gives statute miles. "K"
        // converts to kilometres, "N" to nautical miles, and any other unit stays in miles. E.g.
        // points one degree of latitude apart give about 69.09 mi or 111.19 km.
        dist = dist * 60 * 1.1515;
        if (unit.equalsIgnoreCase("K")) dist = dist * 1.609344;
        else if (unit.equalsIgnoreCase("N")) dist = dist * 0.8684;
        // Locale.US symbols keep a dot as the decimal separator, so parseDouble accepts the
        // formatted text.
        String distance = df.format(dist);
        distance = distance.replace(",", ".");
        return Double.parseDouble(distance);
    }

    public double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
