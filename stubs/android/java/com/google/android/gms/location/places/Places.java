// Stand-in for Google Play services' Places: addPlace answers on the main looper with one Place that has a new id.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Collections;
import java.util.UUID;

public final class Places {
    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<PlaceBuffer> addPlace(GoogleApiClient client, AddPlaceRequest request) {
            // The request is ignored and every call succeeds with a new random id, whereas Play
            // services sends the place to Google and can fail.
            final String id = UUID.randomUUID().toString();
            final Place place = new Place() {
                @Override
                public String getId() {
                    return id;
                }
            };
            return new PendingResult<PlaceBuffer>() {
                @Override
                public void setResultCallback(final ResultCallback<? super PlaceBuffer> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new PlaceBuffer(Collections.singletonList(place)));
                        }
                    });
                }
            };
        }
    };

    private Places() {
    }
}
