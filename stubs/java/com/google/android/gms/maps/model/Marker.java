// Stand-in for com.google.android.gms.maps.model.Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
}
