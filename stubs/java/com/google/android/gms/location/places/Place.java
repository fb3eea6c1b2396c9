// Stand-in for com.google.android.gms.location.places.Place: a picked place, known by its
// coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
