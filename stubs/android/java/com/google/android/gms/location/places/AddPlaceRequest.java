// Stand-in for Google Play services' AddPlaceRequest; the stand-in Places API keeps no place data.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AddPlaceRequest {
    public AddPlaceRequest(String name, LatLng latLng, String address, List<Integer> placeTypes,
                           String phoneNumber, Uri uri) {
    }
}
