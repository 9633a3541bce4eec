/*
 * Lists products with their prices for a chosen category type and price type. onCreate opens the
 * shared AppState session, reads path, sales code, branch and business id from preferences, and
 * wires two spinners. Choosing FMCG or CIG looks up the top category id into mainCatId and
 * attaches the price-type list to the dealer spinner. A price-type choice then resolves
 * priceTypeId and calls loadProducts, which walks categories, their subcategories and their
 * products, attaches each product's price and hands the list to showProducts. showProducts sets
 * the RecyclerView adapter and closes the database.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductDetails extends AppCompatActivity  {
    Context context;
    private ProgressDialog progressDialog;
    RecyclerView productList;
    GridLayoutManager layoutManager;
    String date, branch, path;
    String businessId, salesCode ;
    Calendar calendar = Calendar.getInstance();
    List<Product> products = new ArrayList<>();
    Spinner dealerSpinner,typeSpinner;
    /**
     * mainCatId starts at "3" and is replaced by each type selection; segment "1" is passed to the
     * price-type list and to the category queries.
     */
    String mainCatId = "3",segment="1",priceTypeId = "",searchText = "";
    /**
     * statusCode "2" and typeCode are passed to the category-level query; typeCode follows the
     * type spinner position.
     */
    private String statusCode ="2",typeCode="1";

    /**
     * Sets the "Send" preference to "Yes" only when at least one product was found. The list is
     * replaced and the database closed in either case.
     */
    private void showProducts(List<Product> products) {
        // This tests the field this.products, which loadProducts has just set to the same list it
        // passes in.
        if (this.products.size() >= 1) {
            SharedPreferences.Editor editor = AppState.preferences.edit();
            editor.putString("Send", "Yes");
            editor.apply();
        }
        ProductDetailsAdapter adapter = new ProductDetailsAdapter(products, context);
        productList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Closing here ends the session used by loadProducts; the next load reopens it.
        AppState.session.closeDatabase();
    }
    /**
     * Rebuilds products from three nested queries: categories for mainCatId and segment; for each
     * of those, the rows queried by its Main_Catid with "1"; and for each of those, the products
     * with status "1". When the top query is empty, the list is hidden and showProducts is not
     * called, so the previous adapter stays. Otherwise showProducts runs once after the walk, even
     * if no product was found.
     */
    public void loadProducts(){
        products = new ArrayList<>();
        // The session is closed and reopened before the first query, and again before each product
        // query and each price query.
        AppState.session.closeDatabase();
        AppState.session.openDatabase();
        Cursor cursor;
        cursor = AppState.session.queryCategoryByFlagAndStatus(mainCatId,segment);
        if (cursor!=null && cursor.getCount()>0) {
            productList.setVisibility(View.VISIBLE);
            cursor.moveToFirst();
            do{
                String catid  = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                Cursor subCategoryCursor = AppState.session.queryCategoryByFlagAndStatus(catid,"1");
                if (subCategoryCursor!=null && subCategoryCursor.getCount()>0){
                    subCategoryCursor.moveToFirst();
                    do {
                        String maincatid =subCategoryCursor.getString(subCategoryCursor.getColumnIndex
                                ("Main_Catid")) ;

                        AppState.session.closeDatabase();

                        AppState.session.openDatabase();
                        Cursor productCursor = AppState.session.queryProductsByCategoryAndStatus(maincatid,"1");
                        if (productCursor!=null && productCursor.getCount()>0){
                            productCursor.moveToFirst();
                            do{
                                String productIdNew = productCursor.getString(productCursor.getColumnIndex("PID"));
                                // Without a price row for the current priceTypeId, the product
                                // keeps basicRate "10" and empty qps and netValue.
                                String basicRate = "10";
                                String qps = "";
                                String netValue = "";
                                AppState.session.closeDatabase();
                                AppState.session.openDatabase();
                                Cursor priceCursor = AppState.session.queryPriceByTypeAndProduct(priceTypeId,productIdNew);
                                if (priceCursor!=null && priceCursor.moveToFirst()){
                                    priceCursor.moveToFirst();
                                    basicRate= priceCursor.getString(priceCursor.getColumnIndex("basic_rate"));
                                    netValue= priceCursor.getString(priceCursor.getColumnIndex("net_amountt"));
                                    // qps is the net amount minus the basic rate: basic "100" and
                                    // net "112.5" give 12.5, stored as "12.5"; a non-numeric value
                                    // throws NumberFormatException.
                                    double value = Double.parseDouble(netValue)-Double.parseDouble(basicRate);
                                    qps = String.valueOf(value);
                                }
                                priceCursor.close();
                                // The product takes its id from Product_idnew and its name from
                                // Product_namenew, followed by rate, qps and net; PID is used only
                                // for the price lookup.
                                Product product = new Product(productCursor.getString(productCursor.getColumnIndex("Product_idnew")),
                                            productCursor.getString(productCursor.getColumnIndex("Product_namenew")),
                                            basicRate,
                                            qps,
                                            netValue
                                    );
                                    products.add(product);
                            }
                            while (productCursor.moveToNext());
                            // The product cursor is closed only on the branch where it had rows.
                            productCursor.close();
                        }
                    }while (subCategoryCursor.moveToNext());
                    subCategoryCursor.close();
                }

            }while (cursor.moveToNext());
            showProducts(products);
            cursor.close();
        } else {
            productList.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // Cancels any progress dialog still showing, then opens Main; neither finish nor
        // super.onBackPressed is called here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        Intent intent = new Intent(context,Main.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetals);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        // Replaces the shared AppState session, helper and preferences with ones bound to this
        // activity.
        AppState.session = new DataAccess(this);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Today's date as yyyy-MM-dd.
        date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        dealerSpinner = (Spinner) findViewById(R.id.dealaer);
        typeSpinner  = (Spinner) findViewById(R.id.type);

        // Each preference is trimmed and is "" when missing.
        path = AppState.preferences.getString("Path", "").trim();
        salesCode = AppState.preferences.getString("MSalesCode", "").trim();
        branch = AppState.preferences.getString("Branch", "").trim();
        businessId = AppState.preferences.getString("BusinessId", "").trim();
        productList = (RecyclerView) findViewById(R.id.fragment_list_rv);
        productList.addItemDecoration(new GridSpacingDecoration(4, 3, true));
        // A grid with one column gives a single vertical list.
        layoutManager = new GridLayoutManager(context, 1);
        productList.setLayoutManager(layoutManager);

        // Price types for the segment fill dealerAdapter, which is attached to the dealer spinner
        // only after a type is chosen.
        List<String> priceTypes = AppState.session.getPriceTypes(segment);
        final ArrayAdapter<String> dealerAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, priceTypes);
        dealerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int
                    i, long l) {
                // The chosen price-type name is mapped to its price_typeid; with no match,
                // priceTypeId becomes "" and the price lookups in loadProducts run with that empty
                // id.
                String value = adapterView.getItemAtPosition(i).toString();
                AppState.session.openDatabase();
                Cursor cursor = AppState.session.queryPriceTypeByName(value);
                if (cursor!=null && cursor.moveToFirst()){
                    priceTypeId = cursor.getString(cursor.getColumnIndex("price_typeid"));
                } else {
                    priceTypeId = "";
                }
                cursor.close();
                loadProducts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<String> cat = new ArrayList<>();
        cat.add("FMCG");
        cat.add("CIG");

        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, cat);
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(catAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int
                    i, long l) {
                Cursor cursor;
                // Position 0 maps to typeCode "1" and position 1 to "2", in the order of the cat
                // list. When the category query is empty, mainCatId is cleared, so nothing is
                // listed, and a toast is shown.
                if (i==0){
                    typeCode="1";
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    cursor = AppState.session.queryCategoryByStatusLevelFlag(segment,statusCode,typeCode);
                    if (cursor!=null && cursor.getCount()>0) {
                        cursor.moveToFirst();
                        // Only the first row's Main_Catid is used.
                        mainCatId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                    } else {
                        mainCatId = "";
                        Toast.makeText(context, R.string.noda, Toast.LENGTH_SHORT).show();
                    }
                } else if (i==1){
                    typeCode="2";
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    cursor= AppState.session.queryCategoryByStatusLevelFlag(segment,statusCode,typeCode);
                    if (cursor!=null && cursor.getCount()>0) {
                        cursor.moveToFirst();
                        mainCatId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                    } else {
                        mainCatId = "";
                        Toast.makeText(context, R.string.noda, Toast.LENGTH_SHORT).show();
                    }
                }
                // The price-type list is attached after mainCatId is set, so any price-type
                // selection made afterwards loads products under the category just chosen.
                dealerSpinner.setAdapter(dealerAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setTitle(getString(R.string.product_details));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog still showing, so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The action bar's up button acts like back; the call still falls through to super for the
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // Only passes the pause on; the database session is left open.
        super.onPause();
    }


}
