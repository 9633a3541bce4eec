// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (play-services-maps), whose map
// needs Google's services app and map renderer. The text map has no controls; the setting is only kept.
package com.google.android.gms.maps;

public class UiSettings {
    boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
