// Stand-in backend helper: approximate prayer start times from the sun's position (standard solar declination and equation-of-time formulas),
// used by mosque/places to tell which prayer a time belongs to.
package stubs.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;

final class Sun {
    // per calc method index, as the app's PrayTime (0 Karachi, 1 Jafari, 2 ISNA, 3 MWL, 4 Umm al-Qura, 5 Egypt, 6 Tehran):
    // fajr angle, isha angle (negative = minutes after maghrib), maghrib angle (0 = sunset)
    private static final double[][] METHODS = {{18, 18, 0}, {16, 14, 4}, {15, 15, 0}, {18, 17, 0}, {18.5, -90, 0},
            {19.5, 17.5, 0}, {17.7, 14, 4.5}};
    private static final String[] KEYS = {"fajr", "zuhar", "zuhar", "asr", "maghrib", "isha"};

    private Sun() {
    }

    // fajr, sunrise, dhuhr, asr, maghrib, isha in local hours
    static double[] starts(LocalDate date, double lat, double lng, double tz, int method) {
        double[] m = METHODS[method >= 0 && method < METHODS.length ? method : 2];
        double d = date.toEpochDay() + 2440588.0 - lng / 360 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = ((280.459 + 0.98564736 * d) % 360 + 360) % 360;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double noon = fix(12 - (q / 15 - fix(ra))) + tz - lng / 15;
        double phi = Math.toRadians(lat);
        double half = arc(0.833, phi, decl);
        double sunrise = noon - half, sunset = noon + half, night = 24 - 2 * half;
        double fajr = limit(noon - arc(m[0], phi, decl), sunrise, m[0] / 60 * night, -1);
        double asr = noon + arc(-Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))))), phi, decl);
        double maghrib = m[2] > 0 ? limit(noon + arc(m[2], phi, decl), sunset, m[2] / 60 * night, 1) : sunset;
        double isha = m[1] < 0 ? maghrib - m[1] / 60 : limit(noon + arc(m[1], phi, decl), sunset, m[1] / 60 * night, 1);
        return new double[]{fajr, sunrise, noon, asr, maghrib, isha};
    }

    // the prayer key whose start is within 20 minutes of the time, else the latest started one
    static String prayerAt(LocalDateTime local, double lat, double lng, double tz, int method) {
        double[] s = starts(local.toLocalDate(), lat, lng, tz, method);
        double h = local.toLocalTime().toSecondOfDay() / 3600.0;
        int pick = -1;
        for (int i = 0; i < s.length; i++) {
            if (i != 1 && Math.abs(s[i] - h) <= 1 / 3.0 && (pick < 0 || Math.abs(s[i] - h) < Math.abs(s[pick] - h))) pick = i;
        }
        if (pick < 0) {
            for (int i = 0; i < s.length; i++) {
                if (s[i] <= h) pick = i;
            }
        }
        return KEYS[Math.max(pick, 0)];
    }

    // hours between noon and the sun reaching the given depression angle (degrees)
    private static double arc(double angle, double phi, double decl) {
        double a = Math.toRadians(angle);
        return Math.toDegrees(Math.acos((-Math.sin(a) - Math.sin(decl) * Math.sin(phi)) / (Math.cos(decl) * Math.cos(phi)))) / 15;
    }

    // high latitudes: twilight lasts at most the portion of the night, before (-1) or after (1) the base time
    private static double limit(double time, double base, double portion, int direction) {
        return Double.isNaN(time) || direction * (time - base) > portion ? base + direction * portion : time;
    }

    private static double fix(double h) {
        return (h % 24 + 24) % 24;
    }
}
