/*
 * Shows how much of each product the current salesman holds and can pull newly issued stock from a
 * server into the local database. A two-item spinner picks a category type; its listener resolves
 * the main category and calls loadStock, which walks main categories, their subcategories and
 * their products. For each product it reads the salesman's stock row and hands the list to
 * StockAdapter. The stock button runs StockSyncTask, which posts the salesman's identifiers, adds
 * each returned issued quantity to the local stock, then calls loadStock again. Database access
 * goes through the shared AppState.session, which is closed and reopened around most queries.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stock extends android.support.v7.app.AppCompatActivity {
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView totalText;
    Button stockButton;
    Context context;
    /**
     * Salesman code read from the "Salesid" preference; it keys every stock query and is sent as
     * SalesCode.
     */
    String salesId;
    /**
     * Set once in onCreate as yyyy-MM-dd and sent as DcDate, so a screen left open past midnight
     * still sends the earlier day.
     */
    String date;
    String path;
    String branch;
    String businessId;
    Spinner spinner;
    List<Product> products=new ArrayList<Product>();
    /**
     * Created only in onPreExecute, so it stays null until the first sync; hence the null checks
     * before it is used.
     */
    private ProgressDialog progressDialog;
    Calendar calendar = Calendar.getInstance();
    String query = "";
    /**
     * Defaults for the category query; the spinner listener overwrites categoryType and
     * mainCategoryId before each loadStock.
     */
    private String categoryLevel="2";
    private String categoryType="1";
    private String mainCategoryId="1";
    String categoryStatus = "1";

    /**
     * True only when an active network exists and reports itself connected; it gates the sync
     * button.
     */
    public boolean hasNetwork(Context context){

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isConnected();
    }

    /**
     * Marks the "Send" preference as "Yes" when at least one product was loaded, then binds a
     * fresh adapter and closes the database that loadStock left open.
     */
    private void displayProducts(List<Product> products) {

        // Reads the field, not the parameter; from loadStock they are the same list.
        if (this.products.size() >= 1) {
            SharedPreferences.Editor preferenceEdit = AppState.preferences.edit();
            preferenceEdit.putString("Send", "Yes");
            preferenceEdit.apply();
        }

        StockAdapter adapter = new StockAdapter(products, context);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AppState.session.closeDatabase();
    }

    // Builds the product list of the selected main category with the salesman's stock
    public void loadStock() {
        // A new list on every call keeps repeated loads (spinner changes, syncs) from piling up
        // duplicates.
        products = new ArrayList<Product>();
        AppState.session.openDatabase();
        String totalStock = String.valueOf(AppState.session.getStockTotal(salesId));
        totalText.setText("Total Stock :" + totalStock);
        AppState.session.closeDatabase();
        String activeStatus = "1";
        String categoryMainId;
        AppState.session.openDatabase();
        // First level: rows for the chosen main category. Each row's Main_Catid is then fed back
        // into the same query to reach the next level down.
        Cursor mainCategories = AppState.session.queryCategoryByFlagAndStatus(mainCategoryId, activeStatus);
        if (mainCategories != null && mainCategories.getCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            mainCategories.moveToFirst();
            do {
                categoryMainId = mainCategories.getString(mainCategories.getColumnIndex("Main_Catid"));
                // Second level: categories under each main category id; their Main_Catid values
                // are used as product category ids.
                Cursor categories = AppState.session.queryCategoryByFlagAndStatus(categoryMainId, activeStatus);
                if (categories != null && categories.getCount() > 0) {
                    categories.moveToFirst();
                    do {
                        String subCatId = categories.getString(categories.getColumnIndex("Main_Catid"));
                        // The database is closed and reopened before each product and stock query.
                        AppState.session.closeDatabase();
                        AppState.session.openDatabase();
                        Cursor items = AppState.session.queryProductsByCategoryAndStatus(subCatId, activeStatus);
                        if (items != null && items.getCount() > 0) {
                            items.moveToFirst();
                            do {
                                String productId = items.getString(items.getColumnIndex("PID"));
                                AppState.session.closeDatabase();
                                AppState.session.openDatabase();
                                Cursor stockValues = AppState.session.queryProductStockByIdAndCode(productId, salesId);
                                String itemStock;
                                // A product with no stock row for this salesman is still listed,
                                // with stock "0".
                                if (stockValues != null && stockValues.moveToFirst()) {
                                    stockValues.moveToFirst();
                                    itemStock = stockValues.getString(stockValues.getColumnIndex("stock"));
                                } else {
                                    itemStock = "0";
                                }
                                stockValues.close();
                                // Product fields come from the product row; the stock value comes
                                // from the stock row looked up above.
                                Product product = new Product(items.getString(items.getColumnIndex("Product_idnew")), items.getString(items.getColumnIndex("Product_namenew"))
                                        , items.getString(items.getColumnIndex("product_image")), items.getString(items.getColumnIndex("product_ratenew")), items.getString(items.getColumnIndex("Main_Catid")),
                                        items.getString(items.getColumnIndex("product_desc")), items.getString(items.getColumnIndex("product_cgst")), items.getString(items.getColumnIndex("product_sgst")), items.getString(items.getColumnIndex("product_igst")),
                                        items.getString(items.getColumnIndex("product_pack")), items.getString(items.getColumnIndex("product_hsncode")), itemStock, items.getString(items.getColumnIndex("product_cgst")));
                                products.add(product);


                            } while (items.moveToNext());
                            items.close();

                        }
                    } while (categories.moveToNext());
                    categories.close();

                }
            } while (mainCategories.moveToNext());
            // Only reached when the first query found rows; otherwise the list is hidden and the
            // old adapter is left as it was.
            displayProducts(products);
            mainCategories.close();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // The dialog is not cancelable by the user, so leaving the screen mid-sync has to close it
        // here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        // Starts Main instead of calling super.
        Intent intent = new Intent(context, Main.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock);

        // The Up arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = this;
        // AppState.session and AppState.preferences must be set before anything below or any
        // listener uses them.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        // Missing keys give "", which then flows into the URL and request parameters.
        path = AppState.preferences.getString("Path", "").trim();
        salesId = AppState.preferences.getString("Salesid", "").trim();
        branch = AppState.preferences.getString("Branch", "").trim();
        businessId = AppState.preferences.getString("BusinessId", "").trim();

        recyclerView = findViewById(R.id.fragment_list_rv);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, 3, true));
        // Span count 1 gives a single-column grid.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);


        stockButton = findViewById(R.id.stock);
        totalText = findViewById(R.id.total);
        spinner = findViewById(R.id.type);
        // Left open here; the spinner listener closes and reopens it before querying.
        AppState.session.openDatabase();
        String totalStock = String.valueOf(AppState.session.getStockTotal(salesId));
        totalText.setText("Total Stock :" + totalStock);


        setTitle(getString(R.string.stockdet));

        // Position matters: index 0 maps to categoryType "1", index 1 to "2" in the listener.
        List<String> categories = new ArrayList<String>();
        categories.add("FMCG");
        categories.add("CIG");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Both branches differ only in categoryType. The first matching row's Main_Catid
                // becomes the main category that loadStock expands.
                if (position == 0) {
                    categoryType = "1";
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    Cursor values = AppState.session.queryCategoryByStatusLevelFlag(categoryStatus, categoryLevel,categoryType);
                    if (values != null && values.getCount() > 0) {
                        values.moveToFirst();
                        mainCategoryId = values.getString(values.getColumnIndex("Main_Catid"));
                    }else{
                        // No category of this type: an empty id is passed to loadStock and a
                        // no-data toast is shown.
                        mainCategoryId = "";
                        Toast.makeText(context,R.string.noda,Toast.LENGTH_SHORT).show();
                    }
                }
                else if (position == 1) {
                    categoryType = "2";
                    AppState.session.closeDatabase();
                    AppState.session.openDatabase();
                    Cursor values = AppState.session.queryCategoryByStatusLevelFlag(categoryStatus, categoryLevel,categoryType);
                    if (values != null && values.getCount() > 0) {
                        values.moveToFirst();
                        mainCategoryId = values.getString(values.getColumnIndex("Main_Catid"));
                    }else{
                        mainCategoryId = "";
                        Toast.makeText(context,R.string.noda,Toast.LENGTH_SHORT).show();
                    }
                }

                // onCreate never calls loadStock directly, so the list is filled from this
                // listener.
                loadStock();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sync only starts when hasNetwork reports a connection; otherwise a toast is
                // shown and nothing is sent.
                if (hasNetwork(context)) {
                    new StockSyncTask().execute();
                    AppState.session.openDatabase();
                }else{
                    Toast.makeText(context,R.string.networkcon,Toast.LENGTH_SHORT).show();
                }
            }
        });



    }






    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.cancel();

            progressDialog.dismiss();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * onPreExecute shows a blocking dialog, doInBackground posts the request off the UI thread,
     * and onPostExecute merges the reply into local stock on the UI thread.
     */
    private class StockSyncTask extends AsyncTask<String, Void, String> {

        String responseBody;
        /**
         * Built when the task object is created, from path as it is at that moment.
         */
        String url = "http://" + path + "/YesStock.php";
        /**
         * Each new task starts with an empty map, and put overwrites keys, so each request carries
         * exactly four parameters.
         */
        HashMap<String, String> params = new HashMap<>();

        /**
         * Ignores its arguments and uses this.url. Returns the body with every line ended by
         * "\r\n", an empty string for any status other than 200, and null if anything is thrown.
         */
        protected String postRequest(String... urls) {
            String result = null;
            URL url;
            InputStream inputStream = null;
            OutputStream os;
            BufferedWriter writer;
            BufferedReader reader;
            HttpURLConnection conn = null;
            try {
                url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // Only the connect timeout is set; no read timeout is set.
                conn.setConnectTimeout(15000);
                // Request parameters
                params.put("SalesCode", salesId);
                params.put("DcDate", date);
                params.put("BranchCode", branch);
                params.put("BusinessId", businessId);

                // Send parameters
                conn.connect();
                os = conn.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is whatever AppState.toQueryString makes of the four parameters,
                // written as UTF-8.
                writer.write(AppState.toQueryString(params));
                writer.flush();
                writer.close();
                os.close();
                // Fetch response body
                StringBuffer buffer = new StringBuffer();
                int responseCode = conn.getResponseCode();
                // Any other status leaves the buffer empty, so the result is "". handleResponse
                // then fails to parse it and shows the no-stock toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    inputStream = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line).append("\r\n");
                    }
                    inputStream.close();
                }
                conn.disconnect();
                result = buffer.toString();
                responseBody = result;
            } catch (Throwable e) {
                e.printStackTrace();
                result = null;
            } finally {
                try {
                    // These repeat the closes above so a stream or connection is still released
                    // when an exception cut the normal path short.
                    if (inputStream != null) inputStream.close();
                } catch (Throwable t) {
                }
                try {
                    if (conn != null) conn.disconnect();
                } catch (Throwable t) {
                }
            }
            return result;
        }

        @Override
        protected String doInBackground(String... strings) {
            return postRequest(strings);
        }

        /**
         * Closes the dialog, then either reloads unchanged stock or merges the server rows into
         * local stock before reloading.
         */
        protected void handleResponse(String result) {
            Log.e("response",String.valueOf(result));
            try{

                // The NullPointerException catch covers a dialog that was never created.
                progressDialog.dismiss();
            }catch(NullPointerException e){

                e.printStackTrace();

            }
            // trim strips the trailing "\r\n" that postRequest appends, so a body of exactly
            // NoProfile matches.
            if (result == null || "NoProfile".equals(result.trim())) {
                loadStock();
                Toast.makeText(context, R.string.noda, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray stockArray = new JSONArray(result);
                    String productId, issuedQty, stockValue;
                    JSONObject stockData;
                    // Each element must carry product_id and issued_qty. For example, a local
                    // stock of "5" and issued_qty "3" becomes "8".
                    for (int i = 0; i < stockArray.length(); i++) {
                        stockData = stockArray.getJSONObject(i);
                        productId = stockData.getString("product_id");
                        issuedQty = stockData.getString("issued_qty");
                        AppState.session.closeDatabase();
                        AppState.session.openDatabase();
                        Cursor stockValues = AppState.session.queryProductStockByIdAndCode(productId, salesId);
                        String itemStock;
                        if (stockValues != null && stockValues.moveToFirst()) {
                            stockValues.moveToFirst();
                                itemStock = stockValues.getString(stockValues.getColumnIndex("stock"));
                        } else {
                            itemStock = "0";
                        }
                        stockValues.close();
                        // Computed even when no row exists; itemStock is then "0", so the sum
                        // equals issuedQty.
                        stockValue = String.valueOf(Integer.parseInt(itemStock)+ Integer.parseInt(issuedQty));
                            AppState.session.openDatabase();
                            // A new row is inserted with the issued quantity and a trailing "0";
                            // an existing row gets the summed value.
                            if (!AppState.session.hasProductStock(productId,salesId)) {

                                AppState.session.insertProductStock(productId,issuedQty, salesId,"0");

                            } else {
                                AppState.session.updateProductStock(productId, stockValue,salesId);
                            }
                    }

                    // Reloads once after all rows are merged, so the list and total reflect every
                    // returned row.
                    loadStock();
                    Toast.makeText(context, R.string.stockupated, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(context, R.string.nostock, Toast.LENGTH_SHORT).show();
                    loadStock();
                    progressDialog.dismiss();
                }
            }

        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which lets handleResponse touch views and show toasts.
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog per sync; it cannot be dismissed by touch or back, so it stays until
            // handleResponse, onBackPressed or onDestroy closes it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();


        }


    }


}
