// Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (play-services-maps),
// whose map needs Google's services app and map renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
