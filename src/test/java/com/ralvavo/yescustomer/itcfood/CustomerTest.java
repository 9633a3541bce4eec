/*
 * Covers Main's customer list and the customer jobs, end to end through the real screens.
 * customers logs in and downloads master data, optionally writes balances through
 * AppState.session, and then returns to Main. Tests read the list through cards and card, each of
 * which first lays the list out so every card is a child. They act through taps, forms and
 * dialogs, then check three places: customer_table through column, collectiont_table through
 * collection, and the rows and requests the backend server recorded. Server-side effects are
 * awaited with waitUntil.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Main's customer list and the customer jobs: add, edit, deactivate, collection. */
public class CustomerTest extends AppTest {

    @Test
    public void listSearchAndBeatFilter() {
        Main main = customers();
        // The unfiltered list shows all four downloaded customers, each as code, shop and beat.
        assertEquals(List.of("C501 Sri Stores / MG Road", "C502 Lakshmi Traders / MG Road",
                "C503 Metro Mart / Indiranagar", "C504 Green Grocers / Indiranagar"), cards(main));

        main.findViewById(R.id.floatserach).performClick();
        SearchView search = (SearchView) main.findViewById(R.id.searchcustomer);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The lowercase query still finds "Metro Mart", so the search ignores case.
        search.setQuery("metro", false);
        assertEquals(List.of("C503 Metro Mart / Indiranagar"), cards(main));

        main.findViewById(R.id.floatsort).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView beats = (RecyclerView) filter.findViewById(R.id.myitem);
        // Laying the beat list out makes its rows children, so they can be matched by text.
        layOut(beats);
        for (int i = 0; i < beats.getChildCount(); i++) {
            if (text(beats.getChildAt(i), R.id.textView1).equals("Indiranagar")) {
                beats.getChildAt(i).findViewById(R.id.checkBox1).performClick();
            }
        }
        filter.findViewById(R.id.save).performClick();
        // Saving the dialog with Indiranagar checked limits the list to that beat's two customers.
        assertEquals(List.of("C503 Metro Mart / Indiranagar", "C504 Green Grocers / Indiranagar"), cards(main));
    }

    @Test
    public void beatFilterKeepsChoicesWhileScrolling() {
        Main main = customers();
        // Twenty extra beats make the 150-pixel filter list too long to show at once. Scrolling
        // 5000 pixels down and back recycles the row views.
        for (int i = 1; i <= 20; i++) {
            AppState.database.getWritableDatabase().execSQL("INSERT INTO beat_table VALUES ('" + (950 + i) + "', 'Area " + i + "', '1')");
        }
        RecyclerView beats = scrolledFilter(main, null);
        // The first box, checked before the scroll, must still be checked after its view was
        // rebound.
        assertTrue(((CheckBox) beats.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
        beats.getChildAt(1).findViewById(R.id.checkBox1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // With a second box also checked, all four customers are shown.
        assertEquals(4, cards(main).size());

        // Select all, then MG Road taken out.
        scrolledFilter(main, R.id.selall);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals(List.of("C503 Metro Mart / Indiranagar", "C504 Green Grocers / Indiranagar"), cards(main));
    }

    @Test
    public void addCustomer() {
        Main main = customers();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.catfloatbtn).performClick();
        AddCustomer add = next(main, AddCustomer.class);
        fill(add, "New Bakery", "5 Church Street", "9876543210", "Indiranagar", "Retail");
        // The new customer is stored locally under code E01M5 with spcode E01 and is then posted
        // to the server.
        add.findViewById(R.id.btn_prodsave).performClick();

        assertEquals("E01", column("E01M5", "spcode"));
        assertEquals("New Bakery", column("E01M5", "shop_name"));
        waitUntil(() -> serverCustomer("E01M5") != null);
        Map<String, String> posted = serverCustomer("E01M5");
        assertEquals("New Bakery", posted.get("customer_name"));
        assertEquals("901", posted.get("beat_id"));
        assertEquals("E01", posted.get("sp_code"));
        // The post goes to AddCustNew.php with operation add.
        assertTrue(server.requests().stream().anyMatch(request -> request.file.equals("AddCustNew.php")
                && "add".equals(request.params.get("operation"))));
        waitUntil(() -> "Customer Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the app returns to Main, which lists the new card.
        assertTrue(cards(next(add, Main.class)).contains("E01M5 New Bakery / Indiranagar"));
    }

    @Test
    public void editCustomerWithLocationAndPhoto() {
        // Location and storage are granted up front, so neither the location button nor the
        // gallery pick stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Main main = customers();
        card(main, "C502").findViewById(R.id.background).performClick();
        // Built through ActivityController rather than next, so the test can later drive the
        // screen through pause, stop and destroy.
        ActivityController<EditCustomer> editing = Robolectric.buildActivity(EditCustomer.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EditCustomer edit = editing.get();
        // The edit form opens with the customer's stored GST number.
        assertEquals("29ABCDE1234F1Z5", ((EditText) edit.findViewById(R.id.gst)).getText().toString());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9352);
        location.setLongitude(77.6245);
        location.setTime(System.currentTimeMillis());
        // The simulated GPS fix is the position the location button takes.
        shadowOf((LocationManager) edit.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "80 Feet Road, Koramangala");
        address.setLocality("Bengaluru");
        address.setPostalCode("560034");
        // The helper's geocoder is read from its field so its shadow can answer with one address.
        // The button then writes the postal code 560034 into input_productdesc.
        Geocoder geocoder = ReflectionHelpers.getField(edit.locationHelper, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        edit.findViewById(R.id.btngetloc).performClick();
        assertEquals("560034", ((EditText) edit.findViewById(R.id.input_productdesc)).getText().toString());

        // A gallery pick that brings back no image leaves the photo as it was.
        edit.findViewById(R.id.choosepic).performClick();
        // Item 1 picks from the gallery. A result with null data must leave the photo unchanged.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        edit.findViewById(R.id.choosepic).performClick();
        // Item 0 uses the camera. The 80 × 60 bitmap returned in the "data" extra becomes the
        // stored image file checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));

        // A customer type is chosen before saving, since the form requires one.
        select(edit, R.id.dealaer, "Retail");
        edit.findViewById(R.id.btn_prodsave).performClick();

        // The stored position matches the simulated fix, and the address is the geocoded address
        // line.
        assertEquals("12.9352", column("C502", "latitude"));
        assertEquals("77.6245", column("C502", "longitude"));
        assertEquals("80 Feet Road, Koramangala", column("C502", "address"));
        assertEquals("29ABCDE1234F1Z5", column("C502", "tin_no"));
        assertTrue(new File(column("C502", "image")).isFile());
        waitUntil(() -> "12.9352".equals(serverCustomer("C502").get("latitude")));
        assertEquals("77.6245", serverCustomer("C502").get("longitude"));
        // The edit posts to YesAddCustomerF.php with the customer code as CCode.
        assertTrue(server.requests().stream().anyMatch(request -> request.file.equals("YesAddCustomerF.php")
                && "C502".equals(request.params.get("CCode"))));
        waitUntil(() -> "Customer Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        main = next(edit, Main.class);
        assertTrue(cards(main).contains("C502 Lakshmi Traders / MG Road"));
        // The closed screen listens for the location no more.
        LocationManager locationManager = (LocationManager) edit.getSystemService(Context.LOCATION_SERVICE);
        // Destroying the screen must remove its GPS listener.
        editing.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // A save without a new fix keeps the stored position.
        card(main, "C503").findViewById(R.id.background).performClick();
        EditCustomer again = next(main, EditCustomer.class);
        select(again, R.id.dealaer, "Retail");
        again.findViewById(R.id.btn_prodsave).performClick();
        // C503's downloaded position is saved unchanged when no new fix arrives.
        assertEquals("12.9784|77.6408", column("C503", "latitude") + "|" + column("C503", "longitude"));
        waitUntil(() -> "12.9784".equals(serverCustomer("C503").get("latitude")));
    }

    @Test
    public void editReportsAPostThatFails() {
        Main main = customers();
        card(main, "C504").findViewById(R.id.background).performClick();
        EditCustomer edit = next(main, EditCustomer.class);
        select(edit, R.id.dealaer, "Retail");
        // With the server stopped, the save's post fails. The screen reports the failure and still
        // returns to Main.
        server.stop();
        edit.findViewById(R.id.btn_prodsave).performClick();
        waitUntil(() -> "Customer Not Updated".equals(ShadowToast.getTextOfLatestToast()));
        next(edit, Main.class);
    }

    @Test
    public void deactivateCustomerUnlessItHasABalance() {
        // C503 owes 120.0, so it cannot be deactivated and its status stays 1.
        Main main = customers("C503", "-120.0");
        action(main, "C503", R.id.deactive);
        assertEquals("Customer Have Balance", ShadowToast.getTextOfLatestToast());
        assertEquals("1", column("C503", "status"));

        action(main, "C501", R.id.deactive);
        // A customer without a balance is only deactivated after the confirmation's positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast runs the text and the code together: "Customer  DeActiveC501".
        assertEquals("Customer  DeActiveC501", ShadowToast.getTextOfLatestToast());
        assertEquals("0", column("C501", "status"));
        // A deactivated customer drops out of Main's list, so card finds nothing.
        assertNull(card(main, "C501"));
        waitUntil(() -> "0".equals(serverCustomer("C501").get("status")));
        // On the server, C503's status stays 1.
        assertEquals("1", serverCustomer("C503").get("status"));
    }

    @Test
    public void recordCollection() {
        Main main = customers("C503", "-150.0");
        action(main, "C503", R.id.collection);
        Dialog pay = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) pay.findViewById(R.id.amountgiven);
        // With no amount typed, save answers with the givenamt message.
        pay.findViewById(R.id.save).performClick();
        assertEquals(main.getString(R.string.givenamt), ShadowToast.getTextOfLatestToast());
        amount.setText("200");
        pay.findViewById(R.id.save).performClick();
        // 200 is more than the 150.0 owed, so it is refused with the entamt message.
        assertEquals(main.getString(R.string.entamt), ShadowToast.getTextOfLatestToast());
        amount.setText("100");
        pay.findViewById(R.id.save).performClick();

        assertEquals(main.getString(R.string.savedsuccess), ShadowToast.getTextOfLatestToast());
        // Paying 100 against -150.0 leaves -150.0 + 100.0 = -50.0 in the customer row.
        assertEquals("-50.0", column("C503", "balance_amount"));
        // One collection row records the previous balance, the amount paid, the new balance,
        // spcode E01 and remark bill.
        assertEquals("-150.0|100.0|-50.0|E01|bill", collection("C503"));
        assertEquals("Bal : -50.0", text(card(main, "C503"), R.id.bal));
    }

    @Test
    public void formChecksAnswerEmptyOrWrongFields() {
        Main main = customers();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.catfloatbtn).performClick();
        AddCustomer add = next(main, AddCustomer.class);
        View save = add.findViewById(R.id.btn_prodsave);

        // Each save stops at the first failing check, so the fields are filled in order to reach
        // the next check.
        save.performClick();
        assertEquals("Enter Shop Name", ((EditText) add.findViewById(R.id.shopname)).getError().toString());
        // The address "ab" is refused even though it is not empty.
        fill(add, "Abcd", "ab", "", "Choose Area", "Customer Type");
        save.performClick();
        assertEquals("Enter Address", ((EditText) add.findViewById(R.id.addr1)).getError().toString());
        // An 8-digit mobile number is refused.
        fill(add, "Abcd", "5 Church Street", "98765432", "Choose Area", "Customer Type");
        save.performClick();
        assertEquals("Enter Mobile No", ((EditText) add.findViewById(R.id.mobile)).getError().toString());
        fill(add, "Abcd", "5 Church Street", "987654321", "Choose Area", "Customer Type");
        save.performClick();
        assertEquals("Select Customer type", ShadowToast.getTextOfLatestToast());
        fill(add, "Abcd", "5 Church Street", "987654321", "Choose Area", "WholeSale");
        // Marking the dealer as registered makes the GST field required. "29ABCDE" is refused, and
        // "29ABCDE1" passes on to the area check.
        add.findViewById(R.id.radioregister).performClick();
        ((EditText) add.findViewById(R.id.gst)).setText("29ABCDE");
        save.performClick();
        assertEquals("Enter Gst Value", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.gst)).setText("29ABCDE1");
        save.performClick();
        assertEquals(add.getString(R.string.area), ShadowToast.getTextOfLatestToast());

        // No check passed all the way, so the four downloaded customers remain and nothing was
        // posted.
        assertEquals(4, count("customer_table"));
        assertFalse(server.requests().stream().anyMatch(request -> request.file.equals("AddCustNew.php")));
    }

    @Test
    public void collectionBalanceComputations() {
        Main main = customers("C503", "-150.75");
        action(main, "C503", R.id.collection);
        Dialog pay = ShadowDialog.getLatestDialog();
        // A decimal point typed first is no amount yet.
        ((EditText) pay.findViewById(R.id.amountgiven)).setText(".");
        // A lone "." is not parsed as an amount: the balance label stays empty, and saving asks
        // for an amount.
        assertEquals("", ((TextView) pay.findViewById(R.id.balamount)).getText().toString());
        pay.findViewById(R.id.save).performClick();
        assertEquals(main.getString(R.string.givenamt), ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.amountgiven)).setText("100.1");
        // -150.75 + 100.1 = -50.65 is shown live as the amount is typed.
        assertEquals(main.getString(R.string.rps) + " -50.65", ((TextView) pay.findViewById(R.id.balamount)).getText().toString());
        ((EditText) pay.findViewById(R.id.amountgiven)).setText("150.75");
        pay.findViewById(R.id.save).performClick();
        // Paying the whole 150.75 brings the stored balance to 0.0.
        assertEquals("0.0", column("C503", "balance_amount"));

        action(main, "C503", R.id.collection);
        // With no balance left, collection is refused, so only the one collection row exists.
        assertEquals("Customer Not Have Balance", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("collectiont_table"));
    }

    /** Logs in, runs Settings' downloads, optionally gives customers a balance, and goes back to Main. */
    private Main customers(String... codesAndBalances) {
        Settings settings = downloadMasterData(login());
        // The session's database is opened before the balances are written.
        AppState.session.openDatabase();
        // The arguments are taken as code and balance pairs. An odd count fails when it reaches
        // the missing balance.
        for (int i = 0; i < codesAndBalances.length; i += 2) {
            AppState.session.updateCustomerBalance(codesAndBalances[i], codesAndBalances[i + 1]);
        }
        settings.onBackPressed();
        return next(settings, Main.class);
    }

    /** The cards Main's list shows: "code shop / beat". */
    private List<String> cards(Main main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myitem);
        // The 4000-pixel layout is tall enough that every card is a child and can be read.
        layOut(list);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Each entry joins the code, the shop name and the beat name as "code shop / beat".
            cards.add(text(card, R.id.edit) + " " + text(card, R.id.cusName) + " / " + text(card, R.id.areaname));
        }
        return cards;
    }

    /**
     * Returns the card whose code view shows the code, or null if none does. The deactivation test
     * relies on that null.
     */
    private View card(Main main, String code) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myitem);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.edit).equals(code)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a card's code and picks an item of the action dialog. */
    private void action(Main main, String code, int item) {
        // Tapping a card's code view opens the dialog holding the actions.
        card(main, code).findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * The owner name is always "Owner". The beat and type spinners are set through select.
     */
    private void fill(Activity form, String shop, String address, String mobile, String beat, String type) {
        ((EditText) form.findViewById(R.id.shopname)).setText(shop);
        ((EditText) form.findViewById(R.id.name)).setText("Owner");
        ((EditText) form.findViewById(R.id.addr1)).setText(address);
        ((EditText) form.findViewById(R.id.mobile)).setText(mobile);
        select(form, R.id.area, beat);
        select(form, R.id.dealaer, type);
    }

    @SuppressWarnings("unchecked")
    private void select(Activity form, int spinnerId, String item) {
        Spinner spinner = (Spinner) form.findViewById(spinnerId);
        // The position is found by matching the item's text in the spinner's adapter.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    /** Opens the beat filter (tapping the control if given), taps MG Road's box and scrolls the beats away and back. */
    private static RecyclerView scrolledFilter(Main main, Integer control) {
        main.findViewById(R.id.floatsort).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        if (control != null) {
            filter.findViewById(control).performClick();
        }
        RecyclerView beats = (RecyclerView) filter.findViewById(R.id.myitem);
        // Only 150 pixels tall, so just a few rows are bound before the scroll.
        beats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        beats.layout(0, 0, 1080, 150);
        beats.getChildAt(0).findViewById(R.id.checkBox1).performClick();
        beats.scrollBy(0, 5000);
        beats.scrollBy(0, -5000);
        return beats;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The exact 1080 × 4000 size gives the list a full layout even though no window holds it.
        view.layout(0, 0, 1080, 4000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String column(String code, String column) {
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM customer_table WHERE customer_code=?", new String[]{code});
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    private String collection(String code) {
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery("SELECT prev_amt, net_amountt, "
                + "balance_amount, spcode, remark FROM collectiont_table WHERE customer_id=?", new String[]{code});
        // Exactly one collection row must exist for the customer before its five columns are
        // joined.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|"
                + cursor.getString(3) + "|" + cursor.getString(4);
    }

    private Map<String, String> serverCustomer(String code) {
        // Scans the rows the server stored for customers and returns the first one with the code,
        // or null when there is none yet, which waitUntil checks rely on.
        for (Map<String, String> row : server.rows("customers")) {
            if (code.equals(row.get("customer_code"))) {
                return row;
            }
        }
        return null;
    }
}
