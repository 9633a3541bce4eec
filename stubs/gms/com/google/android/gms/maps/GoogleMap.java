// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (play-services-maps), which needs
// Google's services app and map renderer. It keeps what the map holds as rows of text (one per marker, one
// per polyline) and tells its SupportMapFragment when they change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<String> rows = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onChange;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        // A missing position is written as "-" here, whereas the real addMarker throws
        // IllegalArgumentException when no position is set.
        rows.add("Marker " + options.getTitle() + " at " + text(options.getPosition()));
        onChange.run();
        return new Marker();
    }

    /**
     * Returns nothing here, while the real addPolyline returns the Polyline it added.
     */
    public void addPolyline(PolylineOptions options) {
        StringBuilder row = new StringBuilder("Polyline");
        for (LatLng point : options.getPoints()) {
            row.append(" ").append(text(point));
        }
        rows.add(row.toString());
        onChange.run();
    }

    public void clear() {
        rows.clear();
        onChange.run();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private static String text(LatLng point) {
        return point == null ? "-" : point.latitude + "," + point.longitude;
    }
}
