/*
 * Drives the map and route screens from the drawer and reads what their map fragment draws as rows
 * of text, one row per marker or polyline. Shops come from the master data downloaded after login.
 * One test blanks a longitude to drop a marker, swaps AppState.session for a DataAccess subclass
 * that records every beat cursor, and then narrows the map with the search box. The route tests
 * either point DirectionsUrl at the test server before opening RoutesActivity, or open it with no
 * master data to reach the two-shop rule.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The map of shops and the route through them, shown by the maps stand-in as rows of text. */
public class MapTest extends AppTest {

    @Test
    public void mapShowsAllShopsThenOneBeat() {
        Main main = main();
        // A shop without a longitude gets no marker.
        AppState.database.getWritableDatabase().execSQL("UPDATE customer_table SET longitude='' WHERE customer_code='C503'");
        MapsActivity maps = openFromDrawer(main, R.id.customer, MapsActivity.class);
        assertEquals(List.of("Marker Sri Stores at 12.9716,77.5946", "Marker Lakshmi Traders at 12.971,77.607",
                "Marker Green Grocers at 12.9719,77.6412"), rows(maps));

        // The main button lists the shops with their beats and closes each beat lookup.
        List<Cursor> beatLookups = new ArrayList<>();
        // The subclass returns the real cursor but keeps a reference to each one, so the test can
        // check afterwards that the screen closed them all. It has to be installed after the map
        // opens and before the button is pressed.
        AppState.session = new DataAccess(maps) {
            @Override
            public Cursor queryBeatById(String beatId) {
                Cursor cursor = super.queryBeatById(beatId);
                beatLookups.add(cursor);
                return cursor;
            }
        };
        maps.findViewById(R.id.fab).performClick();
        // Four shops and four lookups means one beat query per shop, C503 included even though it
        // has no longitude.
        assertEquals(4, maps.shopList.size());
        assertEquals(4, beatLookups.size());
        assertTrue(beatLookups.stream().allMatch(Cursor::isClosed));

        maps.findViewById(R.id.floatserach).performClick();
        AutoCompleteTextView search = (AutoCompleteTextView) maps.findViewById(R.id.searchcustomer);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("Indi");
        // The suggestions fill in asynchronously, so the test waits for the single match before
        // picking position 0.
        waitUntil(() -> search.getAdapter().getCount() == 1);
        AdapterView.OnItemClickListener pick = search.getOnItemClickListener();
        // Passing null parent and view with position 0 picks the only suggestion, and the map then
        // shows that one shop's marker alone.
        pick.onItemClick(null, null, 0, 0);
        assertEquals(List.of("Marker Green Grocers at 12.9719,77.6412"), rows(maps));
    }

    @Test
    public void routeThroughTheShops() {
        // This is set before the screen opens so that the directions request goes to the test
        // server.
        preferences.edit().putString("DirectionsUrl", server.getDirectionsUrl()).commit();
        RoutesActivity routes = openFromDrawer(main(), R.id.maproute, RoutesActivity.class);
        // The four markers come first, so a fifth row means the polyline has arrived.
        waitUntil(() -> rows(routes).size() > 4);
        // One polyline through the shops in list order (each straight step ends where the next begins).
        assertEquals(List.of("Marker Sri Stores at 12.9716,77.5946", "Marker Lakshmi Traders at 12.971,77.607",
                "Marker Metro Mart at 12.9784,77.6408", "Marker Green Grocers at 12.9719,77.6412",
                "Polyline 12.9716,77.5946 12.971,77.607 12.971,77.607 12.9784,77.6408 12.9784,77.6408 12.9719,77.6412"),
                rows(routes));
    }

    @Test
    public void routeNeedsTwoShops() {
        // Logging in alone downloads no master data, so no shop has coordinates and the screen
        // draws nothing but the toast.
        RoutesActivity routes = openFromDrawer(login(), R.id.maproute, RoutesActivity.class);
        assertEquals("A route needs two or more shops with coordinates", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(routes).size());
    }

    /** Logs in and runs Settings' downloads, then goes back to Main. */
    private Main main() {
        Settings settings = downloadMasterData(login());
        settings.onBackPressed();
        return next(settings, Main.class);
    }

    /** The rows of text the map fragment's view shows. */
    private List<String> rows(FragmentActivity screen) {
        List<String> rows = new ArrayList<>();
        // The fragment's view holds one ViewGroup whose children are TextViews, one per drawn
        // marker or polyline, in drawing order.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}
