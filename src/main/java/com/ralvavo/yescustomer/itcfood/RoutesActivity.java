/*
 * Draws a route through the salesman's shops on a map. onCreate loads the shops that have
 * coordinates into two parallel lists and asks for the map. onMapReady places a marker per shop,
 * builds a directions request from the same lists and starts RouteTask. RouteTask fetches the
 * response off the main thread, and its onPostExecute parses it with RouteParser and draws one
 * polyline per route. googleMap is set in onMapReady before the task starts, so onPostExecute
 * always has a map to draw on.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Route through the shops of the sales code stored under "MSalesCode" that have coordinates, in
 * list order: the first shop is the origin, the last the destination and the rest waypoints. The
 * directions service's base URL is the "DirectionsUrl" preference.
 */
public class RoutesActivity extends FragmentActivity implements OnMapReadyCallback {
    Context context;
    private GoogleMap googleMap;
    /**
     * latLngs and shopNames are filled together, so index i in both lists refers to the same shop.
     */
    ArrayList<LatLng> latLngs = new ArrayList<>();
    ArrayList<String> shopNames = new ArrayList<>();

    private class RouteTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Only the connect step has a timeout; no read timeout is set here.
                con.setConnectTimeout(15000);
                StringBuffer buffer = new StringBuffer();
                // Any status other than 200 leaves the buffer empty, so an empty string is
                // returned.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream body = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(body));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without newlines, which JSON parsing does not need.
                        buffer.append(line);
                    }
                    body.close();
                }
                return buffer.toString();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            // Reached only after an exception, so onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts empty, so a failed parse still reaches the "No route found" toast and nothing
            // is drawn.
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            try {
                routes = new RouteParser().parseRoutes(new JSONObject(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (routes.isEmpty()) {
                Toast.makeText(context, "No route found", Toast.LENGTH_SHORT).show();
            }
            for (List<HashMap<String, String>> path : routes) {
                PolylineOptions polylineOptions = new PolylineOptions();
                for (HashMap<String, String> point : path) {
                    // Each point map must hold numeric "lat" and "lon" strings. A missing or
                    // non-numeric value throws here, outside the try.
                    polylineOptions.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lon"))));
                }
                googleMap.addPolyline(polylineOptions);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);
        context = this;
        // Opens a new DataAccess and stores it as the shared session, replacing whatever another
        // screen had set.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        Cursor cursor = AppState.session.queryCustomersBySpcodeAll(AppState.preferences.getString("MSalesCode", ""));
        if (cursor.moveToFirst()) {
            do {
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
                // Rows with a null or blank coordinate are skipped whole, so no shop name is added
                // without its point.
                if (latitude != null && longitude != null && latitude.trim().length() > 0 && longitude.trim().length() > 0) {
                    // A non-numeric coordinate throws NumberFormatException here.
                    latLngs.add(new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim())));
                    shopNames.add(cursor.getString(cursor.getColumnIndexOrThrow("shop_name")));
                }
            } while (cursor.moveToNext());
        }
        // Closed once all rows are read; the lists keep the values that are needed.
        cursor.close();
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Markers are placed even when there are too few shops for a route.
        for (int i = 0; i < latLngs.size(); i++) {
            googleMap.addMarker(new MarkerOptions().position(latLngs.get(i)).title(shopNames.get(i)));
        }
        if (latLngs.size() < 2) {
            Toast.makeText(context, "A route needs two or more shops with coordinates", Toast.LENGTH_LONG).show();
            return;
        }
        String url = AppState.preferences.getString("DirectionsUrl", "https://maps.googleapis.com/maps/api/directions/json")
                + "?origin=" + point(0) + "&destination=" + point(latLngs.size() - 1);
        // The waypoints are joined by "|", sent encoded as %7C.
        String waypoints = "";
        // With four shops, the origin is index 0, the destination is index 3 and the waypoints are
        // "lat1,lon1%7Clat2,lon2". With two shops the loop does not run.
        for (int i = 1; i < latLngs.size() - 1; i++) {
            waypoints += (i > 1 ? "%7C" : "") + point(i);
        }
        // An empty waypoints string leaves the parameter out of the URL.
        if (waypoints.length() > 0) {
            url += "&waypoints=" + waypoints;
        }
        new RouteTask().execute(url);
    }

    private String point(int i) {
        // Coordinates use Double's default text form, e.g. "12.97,77.59", which does not depend on
        // the locale.
        return latLngs.get(i).latitude + "," + latLngs.get(i).longitude;
    }
}
