// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (play-services-maps), whose map
// needs Google's services app and map renderer. The text map already shows each marker's title, so its
// info window adds nothing.
package com.google.android.gms.maps.model;

public final class Marker {

    public void showInfoWindow() {
    }
}
