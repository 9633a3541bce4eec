/*
 * Lists the active products of one subcategory in a two-column grid. Each product carries the
 * salesperson's stock and the rate for the configured price type, read from the local database.
 * newInstance stores the subcategory id and name as arguments. onViewCreated opens a new
 * DataAccess session in AppState, reads the Salesid, PriceType and MNcategory preferences, and
 * builds Product objects one at a time. When MNcategory is "1", the subcategory id is first
 * expanded into category rows and the products of each Main_Catid are loaded; otherwise products
 * are loaded by the subcategory id directly. Each product goes through addProduct, which puts a
 * ProductAdapter over the shared products list.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.touch.SwipeCallback;
import com.ralvavo.yescustomer.itcfood.touch.TouchMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed to each ProductAdapter as its TouchMarker.
 */
public class ProductListFragment extends Fragment implements TouchMarker{
    /**
     * onViewCreated reads back only the subcatid argument; the name is stored next to it.
     */
    public static ProductListFragment newInstance(String subCategory,String subCategoryname) {
        ProductListFragment productListFragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("subcatid", subCategory);
        args.putString("subCategoryName", subCategoryname);
        productListFragment.setArguments(args);
        return productListFragment;
    }
    /**
     * Filled from preferences in onViewCreated: salesId selects the stock row, priceType selects
     * the rate, and mnCategory selects the loading path.
     */
    String categoryId, salesId, priceType, mnCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_main_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden. The adapter's quantity dialog asks for a visible
        // keyboard on its own window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AppState.preferences = getActivity().getSharedPreferences("Preference", Context.MODE_PRIVATE);

    }

    Context context;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    boolean loading;
    /**
     * The adapter receives this same list, so it holds every product added so far.
     */
    List<Product> products = new ArrayList<>();
    private ItemTouchHelper touchHelper;


    /**
     * products is never empty after the add, so each call writes Send=Yes, installs a new
     * ProductAdapter and a new ItemTouchHelper with SwipeCallback on the recycler, and notifies.
     * The last call leaves an adapter over the complete list.
     */
    private void addProduct(Product product) {
        products.add(product);
        if (products.size() >= 1) {
            SharedPreferences.Editor editor = AppState.preferences.edit();
            editor.putString("Send", "Yes");
            editor.apply();

            ProductAdapter productAdapter = new ProductAdapter(products, context,this);
            SwipeCallback swipeCallback = new SwipeCallback(productAdapter);
            touchHelper = new ItemTouchHelper(swipeCallback);
            touchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Replaces the shared AppState session and helper, so the adapter's tap handlers query
        // through the session opened here.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // This Category value is replaced below by the subcatid argument.
        categoryId = AppState.preferences.getString("Category", "");
        salesId = AppState.preferences.getString("Salesid", "").trim();
        priceType = AppState.preferences.getString("PriceType", "");
        mnCategory = AppState.preferences.getString("MNcategory", "");
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_list_rv);
        recyclerView.setVisibility(View.VISIBLE);
        // The decoration's span count of 2 must match the layout manager's two columns.
        int spanCount = 2;
        int spacing = 3;
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        loading = false;

        Bundle bundle = getArguments();
        // getArguments returns null unless the fragment was given arguments, as newInstance does.
        categoryId = bundle.getString("subcatid");

        // With MNcategory "1", the id selects category rows with status "1". Each row contributes
        // its Main_Catid, and the products of every such category are added in cursor order.
        if (mnCategory.trim().equals("1")) {
            AppState.session.closeDatabase();
            AppState.session.openDatabase();
            Cursor catgorycursor = AppState.session.queryCategoryByFlagAndStatus(categoryId, "1");
            // If no category row matches, the grid is hidden. A category without active products
            // adds nothing.
            if (catgorycursor != null && catgorycursor.getCount() > 0) {
                catgorycursor.moveToFirst();
                do {
                    String mainCatid = catgorycursor.getString(catgorycursor.getColumnIndex("Main_Catid"));
                    Cursor cursor = AppState.session.queryProductsByCategoryAndStatus(mainCatid, "1");
                    if (cursor != null && cursor.moveToFirst()) {
                        cursor.moveToFirst();
                        do {
                            String productId = cursor.getString(cursor.getColumnIndex("PID"));
                            AppState.session.closeDatabase();
                            AppState.session.openDatabase();
                            Cursor stockcursor = AppState.session.queryProductStockByIdAndCode(productId, salesId);
                            // Only this salesperson's stock row is read; stock stays "0" when
                            // there is none.
                            String stock = "0";
                            if (stockcursor != null && stockcursor.moveToFirst()) {
                                stockcursor.moveToFirst();
                                stock = stockcursor.getString(stockcursor.getColumnIndex("stock"));
                            }
                            stockcursor.close();
                            AppState.session.closeDatabase();
                            AppState.session.openDatabase();
                            // If PriceType names no row, the price lookup uses type id "0". A
                            // product with no price row for that type gets rate "0", which the
                            // adapter shows as 0.00.
                            String rate = null;
                            String prctype_id = "0";
                            Cursor pricetypecursor = AppState.session.queryPriceTypeByName(priceType);
                            if (pricetypecursor != null && pricetypecursor.moveToFirst()) {
                                pricetypecursor.moveToFirst();
                                prctype_id = pricetypecursor.getString(pricetypecursor.getColumnIndex("price_typeid"));
                            }
                            assert pricetypecursor != null;
                            pricetypecursor.close();
                            AppState.session.closeDatabase();
                            AppState.session.openDatabase();
                            Cursor pricecursor = AppState.session.queryPriceByTypeAndProduct(prctype_id, productId);
                            if (pricecursor != null && pricecursor.moveToFirst()) {
                                pricecursor.moveToFirst();
                                rate = pricecursor.getString(pricecursor.getColumnIndex("basic_rate"));
                            } else {
                                rate = "0";
                            }
                            pricecursor.close();
                            // Columns are passed by position, so their order must match the
                            // Product constructor; Main_Catid goes in the category slot, and stock
                            // and rate come from the lookups above.
                            Product product = new Product(
                                    cursor.getString(cursor.getColumnIndex("PID")),
                                    cursor.getString(cursor.getColumnIndex("Product_namenew")),
                                    cursor.getString(cursor.getColumnIndex("product_image")),

                                    rate, cursor.getString(cursor.getColumnIndex("Main_Catid")),
                                    cursor.getString(cursor.getColumnIndex("product_desc")),
                                    cursor.getString(cursor.getColumnIndex("product_cgst")),
                                    cursor.getString(cursor.getColumnIndex("product_sgst")),
                                    cursor.getString(cursor.getColumnIndex("product_cess")),
                                    cursor.getString(cursor.getColumnIndex("product_pack")),
                                    cursor.getString(cursor.getColumnIndex("product_hsncode")),
                                    stock,
                                    cursor.getString(cursor.getColumnIndex("product_adcess"))
                            );
                            addProduct(product);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }

                } while (catgorycursor.moveToNext());
                catgorycursor.close();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // Direct path: the products of the subcategory id with status "1" get the same stock
            // and price lookups as above, and an empty result hides the grid.
            Cursor cursor = AppState.session.queryProductsByCategoryAndStatus(categoryId, "1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String productId = cursor.getString(cursor.getColumnIndex("PID"));
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    Cursor stockcursor = AppState.session.queryProductStockByIdAndCode(productId, salesId);
                    // Stock stays "0" when this salesperson has no stock row; the adapter then
                    // refuses the tap outside Order mode.
                    String stock = "0";
                    if (stockcursor != null && stockcursor.moveToFirst()) {
                        stockcursor.moveToFirst();
                        stock = stockcursor.getString(stockcursor.getColumnIndex("stock"));
                    }
                    stockcursor.close();
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    String rate = null;
                    String prctype_id = "0";
                    Cursor pricetypecursor = AppState.session.queryPriceTypeByName(priceType);
                    if (pricetypecursor != null && pricetypecursor.moveToFirst()) {
                        pricetypecursor.moveToFirst();
                        prctype_id = pricetypecursor.getString(pricetypecursor.getColumnIndex("price_typeid"));
                    }
                    pricetypecursor.close();
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    Cursor pricecursor = AppState.session.queryPriceByTypeAndProduct(prctype_id, productId);
                    if (pricecursor != null && pricecursor.moveToFirst()) {
                        pricecursor.moveToFirst();
                        rate = pricecursor.getString(pricecursor.getColumnIndex("basic_rate"));
                    } else {
                        rate = "0";
                    }
                    pricecursor.close();
                    Product product = new Product(
                            cursor.getString(cursor.getColumnIndex("PID")),
                            cursor.getString(cursor.getColumnIndex("Product_namenew")),
                            cursor.getString(cursor.getColumnIndex("product_image")),

                            rate, cursor.getString(cursor.getColumnIndex("Main_Catid")),
                            cursor.getString(cursor.getColumnIndex("product_desc")),
                            cursor.getString(cursor.getColumnIndex("product_cgst")),
                            cursor.getString(cursor.getColumnIndex("product_sgst")),
                            cursor.getString(cursor.getColumnIndex("product_cess")),
                            cursor.getString(cursor.getColumnIndex("product_pack")),
                            cursor.getString(cursor.getColumnIndex("product_hsncode")),
                            stock,
                            cursor.getString(cursor.getColumnIndex("product_adcess"))
                    );
                    addProduct(product);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }
}
