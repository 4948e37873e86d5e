package com.nortatec.app.Libraries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

// Prayer times from the sun's declination and the equation of time (low-precision solar formulas).
public class PrayTime {

    // Per method: fajr angle, isha angle (negative: minutes after maghrib), maghrib angle (0: at sunset).
    private static final double[][] METHODS = {
            {18, 18, 0},      // 0 Karachi
            {16, 14, 4},      // 1 Jafari
            {15, 15, 0},      // 2 ISNA
            {18, 17, 0},      // 3 Muslim World League
            {18.5, -90, 0},   // 4 Umm al-Qura
            {19.5, 17.5, 0},  // 5 Egyptian
            {17.7, 14, 4.5},  // 6 Tehran
    };
    private static final double SUNRISE_ANGLE = 0.833; // refraction plus the sun's radius

    private int calcMethod;
    private int asrJuristic;
    private int timeFormat;
    private double julianDate;
    private double latitude;

    public void setCalcMethod(int method) {
        calcMethod = method;
    }

    // 0 Shafii (shadow factor 1), 1 Hanafi (shadow factor 2)
    public void setAsrJuristic(int juristic) {
        asrJuristic = juristic;
    }

    // 0: 24-hour "HH:mm" (default); 2: 12-hour "h:mm" without suffix
    public void setTimeFormat(int format) {
        timeFormat = format;
    }

    // Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha, with the user's offsets applied.
    public ArrayList<String> getPrayerTimes(Calendar date, double lat, double lng, double tz) {
        latitude = lat;
        julianDate = julianDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - lng / 360;
        double[] method = METHODS[calcMethod];

        // local solar hours, refined from first guesses
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < 2; i++) {
            t = new double[]{
                    angleTime(method[0], t[0], -1, false),
                    angleTime(SUNRISE_ANGLE, t[1], -1, true),
                    12 - sun(t[2])[1],
                    angleTime(-asrAltitude(t[3]), t[3], 1, true),
                    angleTime(SUNRISE_ANGLE, t[4], 1, true),
                    method[2] > 0 ? angleTime(method[2], t[5], 1, false) : t[4],
                    method[1] > 0 ? angleTime(method[1], t[6], 1, false) : t[6]};
        }

        // High latitudes: twilight lasts at most angle/60 of the night.
        double night = 24 - (t[4] - t[1]);
        t[0] = limit(t[0], t[1], method[0] / 60 * night, -1);
        t[5] = method[2] > 0 ? limit(t[5], t[4], method[2] / 60 * night, 1) : t[4];
        t[6] = method[1] > 0 ? limit(t[6], t[4], method[1] / 60 * night, 1) : t[5] - method[1] / 60;

        int[] offsets = UserSession.context == null ? new int[7] : Settings.getAdjustNamazTime();
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < t.length; i++) {
            times.add(format(t[i] + tz - lng / 15 + offsets[i] / 60.0));
        }
        return times;
    }

    public ArrayList<String> getTimeNames(Calendar date) {
        String dhuhr = date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "Jumma" : "Dhuhr";
        return new ArrayList<>(Arrays.asList("Fajr", "Sunrise", dhuhr, "Asr", "Maghrib", "Isha"));
    }

    // Declination (radians) and equation of time (hours) at local solar hour t.
    private double[] sun(double t) {
        double d = julianDate + t / 24 - 2451545.0;
        double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * d);
        double meanLongitude = 280.459 + 0.98564736 * d;
        double eclipticLongitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
        double obliquity = Math.toRadians(23.439 - 0.00000036 * d);
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(eclipticLongitude), Math.cos(eclipticLongitude)));
        double eqt = (meanLongitude - rightAscension) / 15;
        eqt -= 24 * Math.round(eqt / 24);
        return new double[]{Math.asin(Math.sin(obliquity) * Math.sin(eclipticLongitude)), eqt};
    }

    // Time the sun is the given degrees below the horizon, before (-1) or after (1) noon; NaN if never, unless clamped.
    private double angleTime(double depression, double t, int direction, boolean clamp) {
        double[] sun = sun(t);
        double phi = Math.toRadians(latitude);
        double cosH = (-Math.sin(Math.toRadians(depression)) - Math.sin(phi) * Math.sin(sun[0])) / (Math.cos(phi) * Math.cos(sun[0]));
        if (clamp) {
            cosH = Math.max(-1, Math.min(1, cosH));
        }
        return 12 - sun[1] + direction * Math.toDegrees(Math.acos(cosH)) / 15;
    }

    // Sun altitude (degrees) when a shadow is its object's length times the factor plus the noon shadow.
    private double asrAltitude(double t) {
        double noonShadow = Math.tan(Math.abs(Math.toRadians(latitude) - sun(t)[0]));
        return Math.toDegrees(Math.atan(1 / (1 + asrJuristic + noonShadow)));
    }

    private static double limit(double time, double base, double portion, int direction) {
        if (Double.isNaN(time) || direction * (time - base) > portion) {
            return base + direction * portion;
        }
        return time;
    }

    private String format(double hours) {
        int minutes = (int) Math.round(hours * 60);
        minutes = (minutes % 1440 + 1440) % 1440;
        int h = minutes / 60, m = minutes % 60;
        if (timeFormat == 2) {
            return String.format(Locale.US, "%d:%02d", h % 12 == 0 ? 12 : h % 12, m);
        }
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    private static double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double century = Math.floor(year / 100.0);
        double gregorian = 2 - century + Math.floor(century / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorian - 1524.5;
    }
}
