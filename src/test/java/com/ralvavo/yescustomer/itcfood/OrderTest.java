/*
 * Books, edits, deletes, prints and syncs orders through the real screens, then checks the
 * database rows, preferences and test-server requests they leave behind. Most tests begin with
 * start(), which sets Mcategory to "3", logs in and downloads master data. book() then switches
 * Main to order booking, opens a customer, adds one product and confirms. The helpers walk the
 * view tree by id and text to find cards, and value() reads single results straight from
 * AppState.database. The main looper is idled after screen changes so that lists and dialogs are
 * built before they are read.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralvavo.stub.server.BackendServer;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

/** Order booking: book, edit, delete, PDF, today's list and sync (jobs J23-J28). */
public class OrderTest extends AppTest {

    @Test
    public void bookOrder() {
        Main main = start();
        // A negative balance is set first so that the last check can show booking leaves it
        // untouched.
        AppState.session.updateCustomerBalance("C501", "-15.0");
        // Switching to order booking is what makes the pay button read Order.
        switchOf(main, R.id.myswitch).performClick();
        MainActivity booking = openCustomer(main, "C501");
        assertEquals("Order", ((TextView) booking.findViewById(R.id.pay)).getText().toString());
        addProduct(booking, "MARIE 100G", "3");
        addProduct(booking, "GLUCOSE 200G", "2");
        confirm(booking);

        // Net 70.0 is 3 x 10.0 plus 2 x 20.0. With 6% CGST and 6% SGST the total is 70 x 1.12 =
        // 78.4. par_charge holds the quantity 3 + 2 = 5, and flag 1 marks the order as not yet
        // synced.
        assertEquals("FBE011|C501|70.0|78.4|5|1", value("SELECT due_date||'|'||customer_id||'|'||net_amountt||'|'"
                + "||Total_rateenew||'|'||par_charge||'|'||updatedflagnew FROM order_bill_table"));
        // Each line carries its own taxed total: 30 x 1.12 = 33.6 and 40 x 1.12 = 44.8, which add
        // up to the bill's 78.4.
        assertEquals("101x3=33.6 102x2=44.8", value("SELECT group_concat(Product_idnew||'x'||prd_quantitynew||'='"
                + "||Total_rateenew, ' ') FROM order_booking_table WHERE product_status='FBE011' AND bill_nonew='1'"));
        // One order moves both order counters to 1, and saving empties the cart.
        assertEquals(1, preferences.getInt("Orderno", 0));
        assertEquals(1, preferences.getInt("Ord", 0));
        assertEquals(0, count("cart_table"));
        // Booking an order leaves what the customer owes.
        assertEquals("-15.0", value("SELECT balance_amount FROM customer_table WHERE customer_code='C501'"));
    }

    @Test
    public void editOrder() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        // Edit copies the order's line back into the cart and stores the order number in EDITBILL,
        // so the next save rewrites that order.
        row(report, "FBE011").findViewById(R.id.editsaorder).performClick();
        assertEquals(1, count("cart_table"));
        assertEquals("FBE011", preferences.getString("EDITBILL", ""));
        MainActivity screen = next(report, MainActivity.class);
        // The looper is idled so the cart list is bound before the card is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        cardOf(find(screen.findViewById(R.id.checkout), R.id.productname, "MARIE 100G")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialquan)).setText("5");
        dialog.findViewById(R.id.save).performClick();
        confirm(screen);

        // Only one bill and one line remain, so the edit replaced the order rather than adding
        // one. The new line is 5 x 10.0 = 50.0, and adding 12% gives 56.0.
        assertEquals(1, count("order_bill_table"));
        // The line adds only its taxes (no additional cess), not the stored cess tax code per unit.
        assertEquals("FBE011|50.0|56.0|5", value("SELECT due_date||'|'||net_amountt||'|'||Total_rateenew||'|'||par_charge FROM order_bill_table"));
        assertEquals(1, count("order_booking_table"));
        assertEquals("5|50.0|56.0", value("SELECT prd_quantitynew||'|'||(product_ratenew*prd_quantitynew)||'|'||Total_rateenew FROM order_booking_table"));
        // The edited line keeps its taxes: the customer's price type is handed on by name.
        assertEquals("3.0|3.0", value("SELECT product_cgst||'|'||product_sgst FROM order_booking_table"));
    }

    @Test
    public void deleteOrder() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        // The delete button asks first. The positive button confirms, and idling lets the list
        // refresh before it is counted.
        row(report, "FBE011").findViewById(R.id.testingincrease).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("order_bill_table"));
        assertEquals(0, count("order_booking_table"));
        assertEquals(0, listed(report));
    }

    @Test
    public void orderPdf() throws Exception {
        Main main = start();
        // SGST at 2.5% where CGST stays at 6%, so the PDF's SGST cell shows which one it prints.
        AppState.database.getWritableDatabase().execSQL("UPDATE tax_table SET tax_value='2.5' WHERE tax_code='3'");
        main = book(main, "C501", "MARIE 100G", "3");
        OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        row(report, "FBE011").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After granting, the permission result for request code 111 is delivered by hand, and
        // that is what writes the PDF.
        report.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The file is written under Documents in external storage and named after the order
        // number.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/FBE011.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("FBE011") && text.contains("MARIE 100G"));
        assertTrue(text, text.contains("CGST : 1.8") && text.contains("SGST : 0.75"));
    }

    @Test
    public void todaysOrders() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        View row = row(report, "FBE011");
        assertEquals("Sri Stores", ((TextView) row.findViewById(R.id.txtdue)).getText().toString());
        // 33.6 is the taxed total of 3 MARIE at 10.0.
        assertEquals("33.6", ((TextView) row.findViewById(R.id.txtT_amount)).getText().toString());
        // The division spinner (Mcategory "3"): the food order is not a cigarette order.
        ((Spinner) report.findViewById(R.id.spiReports)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting index 2 takes the count from 1 to 0.
        assertEquals(0, listed(report));

        // Booked yesterday: no longer in the list.
        AppState.database.getWritableDatabase().execSQL("UPDATE order_bill_table SET updated_date_fieldnew="
                + "date(updated_date_fieldnew,'-1 day')");
        // The screen is reopened so it reloads with the shifted date, which shows the list only
        // holds today's orders.
        report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listed(report));
    }

    @Test
    public void todaysOrdersInACommaLocale() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma, yet the VAT cell must still read
        // 3.6, the 1.8 CGST plus 1.8 SGST on 30.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
            assertEquals("3.6", ((TextView) row(report, "FBE011").findViewById(R.id.txtVat)).getText().toString());
        } finally {
            // The locale is restored in finally so a failed assertion does not leave the comma
            // locale for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void syncOrders() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        OrderBillReport report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        // Sync runs in the background, and updatedflagnew moving from 1 to 2 marks the order as
        // sent.
        report.findViewById(R.id.ordersync).performClick();
        waitUntil(() -> "2".equals(value("SELECT updatedflagnew FROM order_bill_table")));

        // The test server keeps the posted rows, so the header and the line can be checked by
        // field name.
        assertEquals("FBE011", server.rows("orders").get(0).get("InvoiceNo"));
        assertEquals("101", server.rows("order_lines").get(0).get("ProductCode"));
        report = openFromDrawer(main, R.id.orderbooking, OrderBillReport.class);
        // Once an order is synced, its edit control is hidden.
        assertEquals(View.GONE, row(report, "FBE011").findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void orderNumbersCountUpPerOrder() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        // The second order starts from the Main that the first save opened, and goes to C503.
        book(main, "C503", "GLUCOSE 200G", "2");

        // Order numbers run 1 and 2 with FBE011 and FBE012, and the lines carry the same pairing
        // in bill_nonew and product_status.
        assertEquals("1 FBE011,2 FBE012", value("SELECT group_concat(bill_nonew||' '||due_date) FROM order_bill_table"));
        assertEquals("1 FBE011,2 FBE012", value("SELECT group_concat(bill_nonew||' '||product_status) FROM order_booking_table"));
        // Only the two order counters advance. The cigarette order counter and both bill counters
        // stay at 0.
        assertEquals("2 2 0 0 0", preferences.getInt("Orderno", 0) + " " + preferences.getInt("Ord", 0) + " "
                + preferences.getInt("CigOrder", 0) + " " + preferences.getInt("Billno", 0) + " " + preferences.getInt("Bil", 0));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void secondCigaretteOrderOnTheSameScreenHasItsOwnDsft() {
        Main main = start();
        // Both switches are flipped, order booking first and then the second toggle, before the
        // customer opens.
        switchOf(main, R.id.myswitch).performClick();
        switchOf(main, R.id.myNewSwitch).performClick();
        MainActivity booking = openCustomer(main, "C501");
        // 201 carries DSFT at 2.10 a unit; 202 carries RSFT only.
        CartTest.addProduct(booking, "201", "2");
        confirm(booking);
        // Back on the same screen: Hide items, then the next order.
        booking.findViewById(R.id.tochvisible).performClick();
        CartTest.addProduct(booking, "202", "3");
        confirm(booking);

        // group_concat joins the two bills with a comma. The first bill has DSFT 2 x 2.10 = 4.2
        // and RSFT 0. The second has DSFT 0 and RSFT 2.7, which is 0.9 a unit over 3. So the
        // second order did not carry over the first one's DSFT.
        assertEquals("4.2|0,0|2.7", value("SELECT group_concat(product_dsft||'|'||product_rsft) FROM order_bill_table"));
    }

    @Test
    public void syncSendsOnlyUnsyncedOrders() {
        Main main = book(start(), "C501", "MARIE 100G", "3");
        openFromDrawer(main, R.id.orderbooking, OrderBillReport.class).findViewById(R.id.ordersync).performClick();
        waitUntil(() -> "2".equals(value("SELECT updatedflagnew FROM order_bill_table WHERE due_date='FBE011'")));
        main = book(main, "C503", "GLUCOSE 200G", "2");
        openFromDrawer(main, R.id.orderbooking, OrderBillReport.class).findViewById(R.id.ordersync).performClick();
        waitUntil(() -> "2".equals(value("SELECT updatedflagnew FROM order_bill_table WHERE due_date='FBE012'")));

        // Each match overwrites headers, so the Deatils parameter kept is the one from the last
        // Fso_header.php request, the second sync.
        String headers = null;
        for (BackendServer.Request request : server.requests()) {
            if (request.file.equals("Fso_header.php")) {
                headers = request.params.get("Deatils");
            }
        }
        // The second sync must send FBE012 alone, because FBE011 was already marked 2.
        assertTrue(headers, headers.contains("FBE012") && !headers.contains("FBE011"));
    }

    /** Switches Main to Order booking and books one product for the customer; returns the Main screen the save opens. */
    private Main book(Main main, String customer, String product, String quantity) {
        switchOf(main, R.id.myswitch).performClick();
        MainActivity booking = openCustomer(main, customer);
        addProduct(booking, product, quantity);
        return confirm(booking);
    }

    /** An order's row card in the order booking list. */
    private View row(OrderBillReport report, String orderNo) {
        // The looper is idled first so the RecyclerView has bound its rows. The walk then climbs
        // from the order number text to its card, where the card's buttons live.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(report.findViewById(R.id.billwise_view), R.id.txtorderbillNo, orderNo);
        // If the order is not listed, find returns null and this loop throws.
        while (view.getId() != R.id.cardview) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** How many orders the order booking list shows. */
    private int listed(OrderBillReport report) {
        // This counts the adapter's items, so rows that are not laid out still count.
        return ((RecyclerView) report.findViewById(R.id.billwise_view)).getAdapter().getItemCount();
    }

    /** The card a product or cart line's text sits on. */
    private View cardOf(View view) {
        while (view.getId() != R.id.cardlist_item1) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first column of the first row of a query on the app's database, or null. */
    private String value(String sql) {
        // The query goes through the app's own helper, so it reads exactly what the screens wrote.
        // The cursor is closed even when there is no row.
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery(sql, null);
        try {
            // Only the first row is read, so queries that span several rows fold them together
            // with group_concat.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Logs in for a business with both divisions (Mcategory "3"), downloads the master data and leaves Main's
     * division switch as it shows (Food).
     */
    private Main start() {
        // Mcategory is written before login so that the screens opened afterwards read it.
        preferences.edit().putString("Mcategory", "3").commit();
        Settings settings = downloadMasterData(login());
        settings.onBackPressed();
        return next(settings, Main.class);
    }

    /** Main's switch in the given menu item. */
    private View switchOf(Main main, int item) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The switch sits inside the menu item's action view, not in the toolbar's own view tree.
        return menu.findItem(item).getActionView().findViewById(R.id.actionbar_service_toggle);
    }

    /** Taps a customer's card in Main's list and opens the product screen. */
    private MainActivity openCustomer(Main main, String code) {
        ((View) find(main.findViewById(R.id.myitem), R.id.cusid, "Code : " + code).getParent()).performClick();
        // The card's text reads "Code : " plus the code, and its parent is the view that takes the
        // click.
        MainActivity screen = next(main, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps a product card and saves the quantity in its dialog. */
    private void addProduct(MainActivity screen, String product, String quantity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The product is found by its name anywhere in the window, and the click goes to the
        // enclosing card, which opens the quantity dialog.
        cardOf(find(screen.getWindow().getDecorView(), R.id.proname, product)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialquan)).setText(quantity);
        dialog.findViewById(R.id.save).performClick();
    }

    /** Pay button, then Confirm in the order dialog; returns the Main screen the save opens. */
    private Main confirm(MainActivity screen) {
        // Pay opens a dialog whose save button writes the order, and the Main screen that follows
        // is returned.
        screen.findViewById(R.id.pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        return next(screen, Main.class);
    }

    /** The view with the given id and text under root, or null. */
    private View find(View root, int id, String text) {
        // The search is depth-first and the first match wins. Both the id and the exact text must
        // match, so equal texts under other ids are passed over.
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
