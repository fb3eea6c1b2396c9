// Stand-in for com.google.android.gms.maps.CameraUpdate: a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
