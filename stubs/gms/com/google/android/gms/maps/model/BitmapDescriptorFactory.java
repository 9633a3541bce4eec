// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (play-services-maps), whose map needs Google's services app and map renderer.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        // Works before any map exists, unlike the real factory, which throws until the maps API
        // has been initialized.
        return new BitmapDescriptor(hue);
    }
}
