/*
 * Covers the stock screen, the stock sync through the YesStock.php backend call, and the product
 * price list. Each screen's list is read through rows(), which lays out the whole RecyclerView and
 * maps each product name to one text field. downloadMasterDataWithStock gives salesman 17, the
 * code the sync sends, and salesman 18 separate stock rows, so filtering by salesman shows in the
 * results. foodOnly and noBiscuitCategories delete category rows to empty a division, and every
 * spinner change is followed by idling the main looper so its listener runs before the list is
 * read.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavo.stub.server.BackendServer;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * J38 stock view, J39 stock sync from the backend and J41 the product and price list; then the sync's refusals.
 */
public class StockTest extends AppTest {

    @Test
    public void stockViewShowsOnlyThisSalesmansStock() {
        Main main = downloadMasterDataWithStock();
        foodOnly();
        Stock stock = openFromDrawer(main, R.id.stock, Stock.class);
        // Only salesman 17's six MARIE count toward the total; salesman 18's five MARIE and seven
        // GLUCOSE are left out, so GLUCOSE shows 0.
        assertEquals("Total Stock :6", ((TextView) stock.findViewById(R.id.total)).getText().toString());
        Map<String, String> shown = rows(stock, R.id.stock);
        assertEquals(6, shown.size());
        assertEquals("6", shown.get("MARIE 100G"));
        assertEquals("0", shown.get("GLUCOSE 200G"));
        assertEquals("0", shown.get("SALT CRACKERS 120G"));

        // A division without categories lists nothing; the list shows again for one that has them.
        Spinner division = (Spinner) stock.findViewById(R.id.type);
        // After foodOnly, position 1 is the division with no top category; selecting it gives the
        // noda toast and hides the list.
        division.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stock.getString(R.string.noda), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, stock.findViewById(R.id.fragment_list_rv).getVisibility());
        // Position 0 reloads the food list, and rows() idles the looper so the listener has run
        // before the rows are counted.
        division.setSelection(0);
        assertEquals(6, rows(stock, R.id.stock).size());
        assertEquals(View.VISIBLE, stock.findViewById(R.id.fragment_list_rv).getVisibility());
    }

    @Test
    public void stockSyncAddsTodaysIssuedStockOnceThenAnswersNoStock() {
        Main main = downloadMasterDataWithStock();
        Stock stock = openFromDrawer(main, R.id.stock, Stock.class);
        // The sync's reply arrives asynchronously, so the test waits for the stockupated toast.
        stock.findViewById(R.id.stock).performClick();
        waitUntil(() -> stock.getString(R.string.stockupated).equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.Request request = server.requests().get(server.requests().size() - 1);
        assertEquals("YesStock.php", request.file);
        // The request carries salesman 17's code and today's date as DcDate.
        assertEquals("17", request.params.get("SalesCode"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), request.params.get("DcDate"));
        // MARIE rises from 6 to 30 and GLUCOSE gets a row of 12 for salesman 17, while salesman
        // 18's MARIE row stays at 5.
        assertEquals("30", stockOf("101"));
        assertEquals("12", stockOf("104"));
        assertEquals("5", CartTest.value("SELECT stock FROM product_stock_table WHERE Product_idnew = '101' AND spcode = '18'"));
        // The total and the list refresh from the updated table without the screen being reopened.
        assertEquals("Total Stock :92", ((TextView) stock.findViewById(R.id.total)).getText().toString());
        assertEquals("30", rows(stock, R.id.stock).get("MARIE 100G"));

        // A second sync on the same day gets the nostock answer and changes nothing, so the issued
        // stock is added only once.
        stock.findViewById(R.id.stock).performClick();
        waitUntil(() -> stock.getString(R.string.nostock).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", stockOf("101"));
        assertEquals("12", stockOf("104"));
    }

    @Test
    public void stockSyncIsRefusedOfflineAndForASalesmanTheBackendDoesNotKnow() {
        Main main = downloadMasterDataWithStock();
        // Switching the logged-in code to 99 changes what the sync sends, while the rows seeded
        // for 17 stay in the table.
        preferences.edit().putString("Salesid", "99").commit();
        Stock stock = openFromDrawer(main, R.id.stock, Stock.class);
        ConnectivityManager connectivity = (ConnectivityManager) stock.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network info so it can be put back after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the sync stops at the networkcon toast and sends no YesStock.php
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        stock.findViewById(R.id.stock).performClick();
        assertEquals(stock.getString(R.string.networkcon), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests().stream().filter(request -> request.file.equals("YesStock.php")).count());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        stock.findViewById(R.id.stock).performClick();
        // The backend knows nothing for salesman 99, so the answer is noda and salesman 17's rows
        // stay untouched: MARIE at 6 and no GLUCOSE row.
        waitUntil(() -> stock.getString(R.string.noda).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("99", server.requests().get(server.requests().size() - 1).params.get("SalesCode"));
        assertEquals("6", stockOf("101"));
        assertNull(stockOf("104"));
    }

    @Test
    public void productListShowsTheChosenPriceTypesBasicRateAndNet() {
        Main main = login();
        downloadMasterData(main);
        foodOnly();
        ProductDetails details = openFromDrawer(main, R.id.product, ProductDetails.class);
        // The list's stock field holds the net price: the 10.00 basic rate becomes 11.20, that is
        // 10.00 × 1.12; the food division lists six products.
        assertEquals("10.00", rows(details, R.id.rate).get("MARIE 100G"));
        assertEquals("11.20", rows(details, R.id.stock).get("MARIE 100G"));
        assertEquals("29.50", rows(details, R.id.stock).get("SALT CRACKERS 120G"));
        assertEquals(6, rows(details, R.id.rate).size());

        Spinner dealer = (Spinner) details.findViewById(R.id.dealaer);
        // Position 1 of the dealer spinner is the WholeSale price type; its MARIE rate of 9.00
        // gives a net of 10.08, that is 9.00 × 1.12.
        dealer.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WholeSale", dealer.getSelectedItem().toString());
        assertEquals("9.00", rows(details, R.id.rate).get("MARIE 100G"));
        assertEquals("10.08", rows(details, R.id.stock).get("MARIE 100G"));

        Spinner division = (Spinner) details.findViewById(R.id.type);
        // Position 1 of the division spinner has no categories here, so the list is hidden.
        division.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, details.findViewById(R.id.fragment_list_rv).getVisibility());
        division.setSelection(0);
        assertEquals(6, rows(details, R.id.rate).size());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fragment_list_rv).getVisibility());
        // A division whose categories hold no products lists nothing as well.
        division.setSelection(1);
        // Selecting 1 first matters: setting a spinner to the position it already holds fires no
        // selection event, so switching back to 0 is what reloads the list from the trimmed
        // categories.
        noBiscuitCategories();
        division.setSelection(0);
        assertEquals(0, rows(details, R.id.rate).size());
    }

    // ---- helpers ----

    /**
     * Logs in, runs Settings' downloads and gives salesman 17 six MARIE and salesman 18 five MARIE
     * (the first row) and seven GLUCOSE.
     */
    private Main downloadMasterDataWithStock() {
        Main main = login();
        downloadMasterData(main);
        // Opens the session's database before the direct stock inserts that go through it.
        AppState.session.openDatabase();
        // The arguments are product id, stock, salesman code and a trailing 0. Salesman 18's MARIE
        // row goes in before 17's, so the salesman filter, not the row order, decides what is
        // shown.
        AppState.session.insertProductStock("101", "5", "18", "0");
        AppState.session.insertProductStock("101", "6", "17", "0");
        AppState.session.insertProductStock("102", "7", "18", "0");
        return main;
    }

    /** Drops the cigarette division's top category, as a food-only business has none. */
    private void foodOnly() {
        // Has to run before a screen loads its categories, which is why the tests call it before
        // the list is first read.
        AppState.database.getWritableDatabase().execSQL("DELETE FROM category_table WHERE level='2' AND flag_id='2'");
    }

    /** Salesman 17's local stock of a product, or null without a row. */
    private String stockOf(String product) {
        // Always filters by salesman 17, even in the test that switches Salesid to 99, so it reads
        // the seeded rows.
        return CartTest.value("SELECT stock FROM product_stock_table WHERE Product_idnew = ? AND spcode = '17'", product);
    }

    /** Empties the food division: its top category stays, its product categories go. */
    private void noBiscuitCategories() {
        // Idles first so the pending selection of position 1 is handled before the categories go,
        // which leaves the switch to position 0 to reload without them.
        shadowOf(Looper.getMainLooper()).idle();
        // Main_Catid 12 and 13 are the category ids that the download test shows as SWEET BISCUITS
        // and SALT BISCUITS.
        AppState.database.getWritableDatabase().execSQL("DELETE FROM category_table WHERE Main_Catid IN ('12','13')");
    }

    /** Product name to the text of the given view, for each row of the screen's list. */
    private Map<String, String> rows(Activity screen, int id) {
        // Lets pending adapter updates and selection callbacks finish before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.fragment_list_rv);
        // A RecyclerView creates child views only for the area it lays out, so a fixed 1080 by
        // 20000 pixel layout makes room for every row before the children are walked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // A LinkedHashMap keeps the on-screen order; two rows with the same product name would
        // keep only the later row's text.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.proname)).getText().toString(),
                    ((TextView) row.findViewById(id)).getText().toString());
        }
        return rows;
    }
}
