/*
 * Shows a salesperson's customer list and handles the actions taken on it. onCreate reads the
 * session values from the "Preference" shared preferences into fields, wires up the drawer, the
 * floating buttons and the search view, and then calls reloadCustomers. reloadCustomers builds
 * ProductItem rows from the AppState.session database and passes them to a CustomerAdapter. Each
 * adapter receives this activity as its TouchMarker, and the public confirmDeactivate,
 * showPaymentDialog and filterByCodes methods work on the shared customers list, rebuilding the
 * adapter where needed. Payments are written only to the local database, while deactivation also
 * posts to the server through HttpRequestTask.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.Background.HttpRequestTask;
import com.ralvavo.yescustomer.itcfood.adapters.CustomerAdapter;
import com.ralvavo.yescustomer.itcfood.adapters.ItemAdapter;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.touch.SwipeCallback;
import com.ralvavo.yescustomer.itcfood.touch.TouchMarker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own TouchMarker: onCreate stores this in listener, and every CustomerAdapter
 * built here receives it, so row touches come back to this instance.
 */
public class Main extends android.support.v7.app.AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, HttpRequestTask.ResultListener, TouchMarker {
    /**
     * Static, and replaced by every list rebuild and by the filter dialog, so it holds whichever
     * GridLayoutManager was created last, whether for the customer list or for the dialog list.
     */
    public static LinearLayoutManager layoutManager;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    String businessId, branchCode, salesId, userType, path;
    /**
     * Holds every customer loaded by reloadCustomers. Search and filterByCodes read from it, and
     * each reload replaces it with a new list instead of clearing it in place.
     */
    public List<ProductItem> customers;
    FloatingActionButton addFab,catFab,sortFab,searchFab;
    Switch billingSwitch,categorySwitch;
    String date, datePrefix, time;
    Calendar calendar;
    int collectionCount;
    private TouchMarker listener;
    String salesCode;
    private String category = "";
    private String mainCategoryName;
    private String salesName = "";
    String addCustomerUrl;
    SearchView searchView;
    /**
     * One map shared by every deactivate request; each request overwrites the same five keys
     * before its task starts.
     */
    HashMap params = new HashMap<>();
    private ProgressDialog progressDialog;
    /**
     * Counts back presses made while the drawer is closed. It is reset only when the app is sent
     * back, so the second press exits however much time has passed since the first.
     */
    int backPressCount = 0;
    private Animation fabOpenAnim,fabCloseAnim,rotateForwardAnim,rotateBackwardAnim;
    Context context;
    RecyclerView recyclerView;
    CustomerAdapter customerAdapter;
    /**
     * Filled by filterByCodes and shown by the sort dialog's save button; it starts empty.
     */
    List<ProductItem> filteredCustomers = new ArrayList<>();
    /**
     * Shared as strings between the payment dialog's watcher and its save button: totalAmount is
     * set when a dialog opens, and amountGiven and changeAmount are set on every edit.
     */
    String previousAmount = "0", changeAmount = "0", amountGiven = "0", totalAmount = "0";
    List<String> selectedCodes;
    List<String> filterOptions;
    List<String> filterCodes;
    ItemAdapter filterAdapter;
    /**
     * Selection state for the filter dialog. Each ItemAdapter built there receives it, and it
     * persists across openings of the dialog until cancel sets it back to false.
     */
    boolean selectAll = false;
    /**
     * True while the secondary buttons are shown; only toggleFabMenu changes it.
     */
    private Boolean fabExpanded = false;

    /**
     * Rebuilds customers with nested queries. Each row of queryCountByFmcg(salesId) gives a
     * count_cig value, every customer row for salesCode and that value is read, and the row's beat
     * id is looked up as a beat name, which stays blank when no beat row is found. The database is
     * closed and reopened before each query. Afterwards a new one-column layout, CustomerAdapter
     * and swipe ItemTouchHelper are set on recyclerView, so recyclerView and listener must already
     * be assigned.
     */
    private void reloadCustomers() {
        customers=new ArrayList<>();
        AppState.session.closeDatabase();
        AppState.session.openDatabase();
        Cursor cursor=AppState.session.queryCountByFmcg(salesId);
        if(cursor!=null&&cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {
                String countCig = cursor.getString(cursor.getColumnIndex("count_cig"));
                AppState.session.closeDatabase();
                AppState.session.openDatabase();
                // Rows from every count_cig value are appended to the same list, so customers
                // holds all groups one after another, in cursor order.
                Cursor customerCursor = AppState.session.queryCustomersBySpcodeAndBeat(salesCode, 0, countCig);
                if (customerCursor.moveToFirst() && customerCursor != null) {
                    customerCursor.moveToFirst();
                    do {
                        ProductItem customer;
                        String beatId = customerCursor.getString(customerCursor.getColumnIndex("beat"));
                        AppState.session.closeDatabase();
                        AppState.session.openDatabase();
                        Cursor query = AppState.session.queryBeatById(beatId);
                        String beatName = "";
                        if (query != null && query.moveToFirst()) {
                            query.moveToFirst();
                            beatName = query.getString(query.getColumnIndex("beat_name"));
                        }
                        assert query != null;
                        query.close();
                        Log.e("Category", customerCursor.getString(customerCursor.getColumnIndex("customer_categrory")));
                        // getColumnIndexOrThrow throws IllegalArgumentException when the result
                        // has no balance_amount column, so such a result stops the load here
                        // before any item is built.
                        customerCursor.getString(customerCursor.getColumnIndexOrThrow("balance_amount"));
                        // ProductItem takes its values by position: code, name, status, image,
                        // beat name, mobile number, shop name, balance, category and reg. The
                        // looked-up beat name fills the fifth place.
                        customer = new ProductItem(customerCursor.getString(customerCursor.getColumnIndex("customer_code")), customerCursor.getString(customerCursor.getColumnIndex("customer_name")), customerCursor.getString(customerCursor.getColumnIndex("status")), customerCursor.getString(customerCursor.getColumnIndex("image")), beatName
                                , customerCursor.getString(customerCursor.getColumnIndex("mobilenumber")), customerCursor.getString(customerCursor.getColumnIndex("shop_name")), customerCursor.getString(customerCursor.getColumnIndex("balance_amount")), customerCursor.getString(customerCursor.getColumnIndex("customer_categrory")), customerCursor.getString(customerCursor.getColumnIndex("customer_reg")));
                        customers.add(customer);
                    } while (customerCursor.moveToNext());
                    customerCursor.close();
                }
            }while (cursor.moveToNext());
            cursor.close();
        }
        // A GridLayoutManager with a span count of one lays the rows out as a single vertical
        // column.
        layoutManager=new GridLayoutManager(context,1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        customerAdapter=new CustomerAdapter(context,customers,listener);
        // The swipe callback is bound to this new adapter, so swipes act on the rows just loaded.
        SwipeCallback swipeCallback = new SwipeCallback(customerAdapter);
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(customerAdapter);
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, and on Yes acts only when a network is available. It posts the delete
     * request in the background, resets the customer's status in the local database and reloads
     * the list straight away, without waiting for the server's reply. Offline, nothing changes and
     * only a toast is shown.
     */
    public void confirmDeactivate(final String customerCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage("Are you sure to deactive this customer ?.");
        dialogBuilder.setCancelable(true);

        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                String message ;
                if(isNetworkAvailable(context)){
                    params.put("BranchCode", branchCode);
                    params.put("BusinessId", businessId);
                    params.put("operation", "delete");
                    params.put("Status", "0");
                    params.put("CCode", customerCode);
                    HttpRequestTask task=new HttpRequestTask(context,"POST",params);
                    // With THREAD_POOL_EXECUTOR this task can run in parallel with other
                    // AsyncTasks instead of queuing behind them on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,addCustomerUrl);
                    AppState.session.openDatabase();
                    AppState.session.resetCustomerStatus(customerCode);
                    // Reloading rebuilds the adapter from the database, so the status reset above
                    // shows at once.
                    reloadCustomers();
                    message="Customer  DeActive"+customerCode;
                }else message="No Internet Connection";
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Opens a payment dialog for one customer in which only the remark, given-amount and balance
     * rows are visible. The watcher keeps the shown balance equal to the given amount minus the
     * total. Save records a collection and the new balance in the database, but only when the
     * given amount does not exceed the total.
     */
    public void showPaymentDialog(final String customerCode, String balAmount,String customerName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pay);
        dialog.show();
        // Keeps the soft keyboard visible while the dialog is open, ready for typing the amount.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Button saveButton = (Button) dialog.findViewById(R.id.save);
        Button btn_Cancel = (Button) dialog.findViewById(R.id.btn_prodcancel);
        final LinearLayout linaddamount = (LinearLayout) dialog.findViewById(R.id.total);
        final LinearLayout linpaid = (LinearLayout) dialog.findViewById(R.id.deldate);
        final LinearLayout prev_amount = (LinearLayout) dialog.findViewById(R.id.prevam);
        final LinearLayout linremark = (LinearLayout) dialog.findViewById(R.id.linremar);

        linaddamount.setVisibility(View.GONE);
        linpaid.setVisibility(View.GONE);
        prev_amount.setVisibility(View.GONE);

        final TextView waitername = (TextView) dialog.findViewById(R.id.waiter1);
        waitername.setText(customerName);
        final TextView totalamount = (TextView) dialog.findViewById(R.id.totalamount);
        totalamount.setText(balAmount);
        // Only the text after the first character of balAmount is kept, so balAmount must be one
        // prefix character followed by a number; a prefix followed by 250 gives a total of "250".
        // An empty balAmount throws StringIndexOutOfBoundsException here.
        totalAmount = totalamount.getText().toString().substring(1);
        final EditText remark = (EditText) dialog.findViewById(R.id.remark);
        final EditText amountgiven = (EditText) dialog.findViewById(R.id.amountgiven);
        amountgiven.setFocusable(true);
        final TextView balamount = (TextView) dialog.findViewById(R.id.balamount);
        // Recomputes the shown balance on every edit and stores the trimmed text in amountGiven,
        // which the save button reads.
        amountgiven.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String balancerupees;
                amountGiven = amountgiven.getText().toString().trim();
                // A decimal point typed first is no amount yet: it counts as empty.
                if (amountGiven.equals(".")) {
                    amountGiven = "";
                }

                if (amountGiven.length() >= 1) {
                    double givenAmount = Double.parseDouble(amountGiven);
                    if (amountgiven.getText().toString().trim().length() > 0) {
                        // The difference is the given amount minus the total, so paying less gives
                        // a negative value: with a total of 250, giving 100 yields -150.0 and
                        // giving 300 yields 50.0.
                        double difference = (givenAmount) - (Double.parseDouble(totalAmount));
                        double v;
                        if (difference > 0) {
                            // Formatting with "##.##" and US symbols rounds to at most two
                            // decimals with a dot separator, so parseDouble can read the result
                            // even where the device locale uses a comma; for example, 100.456
                            // becomes 100.46.
                            double twoDecimals = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US))
                                    .format(difference));
                            changeAmount = String.valueOf(twoDecimals);
                            balancerupees = context.getResources().getString(R.string.rps) + " " + changeAmount;
                            balamount.setText(balancerupees);
                        } else {
                            // Zero and negative differences get the same two-decimal rounding, so
                            // both branches produce text of the same form.
                            v = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US))
                                    .format(difference));
                            changeAmount = String.valueOf(v);
                            balancerupees = context.getResources().getString(R.string.rps) + " " + changeAmount;
                            balamount.setText(balancerupees);
                        }
                    }
                } else {
                    // Empty input, or a lone decimal point, clears the balance text.
                    balancerupees ="";
                    balamount.setText(balancerupees);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String valremark = remark.getText().toString();
                // Nothing is saved until at least one character has been entered in the amount
                // field.
                if(amountGiven.length()>=1){
                    double amount = 0;
                    double totalamo = 0;
                    try {
                        amount = Double.parseDouble(amountGiven);
                        totalamo = Double.parseDouble(totalAmount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A collection may not exceed the total: with a total of 250, an entry of 250
                    // is accepted and 250.5 shows the entamt message.
                    if (amount <= totalamo) {
                        if (amountgiven.length() >= 1) {
                            // Takes the shown balance after its first two characters, which are
                            // the rps text and the space when rps is one character wide. With a
                            // total of 250 and 100 given, the stored balance is "-150.0".
                            String balance= balamount.getText().toString().substring(2);
                            // The collection counter lives in preferences, so numbers keep rising
                            // across dialogs and app restarts; it is written back before the
                            // insert.
                            collectionCount = AppState.preferences.getInt("Collection", 0);
                            collectionCount = collectionCount + 1;
                            SharedPreferences.Editor editor = AppState.preferences.edit();
                            editor.putInt("Collection", collectionCount);
                            editor.apply();
                            // The number joins the unpadded date digits, the sales code, a C and
                            // the counter, so a stored count of 4 becomes 5 and the number ends in
                            // "C5".
                            String collectionNo = datePrefix + salesCode + "C" + collectionCount;
                            String collectionAmount= String.valueOf(amount);
                            // An empty remark is stored as "bill".
                            if (valremark.equals("") || valremark.equals(null)) {
                                valremark = "bill";
                            }AppState.session.closeDatabase();
                            AppState.session.openDatabase();
                            // balAmount goes in unchanged, prefix included, as the previous
                            // balance, next to the paid amount and the new balance. The date and
                            // time are the values captured in onCreate.
                            AppState.session.insertCollection(collectionNo, customerCode, balAmount, collectionAmount, balance, date, salesCode, valremark, time);
                            AppState.session.updateCustomerBalance(customerCode, balance);
                            reloadCustomers();
                            Toast.makeText(context, R.string.savedsuccess, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {Toast.makeText(context, R.string.givenamt, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.entamt, Toast.LENGTH_SHORT).show();
                    }
                }else Toast.makeText(context, R.string.givenamt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Filters the loaded customers on every keystroke by a case-insensitive substring match on
     * productId, so an empty query keeps every customer. The result is shown through a new
     * CustomerAdapter, while customers itself is left untouched.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Both the query and each productId are lowercased, so "ABC" and "abc" match the same
            // rows.
            newText=newText.toLowerCase();
            List<ProductItem> searchCustomerList =new ArrayList<>();
            for(int i=0;i<customers.size();i++){
                String shopName=customers.get(i).productId;
                if(shopName.toLowerCase().contains(newText)){
                    searchCustomerList.add(customers.get(i));
                }
            }
            layoutManager=new GridLayoutManager(context,1);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            customerAdapter=new CustomerAdapter(context,searchCustomerList,listener);
            recyclerView.setAdapter(customerAdapter);
            customerAdapter.notifyDataSetChanged();
            return true;
        }

    };

    /**
     * Builds filteredCustomers from the given names: for each name in turn, every customer whose
     * getTotal() equals it is appended. Results are therefore grouped in selection order, and a
     * repeated name adds its customers twice. An empty list leaves filteredCustomers empty. The
     * list passed in is kept by reference in selectedCodes and filterCodes, not copied.
     */
    public void filterByCodes(List<String> beatNames) {
        selectedCodes=beatNames;
        filteredCustomers=new ArrayList<>();
            if (selectedCodes.size() >= 1){
                filterCodes = selectedCodes;
                for(int i=0;i<filterCodes.size();i++){
                    String beatName=filterCodes.get(i);
                    for(int j=0;j<customers.size();j++){
                        if(customers.get(j).getTotal().equals(beatName)){
                            filteredCustomers.add(customers.get(j));
                        }
                    }
                }
            }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; having no
     * active network counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Each handled entry starts its own screen and finishes this one, so coming back to the list
     * later creates a new Main, and home does exactly that to reload it. Logout also stores "No"
     * under "Reme".
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.home) {
            intent = new Intent(context, Main.class);
        } else if (id == R.id.bill) {
            intent = new Intent(context, BillReport.class);
        } else if (id == R.id.billsum) {
            intent = new Intent(context, Bill.class);
        } else if (id == R.id.product) {
            intent = new Intent(context, ProductDetails.class);
        } else if (id == R.id.setting) {
            intent = new Intent(context, Settings.class);
        } else if (id == R.id.logout) {
            intent = new Intent(context, LoginActivity.class);
            SharedPreferences.Editor editor = AppState.preferences.edit();
            editor.putString("Reme", "No");
            editor.apply();
        } else if (id == R.id.stock) {
            // The stock entry depends on userType: "1" opens Stock, "2" opens BillReport, and any
            // other value only closes the drawer, as unknown ids do.
            if (userType.equals("1")) {
                intent = new Intent(context, Stock.class);
            } else if(userType.equals("2")) {
                intent = new Intent(context, BillReport.class);
            }else {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        } else if (id == R.id.orderbooking) {
            intent = new Intent(context, OrderBillReport.class);
        } else if (id== R.id.customer) {
            intent = new Intent(context, MapsActivity.class);
        } else if (id== R.id.maproute) {
            intent = new Intent(context, RoutesActivity.class);
        } else {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        context.startActivity(intent);
        finish();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Closes the progress dialog, if one is showing, when an HttpRequestTask result arrives; the
     * result text itself is not read.
     */
    @Override
    public void onResult(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Animates the main button and the three secondary buttons between open and closed. The
     * secondary buttons are clickable only while open, so hidden buttons ignore taps.
     */
    public void toggleFabMenu() {
        if (fabExpanded == true) {
            addFab.startAnimation(rotateBackwardAnim);
            catFab.startAnimation(fabCloseAnim);
            sortFab.startAnimation(fabCloseAnim);
            searchFab.startAnimation(fabCloseAnim);
            catFab.setClickable(false);
            sortFab.setClickable(false);
            searchFab.setClickable(false);
            fabExpanded = false;
        } else {
            addFab.startAnimation(rotateForwardAnim);
            catFab.startAnimation(fabOpenAnim);
            sortFab.startAnimation(fabOpenAnim);
            searchFab.startAnimation(fabOpenAnim);
            catFab.setClickable(true);
            sortFab.setClickable(true);
            searchFab.setClickable(true);
            fabExpanded = true;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            backPressCount++;
            if (backPressCount >= 2) {
                moveTaskToBack(true);
                backPressCount = 0;
                // finishAffinity exists only from API 16, hence the version check; older devices
                // only finish this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                finish();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Press again to exit", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainnew);
        context = Main.this;
        listener=Main.this;
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        // All session values come from the private "Preference" file, and missing keys become
        // empty strings.
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        salesCode = AppState.preferences.getString("MSalesCode", "");
        salesName = AppState.preferences.getString("MSalesName", "");
        category = AppState.preferences.getString("Mcategory", "");
        mainCategoryName = AppState.preferences.getString("MNcategory", "");
        branchCode = AppState.preferences.getString("Branch", "").trim();
        businessId = AppState.preferences.getString("BusinessId", "").trim();
        path = AppState.preferences.getString("Path", "").trim();
        userType = AppState.preferences.getString("UserType", "").trim();
        salesId = AppState.preferences.getString("Salesid", "");
        // The server host comes from the Path preference, so an empty Path yields a URL with no
        // host.
        addCustomerUrl="http://"+path+"/AddCustNew.php";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            Menu nav_Menu = navigationView.getMenu();
            // Only the stock entry's title depends on userType; any other value keeps the menu's
            // own title.
            if (userType.equals("1")) {
                nav_Menu.findItem(R.id.stock).setTitle("Stock Details");
            }else if(userType.equals("2")){
                nav_Menu.findItem(R.id.stock).setTitle("Get Bills");
            }
            navigationView.setNavigationItemSelectedListener(this);
        }
        View hView =
                navigationView.getHeaderView(0);
        final TextView drawerSalesCode = (TextView) hView.findViewById(R.id.salesocde);
        TextView drawerSalesName = (TextView) hView.findViewById(R.id.salesname);

        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the added one.
        int monthCount = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // time is captured once here, to the minute and second, and every collection saved from
        // this screen uses it.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm ss");
        time = timeFormat.format(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = dateFormat.format(new Date());
        // date defaults to today in yyyy-MM-dd form, but a stored Date preference takes
        // precedence.
        String tommrowDate = AppState.preferences.getString("Date", todayDate);
        // The digits are joined without padding, so month 3 and day 5 append "35" after the year.
        datePrefix = String.valueOf(year) + String.valueOf(monthCount) + String.valueOf(day);
        date = tommrowDate;

        AppState.session.closeDatabase();
        AppState.session.openDatabase();
        addFab=(FloatingActionButton) findViewById(R.id.fab);
        catFab=(FloatingActionButton) findViewById(R.id.catfloatbtn);
        sortFab=(FloatingActionButton) findViewById(R.id.floatsort);
        searchFab=(FloatingActionButton) findViewById(R.id.floatserach);
        fabOpenAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fabCloseAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotateForwardAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        searchView=(SearchView) findViewById(R.id.searchcustomer);
        drawerSalesCode.setText(salesCode);
        drawerSalesName.setText(salesName);

        // The main button toggles the menu, hides the search view and reloads the full list, which
        // also clears any search or filter result.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu();
                searchView.setVisibility(View.GONE);
                searchView.clearAnimation();
                reloadCustomers();
            }
        });
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(searchListener);
        recyclerView = (RecyclerView) findViewById(R.id.myitem);
        recyclerView.addItemDecoration(new GridSpacingDecoration(1,1,true));
        setTitle(salesName + " " + salesCode);
        filterCodes = new ArrayList<>();
        // Every creation of this screen resets the mode to Billing, so order booking has to be
        // switched on again from the toolbar.
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("ABILLING", "Billing");
        editor.apply();

        catFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddCustomer replaces this screen, and because of finish, returning needs a new
                // Main.
                Intent intent = new Intent(context, AddCustomer.class);
                context.startActivity(intent);
                finish();
            }
        });

        sortFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a filter dialog listing the names from getBeatNames("1"). Cancel clears
                // the selection, select-all toggles it, and each of these builds a new ItemAdapter
                // with the current selectAll value.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.filter);
                dialog.show();
                final RecyclerView rvFilter = (RecyclerView) dialog.findViewById(R.id.myitem);
                final Button btnSave = (Button) dialog.findViewById(R.id.save);
                final Button btnCancel = (Button) dialog.findViewById(R.id.cancelel);
                final TextView selAll = (TextView) dialog.findViewById(R.id.selall);
                filterCodes = new ArrayList<>();
                filterOptions = new ArrayList<>();
                filterOptions = AppState.session.getBeatNames("1");

                // The dialog's list reuses the static layoutManager field.
                layoutManager = new GridLayoutManager(context,1);
                rvFilter.setLayoutManager(layoutManager);
                rvFilter.setHasFixedSize(true);

                filterAdapter=new ItemAdapter(filterOptions, context,selectAll);
                rvFilter.setAdapter(filterAdapter);
                customerAdapter.notifyDataSetChanged();

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAll = false;
                        filterAdapter = new ItemAdapter(filterOptions, context, selectAll);
                        rvFilter.setAdapter(filterAdapter);
                        customerAdapter.notifyDataSetChanged();
                    }
                });
                selAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAll=!selectAll;
                        filterAdapter = new ItemAdapter(filterOptions, context,selectAll);
                        rvFilter.setAdapter(filterAdapter);
                        customerAdapter.notifyDataSetChanged();
                    }
                });
                //On Save Listener
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Save shows filteredCustomers exactly as filterByCodes last left it, so
                        // the list is empty until that method has run with at least one name.
                        layoutManager = new GridLayoutManager(context, 1);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setHasFixedSize(true);
                        customerAdapter = new CustomerAdapter(context, filteredCustomers, listener);
                        recyclerView.setAdapter(customerAdapter);
                        customerAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        });
        // Loads and shows the list once all views and session fields are ready.
        reloadCustomers();
    }

    /**
     * Both switches are found by the same view id, each inside its own action view. The category
     * switch is made visible only for category "3" and is checked when MNcategory is "2". This
     * happens before the listeners are attached, so startup neither fires a toast nor rewrites
     * preferences.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.mains, menu);

        MenuItem categoryItem = menu.findItem(R.id.myNewSwitch);
        billingSwitch = (Switch) menu.findItem(R.id.myswitch).getActionView().findViewById(R.id.actionbar_service_toggle);
        categorySwitch = (Switch) categoryItem.getActionView().findViewById(R.id.actionbar_service_toggle);

        if (category.trim().equals("3")) {
            categoryItem.setVisible(true);
        }
        if(mainCategoryName.trim().equals("2")) {
            categorySwitch.setChecked(true);
        }

        // Writes the billing mode read by other screens: "Order" when checked and "Billing" when
        // not, resetting EDITBILL to "No" in both cases.
        billingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor;
                if (isChecked) {
                    Toast.makeText(getApplication(), "Order Booking", Toast.LENGTH_SHORT).show();
                    editor = AppState.preferences.edit();
                    editor.putString("ABILLING", "Order");
                    editor.putString("EDITBILL","No");
                    editor.apply();
                } else {
                    Toast.makeText(getApplication(), "Billing", Toast.LENGTH_SHORT).show();
                    editor = AppState.preferences.edit();
                    editor.putString("ABILLING", "Billing");
                    editor.putString("EDITBILL","No");
                    editor.apply();
                }
            }
        });

        // Stores MNcategory as "2" when checked and "1" when not.
        categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor;
                if (isChecked) {
                    Toast.makeText(getApplication(), "cigarette", Toast.LENGTH_SHORT).show();
                    editor = AppState.preferences.edit();
                    editor.putString("MNcategory", "2");
                    editor.apply();
                } else {
                    Toast.makeText(getApplication(), "Food", Toast.LENGTH_SHORT).show();
                    editor = AppState.preferences.edit();
                    editor.putString("MNcategory", "1");
                    editor.apply();
                }
            }
        });
        return true;
    }

    /**
     * Closes a progress dialog that is still showing, so it is not left attached to a destroyed
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Every toolbar item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The database is closed whenever the screen leaves the foreground and reopened in onResume,
     * so session calls belong between those two points.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppState.session.closeDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.session.openDatabase();
    }
}
