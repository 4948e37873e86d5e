// Stand-in for Google Play services' Place.
package com.google.android.gms.location.places;

public interface Place {
    int TYPE_MOSQUE = 62;

    String getId();
}
