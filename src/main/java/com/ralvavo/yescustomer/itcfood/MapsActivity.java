/*
 * Shows the sales code's customers as map markers and lets the user narrow them to one beat.
 * onCreate opens the shared AppState session, reads the sales code from preferences, fills an
 * autocomplete field with every beat name and asks for the map. When the map arrives, onMapReady
 * draws according to the mode field, which starts at "1" and shows every shop of the sales code
 * with red markers. Picking a beat stores its name, sets mode "2" and calls onMapReady again with
 * the map already held, which clears the old markers and draws that beat's shops in violet. The
 * floating buttons open the search field and rebuild the shop list.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    Context context;
    private GoogleMap googleMap;
    FloatingActionButton fab,catFab,sortFab,searchFab;
    /**
     * Scratch values overwritten by each customer row while markers are built; after a draw they
     * hold the last row read, not a selection.
     */
    String latLngText = "0,0", latitude = "0", longitude = "0";
    private Animation fabOpenAnim, fabCloseAnim, rotateForwardAnim, rotateBackwardAnim;
    String salesCode;
    ArrayList<String> itemList = new ArrayList<>();
    boolean hasBeat = false;
    ArrayList<LatLng> latLngList;
    String lastCode = "0", shopName;
    ArrayList<LatLng> latLngs = new ArrayList<>();
    ArrayList<String> shopNames = new ArrayList<>();
    /**
     * mode is read only by onMapReady: "1" draws all shops, "2" draws selectedBeat, which is set
     * only by a pick in the search field.
     */
    String selectedBeat,mode ="1";
    /**
     * Stays false until the first draw, so the first onMapReady call, made while googleMap is
     * still unassigned, skips clearing.
     */
    boolean loaded =false;
    AutoCompleteTextView searchCustomer;
    Double latDouble = 0.00, lngDouble = 0.00;

    /**
     * Draws violet markers for the customers of the named beat. The name is first resolved to a
     * beat id; with no matching beat, beatId stays "" and the customer query runs with that. Each
     * row whose coordinates are both non-blank adds one LatLng and its shop name at the same index
     * in latLngs and shopNames, and the markers are then built from those two lists. Both lists
     * are replaced at the start, so points from an earlier draw are not carried over.
     */
    private void showBeatShops(String beat) {
        loaded = true;
        latLngs = new ArrayList<>();
        shopNames = new ArrayList<>();
        String beatId="";
        Cursor cursor = AppState.session.queryBeatByName(beat);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            // Only the first matching beat row is used.
            beatId = cursor.getString(cursor.getColumnIndex("beat_id"));
        }
        cursor.close();
        Cursor customerCursor = AppState.session.queryCustomersByBeat(beatId);
        if (customerCursor.moveToFirst() && customerCursor != null) {
            customerCursor.moveToFirst();
            do {
                latitude = customerCursor.getString(customerCursor.getColumnIndex("latitude"));
                longitude = customerCursor.getString(customerCursor.getColumnIndex("longitude"));
                shopName = customerCursor.getString(customerCursor.getColumnIndex("shop_name"));
                // A customer with a blank coordinate gets no marker.
                if (latitude.trim().length() == 0 || longitude.trim().length() == 0) {
                    // Inside a do-while, continue jumps to the moveToNext condition, so a skipped
                    // row still advances the cursor and the loop does not stall on it.
                    continue;
                }
                // The two strings are joined and split again on the comma, so latitude "12.97" and
                // longitude "77.59" split into "12.97" and "77.59" and parse to those doubles; a
                // value that is not a number throws NumberFormatException.
                latLngText = latitude + "," + longitude;
                String[] latlong = latLngText.split(",");
                double latitude = Double.parseDouble(latlong[0]);
                double longitude = Double.parseDouble(latlong[1]);
                LatLng latLng = new LatLng(latitude, longitude);
                latLngs.add(latLng);
                shopNames.add(shopName);
            } while (customerCursor.moveToNext());
        }
        customerCursor.close();
        // One MarkerOptions is reused: each pass overwrites position, title and icon before
        // addMarker, which builds a marker from the values set at that moment. Hue 270 gives
        // violet. The map shows one info window at a time, so the window left open is the last
        // marker's.
        MarkerOptions markerOptions = new MarkerOptions();
        for (int i = 0; i < latLngs.size(); i++) {
            markerOptions.position(latLngs.get(i));
            markerOptions.title(shopNames.get(i));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270));
            googleMap.addMarker(markerOptions).showInfoWindow();
        }
    }

    /**
     * Rebuilds shopList with one ProductItem per customer of the sales code. It runs one beat
     * lookup per customer row, and the beat name is "" when the id has no match.
     */
    private void loadShops() {
        AppState.session.openDatabase();
        latLngList = new ArrayList<>();
        shopList = new ArrayList<>();
        String beatId;
        Cursor cursor = AppState.session.queryCustomersBySpcode(salesCode, 0);
        if (cursor.moveToFirst() && cursor != null) {
            cursor.moveToFirst();
            do {
                // The customer's beat column holds a beat id; it is looked up to get the beat
                // name.
                beatId =cursor.getString(cursor.getColumnIndexOrThrow("beat"));
                Cursor beatCursor = AppState.session.queryBeatById(beatId);
                String beat = "";
                if(beatCursor!=null && beatCursor.moveToFirst()){
                    beatCursor.moveToFirst();
                    beat =beatCursor.getString(beatCursor.getColumnIndex("beat_name"));
                }
                beatCursor.close();
                // Each ProductItem takes the shop name, the customer name and the beat name found
                // above, in that order.
                ProductItem shop = new ProductItem(cursor.getString(cursor.getColumnIndex("shop_name")), cursor.getString(cursor.getColumnIndex("customer_name")),beat);
                shopList.add(shop);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public List<ProductItem> shopList;
    /**
     * Main button: toggles the menu, hides the search field and stops its animation, then rebuilds
     * shopList from the database.
     */
    FloatingActionButton.OnClickListener fabListener = new FloatingActionButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFabs();
            searchCustomer.setVisibility(View.GONE);
            searchCustomer.clearAnimation();
            loadShops();
        }
    };
    /**
     * Shows the search field; its suggestion list of beat names was filled in onCreate.
     */
    FloatingActionButton.OnClickListener filterListener = new FloatingActionButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchCustomer.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {
        // The first call comes from getMapAsync with loaded false; later calls come from the beat
        // picker with the same map, and clearing drops the markers of the previous mode before the
        // new ones are drawn.
        if (loaded) {
            googleMap.clear();
        }
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // mode "1" shows all shops of the sales code, "2" the shops of the selected beat
        if (mode.equals("1")) {
            showAllShops();
        } else if (mode.equals("2")) {
            showBeatShops(selectedBeat);
        }
    }

    /**
     * Draws red markers (hue 0) for every customer of the sales code, with the same
     * blank-coordinate skip and index pairing of latLngs and shopNames as showBeatShops.
     */
    public void showAllShops() {
        loaded = true ;
        latLngList = new ArrayList<>();
        latLngs = new ArrayList<>();
        shopNames = new ArrayList<>();
        Cursor customerCursor = AppState.session.queryCustomersBySpcodeAll(salesCode);
        if (customerCursor.moveToFirst()) {
            do {
                shopName = customerCursor.getString(customerCursor.getColumnIndexOrThrow("shop_name"));
                String latitu = customerCursor.getString(customerCursor.getColumnIndexOrThrow("latitude"));
                String longi = customerCursor.getString(customerCursor.getColumnIndexOrThrow("longitude"));
                // A customer with a blank coordinate gets no marker.
                if (latitu.trim().length() == 0 || longi.trim().length() == 0) {
                    continue;
                }
                // The strings are parsed first, then latLngText is rebuilt from Double.toString,
                // so "12.5" and "77.25" give "12.5,77.25" and parse back to the same values.
                latDouble = Double.valueOf(latitu);
                lngDouble = Double.valueOf(longi);
                latLngText = latDouble + "," + lngDouble;
                String[] latlong = latLngText.split(",");
                double latitude = Double.parseDouble(latlong[0]);
                double longitude = Double.parseDouble(latlong[1]);
                LatLng latLng = new LatLng(latitude, longitude);
                latLngs.add(latLng);
                shopNames.add(shopName);
            } while (customerCursor.moveToNext());
        }
        customerCursor.close();
        MarkerOptions markerOptions = new MarkerOptions();
        for (int i = 0; i < latLngs.size(); i++) {
            markerOptions.position(latLngs.get(i));
            markerOptions.title(shopNames.get(i));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
            googleMap.addMarker(markerOptions).showInfoWindow();
        }
    }

    /**
     * Whether the floating menu is open; toggleFabs flips it on each call.
     */
    private Boolean menuOpen = false;

    /**
     * When open, the main button rotates back, the search button plays its closing animation, and
     * both it and the sort button stop taking clicks. When closed, the main button rotates forward
     * and the search button opens and becomes clickable. fabOpen ends true only on the opening
     * branch, so menuOpen alternates.
     */
    public void toggleFabs() {
        boolean fabOpen = false;
        FloatingActionButton fabClose;
        if (menuOpen) {
            fab.startAnimation(rotateBackwardAnim);
            searchFab.startAnimation(fabCloseAnim);
            sortFab.setClickable(false);
            fabClose = searchFab;
        } else {
            fab.startAnimation(rotateForwardAnim);
            searchFab.startAnimation(fabOpenAnim);
            fabClose = searchFab;
            fabOpen = true;
        }

        fabClose.setClickable(fabOpen);
        menuOpen = fabOpen;
    }

    @Override
    public void onBackPressed() {
        // Starts Main and finishes, so this map is not on the back stack behind Main.
        Intent intent = new Intent(context, Main.class);
        context.startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        context = this;
        // The session, helper and preferences live in AppState, shared with other screens, so this
        // replaces whatever they held with ones bound to this activity.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        salesCode = AppState.preferences.getString("MSalesCode", "");
        fab = (FloatingActionButton) findViewById(R.id.fab);
        catFab = (FloatingActionButton) findViewById(R.id.catfloatbtn);
        sortFab = (FloatingActionButton) findViewById(R.id.floatsort);
        searchFab = (FloatingActionButton) findViewById(R.id.floatserach);
        fabOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        searchCustomer = (AutoCompleteTextView) findViewById(R.id.searchcustomer);
        fab.setOnClickListener(fabListener);
        searchFab.setOnClickListener(filterListener);
        // Every beat name becomes a suggestion for the search field.
        List<String> beats = new ArrayList<>();
        Cursor c = AppState.session.queryAllBeats();
        if (c!=null && c.moveToFirst()) {
            c.moveToFirst();
            do {
                beats.add(c.getString(c.getColumnIndex("beat_name")));
            } while (c.moveToNext());
        }
        c.close();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.product_search, R.id.productName, beats);
        searchCustomer.setAdapter(adapter);
        // Suggestions appear after one typed character.
        searchCustomer.setThreshold(1);
        searchCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked name, switches to beat mode and redraws on the map already
                // held; googleMap must already be set, since onMapReady clears and draws on it.
                selectedBeat = adapter.getItem(position);
                mode = "2";
                onMapReady(googleMap);
            }
        });
        // Starts in all-shops mode; getMapAsync calls onMapReady once the map is ready.
        mode = "1";
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }


}
