// Stand-in for Google Play services' GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface GeoDataApi {
    PendingResult<PlaceBuffer> addPlace(GoogleApiClient client, AddPlaceRequest request);
}
