/*
 * Drives the products screen's cart through the real activities under Robolectric. Each test first
 * builds a ready Main with readyMain, which logs in, downloads master data and syncs stock. It
 * then opens customer C501 with openCustomer and taps product cards and cart lines through
 * addProduct and editLine. Results are read from the screen labels and straight from cart_table
 * through cartLine, so the shown figures and the stored line amounts and taxes are checked
 * together. After each tap the main looper is idled, so posted work such as toasts and list
 * refreshes has run before anything is asserted.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvavo.stub.server.BackendServer;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * The cart on MainActivity: Billing/Order and division switches, adding products, changing and
 * removing lines, clearing, and the taxes and totals the cart shows.
 */
@Config(qualifiers = "h2000dp")
public class CartTest extends AppTest {

    @Before
    public void bothDivisionsAndBluetoothOn() {
        // A business with both divisions: Main shows the division switch.
        preferences.edit().putString("Mcategory", "3").commit();
        // The shadow adapter reports Bluetooth as enabled for the whole test, whichever screen
        // asks for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Each switch writes its own preferences. Toggling both twice brings the app back to Billing
     * and division 1, as the last assertion shows.
     */
    @Test
    public void switchBillingAndDivision() {
        Main main = login();
        // Idling runs posted work before the toolbar's menu items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.myNewSwitch).isVisible());
        // The first toggle moves from Billing to Order booking and sets EDITBILL to No.
        menuSwitch(main, R.id.myswitch).performClick();
        assertEquals("Order Booking", ShadowToast.getTextOfLatestToast());
        assertEquals("Order|No", preferences.getString("ABILLING", "") + "|" + preferences.getString("EDITBILL", ""));
        // The division switch moves MNcategory from 1 to 2.
        menuSwitch(main, R.id.myNewSwitch).performClick();
        assertEquals("2", preferences.getString("MNcategory", ""));
        menuSwitch(main, R.id.myswitch).performClick();
        menuSwitch(main, R.id.myNewSwitch).performClick();
        assertEquals("Billing|1", preferences.getString("ABILLING", "") + "|" + preferences.getString("MNcategory", ""));
    }

    @Test
    public void addProducts() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        // Product 102 is refused for lack of stock in Billing mode.
        product(screen, "102").performClick();
        assertEquals("No Stock ", ShadowToast.getTextOfLatestToast());
        addProduct(screen, "101", "3");
        assertEquals("Added to Cart", ShadowToast.getTextOfLatestToast());
        addProduct(screen, "104", "2");
        // The stored lines imply 10.0 a unit with 6% CGST and 6% SGST for 101 (3 × 10.0 = 30.0,
        // and 6% of that is 1.8). For 104 they imply 25.0 a unit with 9% each (2 × 25.0 = 50.0,
        // and 9% of that is 4.5).
        assertEquals("30.0|1.8|1.8|3", cartLine("101"));
        assertEquals("50.0|4.5|4.5|2", cartLine("104"));
        // The counter counts cart lines, not units: 5 units in 2 lines read "2".
        assertEquals("2", MainActivity.counterView.getText().toString());
        // A product whose tax codes have no rows takes no rates from the product tapped before it.
        AppState.database.getWritableDatabase().execSQL("DELETE FROM tax_table WHERE tax_code IN ('2','3')");
        addProduct(screen, "101", "3");
        assertEquals("30.0|0.0|0.0|3", cartLine("101"));
    }

    @Test
    public void addProductInACommaLocale() {
        // The previous default is kept so the finally block can put it back. The default locale is
        // process-wide, so leaving German set would change every later test.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity screen = openCustomer(this, readyMain(this), "C501");
            addProduct(screen, "101", "5");
            // Under the German locale the decimal separator is a comma. The stored line must still
            // read 5 × 10.0 = 50.0 with 3.0 taxes, written with dots.
            assertEquals("50.0|3.0|3.0|5", cartLine("101"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void changeAndRemoveLine() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        // Tapping the bottom bar opens the cart panel, whose list R.id.checkout holds one row per
        // line.
        screen.findViewById(R.id.bottomtouch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editLine(screen, "101", "6");
        assertEquals("Updated to Cart", ShadowToast.getTextOfLatestToast());
        // With quantity 6, the 101 line is taxed again from its rates: 6 × 10.0 = 60.0, and 6% of
        // that is 3.6.
        assertEquals("60.0|3.6|3.6|6", cartLine("101"));
        row(screen.findViewById(R.id.checkout), R.id.prodid, "104").performClick();
        // Cancel in the quantity dialog raises a confirmation. Only its positive button removes
        // the line.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("cart_table"));
        assertEquals("1", MainActivity.counterView.getText().toString());
    }

    @Test
    public void clearCart() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        // The screen goes to the background and back without the location permission.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        screen.findViewById(R.id.clear).performClick();
        assertEquals(0, count("cart_table"));
        // The sub total prints one decimal and the total prints two, so the cleared amounts read
        // 0.0 and 0.00.
        assertEquals("Sub Total : " + screen.getString(R.string.rps) + " 0.0", label(screen, R.id.subtotal));
        assertEquals("Total : " + screen.getString(R.string.rps) + " 0.00", label(screen, R.id.totalamt));
        assertEquals("0", MainActivity.counterView.getText().toString());
    }

    @Test
    public void lineWithoutStockOrProductRow() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        // Deleting the stock row after both lines are already in the cart makes the edit path meet
        // a line with no stock.
        AppState.database.getWritableDatabase().execSQL("DELETE FROM product_stock_table WHERE Product_idnew='104'");
        screen.findViewById(R.id.bottomtouch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 104 has no stock row: no stock whether it is tapped first or after a line that has stock.
        editLine(screen, "104", "1");
        assertEquals("No Stock", ShadowToast.getTextOfLatestToast());
        // Tapping 101 first checks that 101's stock is not carried over to the next line edited.
        row(screen.findViewById(R.id.checkout), R.id.prodid, "101").performClick();
        editLine(screen, "104", "1");
        assertEquals("No Stock", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves 104's line as it was, at quantity 2.
        assertEquals("50.0|4.5|4.5|2", cartLine("104"));
        // Order booking: 104's product row is gone too, and the line takes none of 101's taxes.
        screen.onBackPressed();
        Main main = next(screen, Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Order booking skips the stock check, so the missing stock row no longer blocks the edit.
        menuSwitch(main, R.id.myswitch).performClick();
        screen = openCustomer(this, main, "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        AppState.database.getWritableDatabase().execSQL("DELETE FROM product WHERE PID=104");
        screen.findViewById(R.id.bottomtouch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(screen.findViewById(R.id.checkout), R.id.prodid, "101").performClick();
        editLine(screen, "104", "3");
        // 3 × 25.0 = 75.0 with zero taxes. The line takes neither 101's rates nor any rates from
        // the deleted product row.
        assertEquals("75.0|0.0|0.0|3", cartLine("104"));
    }

    @Test
    public void locationPermissionAnswerReachesTheLocationHelper() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer for request code 1001 is delivered directly, as the system would deliver it
        // after a grant.
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // A granted answer must leave at least one location listener registered with the shadow
        // LocationManager.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().size() > 0);
    }

    @Test
    public void quantityChecks() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "");
        // An empty quantity is refused before any stock check.
        assertEquals("Enter Value", ShadowToast.getTextOfLatestToast());
        addProduct(screen, "101", "25");
        // 25 units are refused and 24 are accepted below, so 101's stock allows 24 but not 25.
        assertTrue(ShadowToast.showedToast("No Stock"));
        assertEquals(0, count("cart_table"));
        addProduct(screen, "101", "24");
        screen.findViewById(R.id.bottomtouch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editLine(screen, "101", "25");
        assertEquals("No Stock", ShadowToast.getTextOfLatestToast());
        // The refused edit keeps the 24-unit line: 24 × 10.0 = 240.0, with 6% taxes of 14.4 each.
        assertEquals("240.0|14.4|14.4|24", cartLine("101"));
        // Order booking takes products without stock.
        screen.onBackPressed();
        Main main = next(screen, Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        menuSwitch(main, R.id.myswitch).performClick();
        screen = openCustomer(this, main, "C501");
        addProduct(screen, "102", "30");
        // 102, refused in Billing mode, is accepted here: 30 × 20.0 = 600.0, with 6% taxes of
        // 36.0.
        assertEquals("600.0|36.0|36.0|30", cartLine("102"));
    }

    @Test
    public void cartTaxesAndTotals() throws IOException {
        // Tax 1, every product's additional cess, gets a flat 0.50 a unit.
        restartBackend(this, "B1\t1\tNIL\t0\t0\t1", "B1\t1\tNIL\t0\t0.50\t1");
        Main main = readyMain(this);
        // Totals are checked in Order booking, switched on before the customer is opened.
        menuSwitch(main, R.id.myswitch).performClick();
        MainActivity screen = openCustomer(this, main, "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        String rupee = screen.getString(R.string.rps) + " ";
        // Traced: the sub total is 30.0 + 50.0 = 80.0 and CGST is 1.8 + 4.5 = 6.3, the same as
        // SGST. The cess is 0.50 × 5 units = 2.5, and the total is 80.0 + 6.3 + 6.3 + 2.5 = 95.10.
        assertEquals("Sub Total : " + rupee + "80.0", label(screen, R.id.subtotal));
        assertEquals(" CGST  : " + rupee + "6.3", label(screen, R.id.cgst));
        assertEquals(" SGST  : " + rupee + "6.3", label(screen, R.id.sgst));
        assertEquals("Addl CESS : " + rupee + "2.5", label(screen, R.id.excess));
        assertEquals("Total : " + rupee + "95.10", label(screen, R.id.totalamt));
        assertEquals("Qty : 5", label(screen, R.id.qtyy));
        // A changed line is taxed again from its rates; the additional cess does not build up.
        screen.findViewById(R.id.bottomtouch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editLine(screen, "101", "4");
        // The same quantity is saved twice. The cess must come to 0.50 × (4 + 2) = 3.0, not grow
        // with each save. The total is 90.0 + 6.9 + 6.9 + 3.0 = 106.80.
        editLine(screen, "101", "4");
        assertEquals("40.0|2.4|2.4|4", cartLine("101"));
        assertEquals("Addl CESS : " + rupee + "3.0", label(screen, R.id.excess));
        assertEquals("Total : " + rupee + "106.80", label(screen, R.id.totalamt));
    }

    /** Restarts the backend stand-in with one line of its data replaced. */
    static void restartBackend(AppTest test, String line, String replacement) throws IOException {
        // The running server is stopped first. The new one reads a temp copy, so the shared data
        // file is never changed. If the line is not found, replace leaves the data as it was.
        test.server.stop();
        Path data = Files.createTempFile("backend-data", ".tsv");
        Files.write(data, new String(Files.readAllBytes(BackendServer.DATA_FILE), StandardCharsets.UTF_8)
                .replace(line, replacement).getBytes(StandardCharsets.UTF_8));
        test.server = BackendServer.start(0, data);
        // The app takes the server address from the Path preference, so the preference must point
        // at the new server.
        test.preferences.edit().putString("Path", test.server.getPath()).commit();
    }

    /**
     * Logs in, runs Settings' downloads (then taps the given Settings controls) and the Stock
     * screen's sync, and leaves Main's division switch as it shows (Food).
     */
    static Main readyMain(AppTest test, int... settingsControls) {
        Settings settings = test.downloadMasterData(test.login());
        // The given Settings controls are tapped only after the downloads have run.
        for (int control : settingsControls) {
            settings.findViewById(control).performClick();
        }
        settings.onBackPressed();
        Stock stock = test.openFromDrawer(test.next(settings, Main.class), R.id.stock, Stock.class);
        stock.findViewById(R.id.stock).performClick();
        // The sync does not finish when the tap returns. The test blocks until four stock rows
        // exist, so later stock checks see them.
        test.waitUntil(() -> test.count("product_stock_table") == 4);
        stock.onBackPressed();
        Main main = test.next(stock, Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Switch menuSwitch(Main main, int item) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Both toolbar items hold their Switch under actionbar_service_toggle inside the item's
        // action view.
        return (Switch) toolbar.getMenu().findItem(item).getActionView().findViewById(R.id.actionbar_service_toggle);
    }

    /** Taps the customer's card on Main and opens the products screen it starts. */
    static MainActivity openCustomer(AppTest test, Main main, String code) {
        // Customer cards show their code as "Code : C501", and the tap target is the card's
        // lintouch view.
        row(main.findViewById(R.id.myitem), R.id.cusid, "Code : " + code).findViewById(R.id.lintouch).performClick();
        MainActivity screen = test.next(main, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static View product(MainActivity screen, String productId) {
        // Product cards are found in fragment_list_rv by the text of their prodid view.
        return row(screen.findViewById(R.id.fragment_list_rv), R.id.prodid, productId);
    }

    /** Taps the product card, types the quantity and saves the dialog. */
    static void addProduct(MainActivity screen, String productId, String quantity) {
        product(screen, productId).performClick();
        saveQuantity(quantity);
    }

    /** The shown row of a list whose text view holds the text. */
    static View row(View list, int textId, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // Only rows the RecyclerView currently holds as children are searched. A row scrolled out
        // of view never matches, and a miss fails the test.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView label = (TextView) recycler.getChildAt(i).findViewById(textId);
            if (label != null && label.getText().toString().equals(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** Taps the cart line, types the quantity and saves the dialog. */
    static void editLine(MainActivity screen, String productId, String quantity) {
        row(screen.findViewById(R.id.checkout), R.id.prodid, productId).performClick();
        saveQuantity(quantity);
    }

    private static void saveQuantity(String quantity) {
        // The dialog the tap opened is the latest one shown. Idling after the save lets its toast
        // and list refresh run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialquan)).setText(quantity);
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A label of the cart panel or of the bar below it (product cards use some of the same ids). */
    static String label(MainActivity screen, int id) {
        // The cart panel is searched first because product cards reuse some of its ids. Only if
        // the id is missing there is the bottom bar used.
        View label = screen.findViewById(R.id.itemshow).findViewById(id);
        return ((TextView) (label != null ? label : screen.findViewById(R.id.bottomtouch).findViewById(id))).getText().toString();
    }

    /** A cart line as amount|CGST|SGST|quantity. */
    static String cartLine(String productId) {
        // SQLite's || joins the four columns into the one string the tests compare.
        return value("SELECT Total_rateenew||'|'||product_cgst||'|'||product_sgst||'|'||prd_quantitynew FROM cart_table WHERE Product_idnew=?", productId);
    }

    /** The first column of the first row the query gives, or null. */
    static String value(String sql, String... args) {
        // The cursor is closed in finally even if reading fails. A query with no rows returns
        // null.
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
