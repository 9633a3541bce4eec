// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps),
// whose map needs Google's services app and map renderer. A marker icon; here only its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
