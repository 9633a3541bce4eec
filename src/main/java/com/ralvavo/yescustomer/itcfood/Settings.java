/*
 * Settings screen for the sales app. It shows printer, print-format, duplicate-copy, sync-interval
 * and language choices, stores them in the shared "Preference" store, and downloads master data
 * from the server into the local database. onCreate reads the preferences, builds every server
 * endpoint address from the saved Path, and wires each control. The download buttons start several
 * HttpRequestTask posts in parallel, and each reply arrives in onResult, which inserts or updates
 * whichever JSON arrays it finds. Picking a date on the sync button runs BillSyncTask, which
 * gathers that day's order items on the UI thread and posts them in the background.
 * AppState.session is the shared database handle: onCreate and onResume open it, onPause and
 * onDestroy close it, so the reply handling reopens it before each write.
 */
package com.ralvavo.yescustomer.itcfood;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.Background.HttpRequestTask;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each download reply through onResult. The requests are started with this activity as
 * their context, so all master-data writes happen on this screen while it is alive.
 */
public class Settings extends AppCompatActivity implements
        HttpRequestTask.ResultListener {
    /**
     * Both permissions are asked for together, because backup writes the database file to the root
     * of external storage and restore reads it back from there.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    LinearLayout languageLayout;
    TextView languageLabel;
    Button downloadButton, saveButton, backupButton, restoreButton, downloadButton2, syncProductButton;
    /**
     * Built during field initialisation with the activity itself as context. onCreate creates a
     * separate helper and stores it in AppState.database.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    Context context;
    Spinner syncSpinner;
    /**
     * All endpoint addresses are filled in by onCreate from the saved Path. duplicate and syncDate
     * hold the DUPLICATE and SYNCDATE preference values read at start-up.
     */
    String path, customerUrl, addCustomerUrl, duplicate, duplicateName,
            categoryUrl, syncDate, productUrl, priceUrl, taxUrl, beatSalesmanUrl, territoryUrl;
    Calendar cal;
    /**
     * Derived once in onCreate from the date the screen was created, so its value changes from day
     * to day. The backup dialog compares the typed text against it.
     */
    String backupPassword;
    private Switch duplicateSwitch;
    String branch, website, salesCode, businessId, salesId;
    /**
     * The same map object is given to every HttpRequestTask started by both download buttons.
     * Entries are never removed, so after the second button has been used, operation=view stays in
     * the map for later first-button requests.
     */
    HashMap<String, String> postParams = new HashMap<>();
    /**
     * Two-letter language code set by the language dialog. It starts from the Language preference,
     * so a plain Save reapplies the saved choice.
     */
    String language = "";
    String todayText;
    private DatePickerDialog datePickerDialog;
    /**
     * Date picked in the date picker, formatted yyyy-MM-dd. BillSyncTask reads it to select which
     * order items to send.
     */
    String selectedDate;
    private ProgressDialog progressDialog;

    /**
     * Shows one system prompt for both storage permissions, with request code 1, when either
     * permission is missing. When both are already granted it does nothing. It is static, so any
     * Activity can pass itself in.
     */
    public static void requestStoragePermissions(Activity context) {
        int writeStoragePermission = ActivityCompat
                .checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ActivityCompat
                .checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED
                || readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, PERMISSIONS, 1);
        }
    }

    /**
     * Relaunches this screen with its own intent so that strings and layouts are inflated again
     * under the newly set locale. The current instance is finished so that only the new one
     * remains.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Builds a date picker preset to today but does not show it; the caller does that. Setting a
     * date formats it into selectedDate, starts a BillSyncTask when a network is up, and puts the
     * date on the sync button whether or not the sync ran.
     */
    private void showDatePicker() {
        Calendar currentDate = Calendar.getInstance();
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                final Calendar c = Calendar.getInstance();
                // Only the calendar date matters; the time-of-day fields keep the current time and
                // are dropped by the format. For example, day 5 of the third month arrives as
                // monthOfYear 2 (zero-based) and gives a string ending in -03-05.
                c.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                selectedDate = sdf1.format(c.getTime());
                // selectedDate has to be assigned before the task starts, because
                // BillSyncTask.onPreExecute reads it on this thread as soon as execute is called.
                if (isOnline(context)) {

                    new BillSyncTask().execute();

                }
                syncProductButton.setText(selectedDate);


            }
        }, year, month, day);
    }

    /**
     * Joins the map into a form-encoded body of UTF-8 encoded key=value pairs separated by &.
     * Pairs follow the HashMap's iteration order, which is unspecified. An empty map gives an
     * empty string, and a null key or value makes URLEncoder throw. For example, {SalesCode=A 1,
     * BranchCode=B} can give SalesCode=A+1&BranchCode=B.
     */
    public String buildQuery(HashMap<String, String> params)
            throws UnsupportedEncodingException {
        final StringBuilder result = new StringBuilder();
        // The separator is written before every pair except the first, so no leading or trailing &
        // is produced.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Checks only the device's link state through the active network; it does not contact the
     * server. With no active network the first test is false and the second call is skipped.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Handles the body of one download reply. Each top-level array is optional, and only those
     * present and not null are processed, in this fixed order. Every row is upserted: its key is
     * looked up, then the row is inserted or updated. A null result shows the no-data message. A
     * JSONException part-way stops the pass, keeps rows already written and shows the same
     * message.
     */
    @Override
    public void onResult(String result) {
        if (result != null) {
            try {

                // getString throws JSONException when a field is missing, which abandons this
                // section and every later section of the same reply.
                JSONObject json = new JSONObject(result);
                if (!json.isNull("Category")) {
                    JSONArray mArray = json.getJSONArray("Category");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String catName = areaObj.getString("name");
                        String status = areaObj.getString("status");
                        String catId = areaObj.getString("prd_catid");
                        String flagId = areaObj.getString("flag_id");
                        String level = areaObj.getString("level");
                        String arrange = areaObj.getString("arrange");
                        // Called before each write because the shared session is closed in onPause
                        // and onDestroy, and a reply can arrive after either has run.
                        AppState.session.openDatabase();
                        // Categories are keyed by prd_catid. A category already stored is updated
                        // with the server values instead of being inserted again.
                        if (!AppState.session.hasCategory(catId)) {
                            AppState.session.insertCategory(catName, status,
                                    catId, flagId, level, arrange);
                        } else {
                            AppState.session.updateCategory(catName, status,
                                    catId, flagId, level, arrange);
                        }
                    }
                }


                if (!json.isNull("Tax")) {
                    JSONArray mArray = json.getJSONArray("Tax");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String taxCode = areaObj.getString("tax_id");
                        String taxName = areaObj.getString("tax_name");
                        String percentage = areaObj.getString("percentage");
                        String flat = areaObj.getString("flat");
                        String status = areaObj.getString("status");

                        AppState.session.openDatabase();
                        // Taxes are keyed by tax_id. percentage and flat are stored as the strings
                        // received, without parsing.
                        if (!AppState.session.hasTax(taxCode)) {
                            AppState.session.insertTax(taxCode, taxName,
                                    percentage, flat, status);
                        } else {
                            AppState.session.updateTax(taxCode, taxName,
                                    percentage, flat, status);
                        }
                    }
                }

                if (!json.isNull("PriceType")) {
                    JSONArray mArray = json.getJSONArray("PriceType");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String custName = areaObj.getString("name");
                        String custCode = areaObj.getString("cus_id");
                        String status = areaObj.getString("status");
                        String level = areaObj.getString("level");

                        AppState.session.openDatabase();


                        // Only price types whose level is exactly "2" are stored, keyed by cus_id.
                        // Rows at other levels are read and then skipped.
                        if (level.equals("2")) {
                            if (!AppState.session.hasPriceType(custCode)) {
                                AppState.session.insertPriceType(custCode, custName,
                                        status);
                            } else {
                                AppState.session.updatePriceType(custCode, custName,
                                        status);
                            }
                        }
                    }
                }
                if (!json.isNull("Price")) {
                    JSONArray mArray = json.getJSONArray("Price");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String id = areaObj.getString("id");
                        String categoryId = areaObj.getString("category_id");
                        String productId = areaObj.getString("product_id");
                        String basicRate = areaObj.getString("basic_rate");
                        String pstatus = areaObj.getString("status");
                        String mrp = areaObj.getString("mrp");
                        String netAmount = areaObj.getString("net_amounts");
                        String totalTax = areaObj.getString("total_tax");
                        AppState.session.openDatabase();
                        // Price rows are keyed by their own id field, not by product_id. Insert
                        // and update receive the same argument list.
                        if (!AppState.session.hasPrice(id)) {
                            AppState.session.insertPrice(id, categoryId, productId,
                                    basicRate, pstatus, mrp, netAmount, totalTax);
                        } else {
                            AppState.session.updatePrice(id, categoryId, productId,
                                    basicRate, pstatus, mrp, netAmount, totalTax);
                        }
                    }
                }
                if (!json.isNull("SalesmanBeat")) {
                    JSONArray mArray = json.getJSONArray("SalesmanBeat");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String beatId = areaObj.getString("beat_id");
                        String baId = areaObj.getString("ba_id");
                        String update = areaObj.getString("updated_date");
                        // Each beat row is tied to the salesman id from preferences, not to any id
                        // in the reply. The preference defaults to an empty string, so the value
                        // logged here is never null.
                        Log.e("Salesid", salesId);

                        AppState.session.openDatabase();

                        // Keyed by ba_id. Only the insert receives updated_date, so an update
                        // keeps the date already stored.
                        if (!AppState.session.hasCount(baId)) {
                            AppState.session.insertCount(baId, salesId, beatId, update);
                        } else {
                            AppState.session.updateCount(baId, salesId, beatId);
                        }

                    }
                    // Toast is shown only while the activity is still live, because a reply can
                    // arrive after the user has left the screen.
                    if (!isFinishing()) {
                        Toast.makeText(context, "Download Successfully", Toast.LENGTH_SHORT).show();
                    }

                }
                if (!json.isNull("Product")) {
                    JSONArray mArray = json.getJSONArray("Product");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        // product_id is read as an int, so a non-numeric value throws
                        // JSONException and abandons the rest of the reply.
                        int productId = areaObj.getInt("product_id");
                        String skuCode = areaObj.getString("skucode");
                        String skuName = areaObj.getString("sku_name");
                        // Names are stored in upper case and most text fields are trimmed.
                        // skucode, brand_id, status and igst are stored exactly as received.
                        skuName = skuName.toUpperCase();
                        String brandId = areaObj.getString("brand_id");
                        String arrange = areaObj.getString("arrange");
                        arrange = arrange.trim();
                        String itemVarientId = areaObj.getString("item_varientid");
                        itemVarientId = itemVarientId.trim();
                        String uomId = areaObj.getString("uom_id");
                        uomId = uomId.trim();
                        String hsnDescription = areaObj.getString("hsn_description");
                        hsnDescription = hsnDescription.trim();
                        String status = areaObj.getString("status");
                        String igst = areaObj.getString("igst");
                        String cgst = areaObj.getString("cgst");
                        cgst = cgst.trim();
                        String sgst = areaObj.getString("sgst");
                        sgst = sgst.trim();
                        String cess = areaObj.getString("cess");
                        cess = cess.trim();
                        String pack = areaObj.getString("pack");
                        pack = pack.trim();
                        String hsnCode = areaObj.getString("hsn_code");
                        hsnCode = hsnCode.trim();
                        String unit = areaObj.getString("unit");
                        unit = unit.trim();
                        String exciseId = areaObj.getString("excise_id");
                        exciseId = exciseId.trim();
                        String supplierId = areaObj.getString("supplier_id");
                        supplierId = supplierId.trim();
                        String productImageUrl = "";
                        String productImg = areaObj.getString("product_image");
                        // An image name of three characters or fewer is treated as absent and
                        // stored as an empty address. Otherwise the address is built from the
                        // saved website host and the product image folder.
                        if (productImg.length() > 3) {
                            productImageUrl = "http://" + website + "/Client/Uploads/ProductImages/" + areaObj.getString("product_image");
                        }
                        AppState.session.openDatabase();
                        if (!AppState.session.hasProductId(productId)) {
                            // Insert and update receive identical argument lists, including the
                            // fixed "0", so a product is written the same way whether or not it
                            // already exists.
                            AppState.session.insertProduct(productId, skuCode, skuName,
                                    brandId, arrange, igst, cgst, sgst, cess, pack, hsnCode, productImageUrl, status, itemVarientId, uomId, hsnDescription, unit, "0", supplierId, exciseId);
                        } else {

                            AppState.session.updateProduct(productId, skuCode, skuName,
                                    brandId, arrange, igst, cgst, sgst, cess, pack, hsnCode, productImageUrl, status, itemVarientId, uomId, hsnDescription, unit, "0", supplierId, exciseId);
                        }
                    }
                }
                if (!json.isNull("Beat")) {
                    JSONArray mArray = json.getJSONArray("Beat");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String beatId = areaObj.getString("territory_id");
                        String beatName = areaObj.getString("name");
                        String status = areaObj.getString("status");
                        String level = areaObj.getString("level");
                        // Territories arrive under the Beat key. Only entries at level "9" are
                        // stored as beats, keyed by territory_id.
                        if (level.equals("9")) {
                            AppState.session.openDatabase();
                            if (!AppState.session.hasBeat(beatId)) {
                                AppState.session.insertBeat(beatId, beatName, status);
                            } else {
                                AppState.session.updateBeat(beatId, beatName, status);
                            }
                        }
                    }
                }

                if (!json.isNull("Customer")) {
                    JSONArray mArray = json.getJSONArray("Customer");
                    int len = mArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject areaObj = mArray.getJSONObject(i);
                        String customerId = areaObj.getString("customer_id");
                        String customerName = areaObj.getString("customer_name");
                        String address = areaObj.getString("address");
                        String pinCode = areaObj.getString("pincode");
                        String mobileNumber = areaObj.getString("mobile_number");
                        String emailId = areaObj.getString("email");
                        String status = areaObj.getString("status");
                        String tin = areaObj.getString("tin_number");
                        String latitude = areaObj.getString("latitude");
                        String longitude = areaObj.getString("longitude");
                        String customerCode = areaObj.getString("customer_code");
                        String city = areaObj.getString("city");
                        areaObj.getString("contact_number");
                        String categoryId = areaObj.getString("category_id");
                        String beatId = areaObj.getString("beat_id");
                        String gstNumber = areaObj.getString("gst_number");
                        String panNumber = areaObj.getString("pan_number");
                        AppState.session.openDatabase();
                        // Customers are matched by customer_code, not customer_id. A new customer
                        // is tied to the salesman code from preferences and filled with several
                        // fixed placeholder values.
                        if (!AppState.session.hasCustomerCode(customerCode)) {
                            AppState.session.insertCustomer(customerId, customerName,
                                    address, "0", pinCode, mobileNumber, emailId,
                                    status, "0", salesCode, "0", "addres1", tin, "", "", "",
                                    "0", panNumber, latitude, longitude, "", beatId, gstNumber, city, customerCode, categoryId);
                        } else {

                            // The update passes its fixed values in a different layout from the
                            // insert: empty strings where the insert passes "0", panNumber
                            // earlier, and an extra trailing empty string. Each call therefore has
                            // to be edited against its own DataAccess signature.
                            AppState.session.updateCustomer(customerId, customerName,
                                    address, "", pinCode, mobileNumber, emailId,
                                    status, "0", salesCode, "0", "0", tin, "", "", "", panNumber, latitude, longitude, "", beatId, gstNumber, city, customerCode, categoryId, "");
                        }
                    }
                    // Same liveness check as for beats; a customer reply that arrives after the
                    // screen has finished still writes its rows, but shows no toast.
                    if (!isFinishing()) {
                        Toast.makeText(context, "Download Successfully", Toast.LENGTH_SHORT).show();
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Any malformed reply ends the whole pass with the no-data message.
                Toast.makeText(context, R.string.noda,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.noda,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back always opens Main and finishes this screen instead of returning to whatever lay below
     * it. The toolbar Up arrow is routed here as well.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent(context, Main.class);
        context.startActivity(in);
        finish();
    }

    /**
     * Order matters here: the session, helper and preferences are placed in AppState before
     * anything reads them, and Path must be read before the endpoint addresses are built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        // Replaces the app-wide session with a new one bound to this activity. The lifecycle
        // methods below close and reopen this same object.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        requestStoragePermissions(this);
        cal = Calendar.getInstance();
        // Defaults when nothing is saved: duplicate copy off, print format "2" (details), printer
        // type "1" (80mm) and language "en".
        duplicate = AppState.preferences.getString("DUPLICATE", "NO");
        duplicateName = AppState.preferences.getString("DUPLICATENAME", "Duplicate Copy");
        ActionBar actionBar = getSupportActionBar();
        // Needs a theme that has an action bar, since getSupportActionBar returns null when there
        // is none.
        actionBar.setDisplayHomeAsUpEnabled(true);
        syncDate = AppState.preferences.getString("SYNCDATE", "");
        branch = AppState.preferences.getString("Branch", "");
        branch = branch.trim();
        businessId = AppState.preferences.getString("BusinessId", "");
        businessId = businessId.trim();
        salesCode = AppState.preferences.getString("MSalesCode", "");
        String printDformat = AppState.preferences.getString("PRINTDFORMAT", "2");
        String printerType = AppState.preferences.getString("PRINTERTYPE", "1");
        String savedLanguage = AppState.preferences.getString("Language", "en");
        language = savedLanguage;
        website = AppState.preferences.getString("Mwebsite", "");
        salesId = AppState.preferences.getString("Salesid", "");
        path = AppState.preferences.getString("Path", "");
        path = path.trim();
        // Every endpoint is the trimmed Path followed by a fixed script name, so changing Path in
        // preferences only takes effect the next time this screen is created.
        addCustomerUrl = "http://" + path + "/YesAddCustNew.php";
        territoryUrl = "http://" + path + "/YesTerritory.php";
        categoryUrl = "http://" + path + "/YesFoodCategory.php";
        productUrl = "http://" + path + "/YesProduct.php";
        customerUrl = "http://" + path + "/YesCustomerMaster.php";
        priceUrl = "http://" + path + "/YesPrice.php";
        taxUrl = "http://" + path + "/YesTax.php";
        beatSalesmanUrl = "http://" + path + "/GetBeatSalesman.php";
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Made from the year, the fixed text, the 1-based month without zero padding, the sales
        // code and the day of the month. A screen left open past midnight keeps the previous day's
        // value until it is recreated.
        backupPassword = year + "acme" + month + salesCode + day;
        setTitle(getString(R.string.settings));
        RadioButton radioButton80mm = (RadioButton) findViewById(R.id.radioButton);
        RadioButton radioButton58mm = (RadioButton) findViewById(R.id.radioButton2);
        RadioButton radioButtonSummary = (RadioButton) findViewById(R.id.radiosummary);
        RadioButton radioButtonDetails = (RadioButton) findViewById(R.id.radiodetail);
        RadioButton radioButtonTaxDetails = (RadioButton) findViewById(R.id.radioSum);
        languageLayout = (LinearLayout) findViewById(R.id.lang);
        languageLabel = (TextView) findViewById(R.id.sellang);
        // An unrecognised saved code leaves the label with its text from the layout.
        if (savedLanguage.equals("en")) {
            languageLabel.setText("English");
        } else if (savedLanguage.equals("ta")) {
            languageLabel.setText(getString(R.string.tamil));
        } else if (savedLanguage.equals("kn")) {
            languageLabel.setText(getString(R.string.kannada));
        } else if (savedLanguage.equals("te")) {
            languageLabel.setText(getString(R.string.telgu));
        }


        // Print format codes: "2" is details, "3" is tax details, and anything else, including
        // "1", is summary. Printer type "1" is 80mm and anything else is 58mm. These match the
        // values that onRadioButtonClicked stores.
        if (printDformat.equals("2")) {
            radioButtonDetails.setChecked(true);
        } else if (printDformat.equals("3")) {
            radioButtonTaxDetails.setChecked(true);
        } else {
            radioButtonSummary.setChecked(true);
        }
        if (printerType.equals("1")) {
            radioButton80mm.setChecked(true);
        } else {
            radioButton58mm.setChecked(true);
        }
        duplicateSwitch = (Switch) findViewById(R.id.dupswitch);
        syncSpinner = (Spinner) findViewById(R.id.syncdur);
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton2 = (Button) findViewById(R.id.download1);


        if (duplicate.equals("YES")) {
            duplicateSwitch.setChecked(true);
        } else {
            duplicateSwitch.setChecked(false);
        }

        // Sync interval choices in days. The index mapping below depends on this order.
        List<String> days = new ArrayList<String>();
        days.add("1");
        days.add("3");
        days.add("7");
        days.add("10");
        days.add("15");
        days.add("20");
        days.add("30");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, days);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        syncSpinner.setAdapter(dataAdapter);
        // Maps the saved SYNCDATE to its list index. "1", an empty value or any unlisted value
        // selects index 0; for example, "10" gives position 3.
        int positn = 0;
        if (!syncDate.equals("1")) {
            if (syncDate.equals("3")) {
                positn = 1;
            } else if (syncDate.equals("7")) {
                positn = 2;
            } else if (syncDate.equals("10")) {
                positn = 3;
            } else if (syncDate.equals("15")) {
                positn = 4;
            } else if (syncDate.equals("20")) {
                positn = 5;
            } else if (syncDate.equals("30")) {
                positn = 6;
            }
        }
        syncSpinner.setSelection(positn);
        // Android calls onItemSelected once after the adapter and the initial selection are set.
        // Opening this screen while online therefore rewrites SYNCDATE and sends the broadcast
        // without any user action; opening it offline shows the network toast.
        syncSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                String syncTime = parent.getItemAtPosition(position).toString();
                // The interval is saved only when a network is up. Offline, the spinner shows the
                // new choice but SYNCDATE keeps its old value.
                if (isOnline(context)) {
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    editor.putString("SYNCDATE", syncTime);
                    editor.apply();
                    Intent in = new Intent();
                    // The broadcast carries no extras, so any receiver has to read the new
                    // interval from preferences.
                    in.setAction("syncbillnew");
                    sendBroadcast(in);
                } else {
                    Toast.makeText(context, R.string.networkcon, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        saveButton = (Button) findViewById(R.id.save);
        backupButton = (Button) findViewById(R.id.backup);
        restoreButton = (Button) findViewById(R.id.restore);
        syncProductButton = (Button) findViewById(R.id.synproduct);
        // The button starts out showing today as dd-MM-yyyy. After a pick it shows selectedDate in
        // yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        todayText = sdf.format(date);
        syncProductButton.setText(todayText);
        syncProductButton.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {

                                                     // A new dialog is built on every click, so the
                                                     // picker always opens at today's date rather than at
                                                     // the last date picked.
                                                     showDatePicker();
                                                     datePickerDialog.show();
                                                 }
                                             }
        );
        // First download: the category, product, price, customer and tax requests run in parallel
        // on the thread pool. Their replies reach onResult in any order, and each reply is handled
        // on its own.
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOnline(context)) {
                    postParams.put("BranchCode", branch);
                    postParams.put("BusinessId", businessId);
                    postParams.put("SPCode", salesId);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, categoryUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, productUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, priceUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, customerUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, taxUrl);

                } else {
                    Toast.makeText(context, R.string.networkcon,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Second download adds operation=view to the shared parameters and fetches customer
        // additions, territories and beat-salesman links in parallel.
        downloadButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOnline(context)) {
                    postParams.put("SPCode", salesId);
                    postParams.put("BusinessId", businessId);
                    postParams.put("BranchCode", branch);
                    postParams.put("operation", "view");

                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, addCustomerUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, territoryUrl);
                    new HttpRequestTask(context, "POST",
                            postParams).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, beatSalesmanUrl);

                } else {
                    Toast.makeText(context, R.string.networkcon,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Backup asks for the day's password in a dialog, then copies the database file byte for
        // byte to the root of external storage. It replaces any earlier backup with the same name.
        backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.password);
                dialog.show();
                Window window = dialog.getWindow();
                // Opens the soft keyboard together with the dialog so the password can be typed at
                // once.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                final Button mSave = (Button) dialog.findViewById(R.id.save);
                final Button mCancel = (Button) dialog.findViewById(R.id.cancel);
                final EditText password = (EditText) dialog
                        .findViewById(R.id.dialquan);


                mSave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String pass = password.getText().toString().trim();
                        // Empty input, a wrong password and a completed copy each show their own
                        // message, and the dialog closes in every case.
                        if (pass.length() > 0) {
                            if (pass.equals(backupPassword)) {
                                File sd = Environment.getExternalStorageDirectory();
                                File data = Environment.getDataDirectory();
                                try {
                                    // The source path is written out in full instead of being
                                    // asked from the context, so it has to change together with
                                    // the database name or its package folder.
                                    File currentDB = new File(data,
                                            "/data/com.ralvavo.yescustomer/databases/yescustomer.db");
                                    File backupDB = new File(sd, "yescustomer.db");
                                    FileChannel src = new FileInputStream(currentDB)
                                            .getChannel();
                                    FileChannel dst = new FileOutputStream(backupDB)
                                            .getChannel();

                                    // Copies size bytes into the destination starting at position
                                    // 0. FileOutputStream has already truncated any older backup
                                    // file when it opened it.
                                    dst.transferFrom(src, 0, src.size());
                                    src.close();
                                    dst.close();
                                    Toast.makeText(context, R.string.dbexported,
                                            Toast.LENGTH_LONG).show();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.notexport,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context,
                                        R.string.error_incorrect_password,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context,
                                    R.string.filldetail,
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                // Cancel button
                mCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });


            }

        });

        // Restore copies the backup file from external storage over the live database file. It
        // runs only when storage is writable and the live file already exists. Any failure, such
        // as a missing backup, ends silently without a message.
        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    File sd = Environment.getExternalStorageDirectory();
                    File data = Environment.getDataDirectory();

                    if (sd.canWrite()) {
                        String currentDBPath = "/data/com.ralvavo.yescustomer/databases/"
                                + "yescustomer.db";
                        String backupDBPath = "yescustomer.db";
                        File currentDB = new File(data, currentDBPath);
                        File backupDB = new File(sd, backupDBPath);

                        if (currentDB.exists()) {
                            FileChannel src = new FileInputStream(backupDB).getChannel();
                            FileChannel dst = new FileOutputStream(currentDB).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            Toast.makeText(getApplicationContext(),
                                    "Database Restored successfully", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });


        // Stores the duplicate-copy flag as the strings YES or NO, the same values onCreate reads
        // back to set the switch.
        duplicateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    editor.putString("DUPLICATE", "YES");
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    editor.putString("DUPLICATE", "NO");
                    editor.apply();
                }
            }
        });
        // Language dialog: four radio buttons are added in code, and picking one applies and saves
        // the locale at once. Save applies it again and restarts the screen so that its texts
        // reload.
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.lang);
                dialog.show();
                Window window = dialog.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                List<String> sellanglist = new ArrayList<String>();
                sellanglist.add("English");
                sellanglist.add(getString(R.string.tamil));
                sellanglist.add(getString(R.string.kannada));
                sellanglist.add(getString(R.string.telgu));


                final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);

                for (int i = 0; i < sellanglist.size(); i++) {
                    // The buttons get no explicit ids. RadioGroup gives each added child a
                    // generated id, which is why the listener below finds the checked button by
                    // comparing ids across the children.
                    RadioButton rb = new RadioButton(context);
                    rb.setText(sellanglist.get(i));
                    rg.addView(rb);
                }
                dialog.show();
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        for (int i = 0; i < rg.getChildCount(); i++) {
                            RadioButton btn = (RadioButton) rg.getChildAt(i);
                            if (btn.getId() == checkedId) {
                                String selectedLang = btn.getText().toString();
                                // Matching is done on the displayed text, so these comparisons
                                // must use the same strings that were added to the list above.
                                if (selectedLang.equals("English")) {
                                    language = "en";
                                    languageLabel.setText("English");
                                } else if (selectedLang.equals(getString(R.string.tamil))) {

                                    language = "ta";
                                    languageLabel.setText(getString(R.string.tamil));
                                } else if (selectedLang.equals(getString(R.string.kannada))) {
                                    language = "kn";
                                    languageLabel.setText(getString(R.string.kannada));
                                } else if (selectedLang.equals(getString(R.string.telgu))) {
                                    language = "te";
                                    languageLabel.setText(getString(R.string.telgu));
                                }
                                // updateConfiguration changes only the resources of this base
                                // context. Screens already shown keep their text until they are
                                // recreated, which Save does for this one.
                                Locale locale = new Locale(language);
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                SharedPreferences.Editor editor = AppState.preferences.edit();
                                editor.putString("Language", language);
                                editor.apply();

                            }
                        }
                    }
                });
                Button mSave = (Button) dialog.findViewById(R.id.save);
                Button mCancel = (Button) dialog.findViewById(R.id.cancel);
                mSave.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses whatever language the field holds, so pressing Save without a pick
                        // reapplies the saved Language preference and still restarts the screen.
                        Locale locale = new Locale(language);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        SharedPreferences.Editor editor = AppState.preferences.edit();
                        editor.putString("Language", language);
                        editor.apply();
                        restartActivity();
                        dialog.dismiss();
                    }
                });
                // Cancel button
                mCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Closes whichever session AppState holds at that moment, which is the one this screen created
     * unless another activity has replaced it since.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        AppState.session.closeDatabase();
    }


    /**
     * Routes the toolbar Up arrow to onBackPressed, so both lead to Main.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closing the session here is paired with reopening it in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        AppState.session.closeDatabase();
    }

    /**
     * Not called from this class. Its public (View) signature is the form Android requires for a
     * handler named in a layout's onClick attribute. Each case stores its code even when checked
     * is false; the toast appears only for a checked button.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioButton:
                if (checked)
                    Toast.makeText(context, "80mm", Toast.LENGTH_SHORT).show();
                // The codes written here are the ones onCreate reads back: PRINTERTYPE 1 is 80mm
                // and 2 is 58mm.
                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("PRINTERTYPE", "1");
                editor.apply();
                break;
            case R.id.radioButton2:
                if (checked)
                    Toast.makeText(context, "58mm", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor1 = AppState.preferences.edit();
                editor1.putString("PRINTERTYPE", "2");
                editor1.apply();
                break;
            case R.id.radiodetail:
                if (checked)
                    Toast.makeText(context, "DETAILS", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor4 = AppState.preferences.edit();
                editor4.putString("PRINTDFORMAT", "2");
                editor4.apply();

                break;
            case R.id.radiosummary:
                if (checked)
                    Toast.makeText(context, "SUMMARY", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor5 = AppState.preferences.edit();
                editor5.putString("PRINTDFORMAT", "1");
                editor5.apply();
                break;
            // radioSum is the tax-details choice and stores format 3; the summary button is
            // radiosummary.
            case R.id.radioSum:
                if (checked)
                    Toast.makeText(context, "TAX DETAILS", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor6 = AppState.preferences.edit();
                editor6.putString("PRINTDFORMAT", "3");
                editor6.apply();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.session.openDatabase();
    }

    /**
     * Sends the order items of selectedDate to the bill sync endpoint. onPreExecute gathers them
     * into a JSON array on the UI thread, doInBackground posts it with the salesman, branch and
     * business codes, and onPostExecute receives the reply text. AsyncTask allows one execute per
     * instance, so a new task is created for each date pick.
     */
    private class BillSyncTask extends AsyncTask<String, Void, String> {
        /**
         * Built when the task is constructed, so it uses the Path value read in onCreate.
         */
        String syncUrl = "http://" + path + "/BillSync.php";
        HashMap<String, String> postParams = new HashMap<String, String>();
        String details = "";

        @Override
        protected String doInBackground(String... params) {

            // details holds the array text set in onPreExecute, which always runs before this
            // method. With no rows the text is [].
            postParams.put("Deatils", details);
            postParams.put("SalesCode", salesCode);
            postParams.put("BranchCode", branch);
            postParams.put("BusinessId", businessId);

            InputStream is = null;
            String response = null;
            HttpURLConnection con = null;
            try {
                URL url = new URL(syncUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.connect();
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(postParams));
                writer.flush();
                writer.close();
                os.close();

                StringBuffer buffer = new StringBuffer();
                // Only a 200 reply is read. Any other status gives an empty string rather than
                // null, while an exception gives null.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    is = con.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            is));
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        // Each line is rejoined with CRLF, so the text ends in a line break;
                        // onPostExecute therefore trims before comparing.
                        buffer.append(line).append("\r\n");
                    }
                    is.close();
                }
                con.disconnect();

                response = buffer.toString();
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            } finally {
                // Closes the stream and disconnects again on every path. This covers an exception
                // thrown before the normal close, and failures here are ignored.
                try {
                    if (is != null)
                        is.close();
                } catch (Throwable ignore) {
                }
                try {
                    if (con != null)
                        con.disconnect();
                } catch (Throwable ignore) {
                }
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            JSONObject objt = new JSONObject();
            JSONArray productArray = new JSONArray();
            AppState.session.closeDatabase();
            AppState.session.openDatabase();
            // Runs on the UI thread before the network work starts. The cursor is walked once, and
            // each row becomes one JSON object.
            Cursor orderItems = AppState.session.queryOrderItemsByDate(selectedDate);
            // A null cursor or a cursor with no rows leaves the array empty, and the server still
            // receives [].
            if (orderItems != null && orderItems.moveToFirst()) {
                orderItems.moveToFirst();
                while (orderItems.isAfterLast() == false) 
                {
                    try {
                        final JSONObject prodObj = new JSONObject();
                        // getColumnIndex returns -1 for a missing column, which makes getString
                        // throw, so the query must return every column named here.
                        prodObj.put("SyncId",
                                orderItems.getString(orderItems.getColumnIndex("row_id")));
                        prodObj.put("BillNo",
                                orderItems.getString(orderItems.getColumnIndex("bill_nonew")));
                        prodObj.put("CatCode",
                                orderItems.getString(orderItems.getColumnIndex("Main_Catid")));
                        prodObj.put("ProductCode",
                                orderItems.getString(orderItems.getColumnIndex("Product_idnew")));
                        prodObj.put("Price",
                                orderItems.getString(orderItems.getColumnIndex("product_ratenew")));
                        prodObj.put("SoldQty",
                                orderItems.getString(orderItems.getColumnIndex("prd_quantitynew")));
                        prodObj.put("TotalAmount",
                                orderItems.getString(orderItems.getColumnIndex("Total_rateenew")));
                        prodObj.put("Vat",
                                orderItems.getString(orderItems.getColumnIndex("vat_total")));
                        prodObj.put("BillTime",
                                orderItems.getString(orderItems.getColumnIndex("bill_time")));
                        prodObj.put("CustomerOutlet",
                                orderItems.getString(orderItems.getColumnIndex("customer_id")));
                        prodObj.put("BillDate",
                                orderItems.getString(orderItems.getColumnIndex("updated_date_fieldnew")));
                        // PayMode is always sent as Cash. InvoiceNo comes from product_status, and
                        // CESS comes from product_igst.
                        prodObj.put("PayMode", "Cash");
                        prodObj.put("InvoiceNo",
                                orderItems.getString(orderItems.getColumnIndex("product_status")));
                        prodObj.put("CGST",
                                orderItems.getString(orderItems.getColumnIndex("product_cgst")));
                        prodObj.put("SGST",
                                orderItems.getString(orderItems.getColumnIndex("product_sgst")));
                        prodObj.put("CESS",
                                orderItems.getString(orderItems.getColumnIndex("product_igst")));
                        prodObj.put("CESSNEW",
                                orderItems.getString(orderItems.getColumnIndex("product_igstnew")));
                        productArray.put(prodObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    orderItems.moveToNext();
                }
                try {
                    objt.put("data", productArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Only the bare array is sent; this text is what doInBackground posts under the
            // Deatils key.
            details = productArray.toString();
        }

        /**
         * A failed request passes null here, and the NullPointerException thrown by trim is caught
         * and printed.
         */
        @Override
        protected void onPostExecute(String response) {
            try {
                if (response.trim().equals("Success")) {

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
