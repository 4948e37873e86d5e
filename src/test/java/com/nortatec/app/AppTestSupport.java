package com.nortatec.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.nortatec.app.Libraries.Server;
import com.nortatec.app.Libraries.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/** Shared set-up for the app's tests: the backend stand-in, a device location and a main looper that is run. */
public final class AppTestSupport {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    private static AsyncHttpClient online;
    private static ProxySelector direct;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in (once per JVM) and puts the device at the given place, providers on. */
    public static void device(double latitude, double longitude) {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            Shadows.shadowOf(lm).setProviderEnabled(provider, true);
            Shadows.shadowOf(lm).setLastKnownLocation(provider, location);
        }
    }

    /** Opens a screen as Robolectric's setup() does (created, started, resumed); tidy() destroys it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    /** Until online() or tidy(), the app's loopj and Volley requests go to a closed port and fail with no response,
     *  as with no network. */
    public static void offline() {
        online = Server.client;
        Server.client = new AsyncHttpClient();
        Server.client.setProxy("127.0.0.1", 9);
        Server.client.setMaxRetriesAndTimeout(0, 0);
        direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
    }

    /** Undoes offline(). */
    public static void online() {
        if (online != null) {
            Server.client = online;
            online = null;
            ProxySelector.setDefault(direct);
        }
    }

    /** After each test: destroys the screens it opened (their timers stop in onStop), drops the network requests
     *  still in flight, and gives a timer task that was already running the time to end within this test. */
    public static void tidy() {
        for (ActivityController<?> controller : OPEN) {
            controller.close();
        }
        OPEN.clear();
        online();
        VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper, its clock going on with real time (network answers arrive on it), until the
     *  condition holds; false after 20 s. */
    public static boolean waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.holds();
    }

    /** Lets queued and briefly delayed main-looper work run for about 1.5 s (a few network round trips). */
    public static void settle() {
        final long until = System.currentTimeMillis() + 1500;
        waitFor(new Condition() {
            public boolean holds() {
                return System.currentTimeMillis() > until;
            }
        });
    }
}
