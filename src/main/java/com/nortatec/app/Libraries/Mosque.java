package com.nortatec.app.Libraries;

import com.google.android.gms.maps.model.LatLng;

public class Mosque {

    public String id;
    public String name;
    public String address;
    public double distance;
    public String prayerTime = "";
    public LatLng position;
    public String googleMosqueID;

    // From the favourites list, or from a notification (id then holds the notice id).
    public Mosque(String id, String name, String address, double latitude, double longitude, String googleMosqueID) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.position = new LatLng(latitude, longitude);
        this.googleMosqueID = googleMosqueID;
    }

    // From the nearby list; distance is already in the unit shown.
    public Mosque(String name, String address, String prayerTime, double distance, double latitude, double longitude, String googleMosqueID) {
        this.name = name;
        this.address = address;
        this.prayerTime = prayerTime == null ? "" : prayerTime;
        this.distance = distance;
        this.position = new LatLng(latitude, longitude);
        this.googleMosqueID = googleMosqueID;
    }
}
