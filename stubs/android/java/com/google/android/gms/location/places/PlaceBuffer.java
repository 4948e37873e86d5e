// Stand-in for Google Play services' PlaceBuffer: the places an addPlace call answered with.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = new ArrayList<>(places);
    }

    public Place get(int index) {
        return places.get(index);
    }

    public int getCount() {
        return places.size();
    }

    public void release() {
        places.clear();
    }
}
