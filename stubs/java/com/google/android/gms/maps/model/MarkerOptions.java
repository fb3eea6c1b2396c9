// Stand-in for com.google.android.gms.maps.model.MarkerOptions: where a marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * The position is dropped here; the library keeps it for getPosition.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }
}
