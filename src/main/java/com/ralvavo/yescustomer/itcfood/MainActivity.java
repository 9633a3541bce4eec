/*
 * Runs a point-of-sale screen that loads product categories into swipeable tabs, keeps a running
 * cart, and turns that cart into a saved bill or order, optionally printed on a Bluetooth printer.
 * Settings read from the "Preference" SharedPreferences in onCreate steer every later step,
 * including billing mode, category type, print format and printer type. refreshTotals reads the
 * cart from the session database, fills the total labels and builds the printable item lines.
 * showPayDialog derives the payable amount from those labels and the customer's balance, and
 * saveBill parses the same labels, writes the records, then calls printBill or printBillAlt. The
 * labels and many string fields are shared between these steps, so refreshTotals must have run for
 * the current cart before the pay dialog opens, and each save ends by clearing the cart and
 * starting Main.
 */
package com.ralvavo.yescustomer.itcfood;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.location.LocationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.printer.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import static com.ralvavo.yescustomer.itcfood.database.AppState.database;
import static com.ralvavo.yescustomer.itcfood.database.AppState.preferences;
import static com.ralvavo.yescustomer.itcfood.database.AppState.session;

/**
 * Besides the screen itself, the activity receives location fixes from LocationManager, drawer
 * selections, permission results and Google API connection callbacks. Permission results and
 * connection callbacks are handed to locationHelper, while direct location fixes only update
 * latitude, longitude and locationText.
 */
public class MainActivity extends AppCompatActivity implements
        LocationListener,
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener

{
    /**
     * Assigned in setupTabs; its tabs are bound to viewPager inside a posted Runnable, so they
     * exist only after the first layout pass following onCreate.
     */
    TabLayout tabLayout;

    /**
     * Cart-count badge text found in onCreateOptionsMenu. Because it is static, it points at the
     * badge of whichever MainActivity instance built its menu last, and the click handlers here
     * write session.getCartCount() into it.
     */
    public static TextView counterView;

    /**
     * Parallel to categoryIds: index i of both lists describes one tab, the pager takes its page
     * count from this list, and the names become the tab titles.
     */
    ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * Category ids handed to each ProductTabFragment; must keep the same length and order as
     * categoryNames because getItem reads both lists at the same position.
     */
    ArrayList<String> categoryIds = new ArrayList<String>();
    /**
     * Shared by refreshTotals, saveBill, both print methods and the date picker. It holds the
     * instant the activity was created until a delivery date is picked; showDatePicker then moves
     * it to that day at midnight, so every bill date formatted from it afterwards shows the picked
     * day.
     */
    Calendar calendar = Calendar.getInstance();
    Context context;
    ViewPager viewPager;
    RecyclerView itemRecycler;
    private RecyclerView.Adapter itemAdapter;
    public static LinearLayoutManager layoutManager;
    /**
     * Print lines rebuilt by refreshTotals, two entries per cart row. productLines holds wide rows
     * with the stored rate for printBill formats "1" and "2", productLines2 narrow rows for
     * printBillAlt formats "1" and "2", and productLines3 and productLines4 hold the tax-inclusive
     * narrow and wide rows, built only when printFormat is "3".
     */
    ArrayList<String> productLines = new ArrayList<String>();
    ArrayList<String> productLines2 = new ArrayList<String>();
    ArrayList<String> productLines3 = new ArrayList<String>();
    ArrayList<String> productLines4 = new ArrayList<String>();
    /**
     * Padded product names, one per cart row, rebuilt alongside the print lines.
     */
    ArrayList<String> productNames = new ArrayList<String>();
    /**
     * saveBill, showPayDialog and showDiscountDialog read numbers back out of these labels by
     * cutting fixed-length prefixes, so the texts set in refreshTotals and the clear button must
     * keep their exact prefixes.
     */
    TextView subTotalView, roundOffView, totalView, discountView,cgstView,sgstView,igstView,igstNewView,exciseView,qtyView;
    Button payButton,deliveryDateButton;
    /**
     * Sum of cart quantities set by refreshTotals and printed on the Total or Grand Total line of
     * every layout.
     */
    int totalQty = 0;
    /**
     * orderId takes the delivery-date button text in saveBill; discountAmount is the latest
     * accepted discount from the discount dialog, held as text until Save copies it into
     * discountText.
     */
    String orderId,discountAmount = "0";
    /**
     * Grand total parsed from the total label when the pay dialog opens; a text that fails to
     * parse leaves the previous value in place.
     */
    Double amountValue = 0.0;
    /**
     * Subtracted from the grand total in refreshTotals, so it must always parse as a number; the
     * clear button and both print methods put it back to "0".
     */
    String discountText = "0";
    private String cityName;
    RadioGroup paymentGroup,discountGroup;
    RadioButton cashButton, cardButton,discountCashButton,discountPercButton;
    /**
     * initialize runs from onCreate in Billing mode.
     * initializeWithHandler always runs in onCreate so connection changes reach printHandler.
     */
    public BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
    /**
     * Order number made of "FB" or "OB", the sales code and the matching order counter, built in
     * saveBill for category types "1" and "2" and stored with new orders.
     */
    String billNumber;
    /**
     * Invoice number built in saveBill for bills, a prefix, the sales name and a seven-digit
     * counter such as "0000012"; printed at the top of each copy.
     */
    String invoiceNo = "";
    /**
     * Amount texts passed between the dialogs, saveBill and the print methods; payableText is the
     * rounded amount due and must parse as a number once a customer row has been found.
     */
    String subTotalText = "0";
    String roundOffText = "0.0";
    String billTotalText = "0";
    String totalAmountText = "0";
    String payableText = "0";
    /**
     * prevBalance is the customer's balance_amount text. The GST and cess strings come from the
     * labels, and the four addl values collect vat_total per additional-cess name; saveBill resets
     * them to "0" at its start and each print method again after printing.
     */
    String prevBalance = "0",cgstValue = "0.0",sgstValue="0.0",cessValue = "0.0",cess36Value="0.0", addlDsft="0.0",addlRsft="0.0",addlLongs="0.0",addlKsft="0.0";
    String pendingCount = "0", tempCount = "0";
    int itemCount = 0;
    /**
     * Last whole number accepted from the discount dialog's amount and percent fields, held as
     * doubles for the arithmetic.
     */
    double discountValue = 0, discountPercent = 0;

    /**
     * balanceText is paid minus payable from the pay dialog and becomes the customer's stored
     * balance in Billing mode; paidText is the typed paid amount; paymentMode is "Cash" or "Card"
     * from the radio buttons and is saved with the bill.
     */
    String balanceText = "0", paidText = "0", paymentMode = "Cash",discountMode = "";
    /**
     * customerKey is the customer code taken from the "$"-separated customer text and used for
     * every record written in saveBill.
     */
    String customerKey,discountLabel = "",roundDiff ="0";
    LinearLayout bottomTouchLayout;
    LinearLayout itemShowLayout,toChVisibleLayout,cessLayout;
    ImageView clearButton, syncButton,discountButton;
    /**
     * Working copies of the preference counters "Billno", "Orderno", "CigNo" and "CigOrder",
     * loaded and advanced in saveBill.
     */
    int billNo, orderNo,cigNo,cigOrderNo;
    /**
     * Mostly settings copied from preferences in onCreate; customerId is set in saveBill and read
     * by both print methods, and locationText starts empty and holds "latitude,longitude" once a
     * fix arrives.
     */
    String salesCode, salesName, salesId,timeText,businessName,gstNo, pinCode,addressLine,printFormat,billingMode,priceType,orderEditFlag,editBillNo,customerId,categoryType,printerType,shopName,userType,locationText = "";
    /**
     * Running totals of saved bills and orders across all category types, from the preferences
     * "Bil" and "Ord"; their text forms key the saved item and header rows.
     */
    int bilCount,ordCount;
    /**
     * billDate is reformatted by refreshTotals, saveBill and the print methods; duplicateFlag
     * "YES" makes each print method add a second copy; cusNameId is the customer text shown as the
     * title and parsed in the pay dialog.
     */
    String billDate,duplicateFlag,duplicateName,cusNameId;
    /**
     * The four named totals add up vat_total per additional-cess name within one saveBill;
     * subTotalAmount is the sub total after any discount and is what every layout prints as Sub
     * Total or Total Net.
     */
    double dsftTotal = 0, rsftTotal = 0, longsTotal =0, ksftTotal = 0, extraTotal =0,subTotalAmount = 0;

    /**
     * Device name delivered by message 4 of printHandler.
     */
    private String deviceName = "";
    /**
     * Set in onCreateOptionsMenu; printHandler changes the connect item's icon through it.
     */
    private Menu optionsMenu;
    /**
     * locationManager and locationProvider are set in initLocation and used again in onResume and
     * onPause.
     */
    private LocationManager locationManager;
    private String locationProvider;
    /**
     * Receives the permission results and Google API connection callbacks this activity forwards.
     */
    LocationHelper locationHelper;
    double latitude,longitude;
    private Location lastLocation;

    /**
     * dd-MM-yyyy pattern used to write the chosen delivery date onto its button.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePickerDialog;
    /**
     * Filters passed to queryCategoryByStatusLevelFlag; onCreate sets printType to "1" when
     * categoryType is "1" and to "2" otherwise.
     */
    private String priceTier = "2",printType = "1";

    // Updates the printer icon on connection state changes and remembers the connected device name
    @SuppressLint("HandlerLeak")
    private final Handler printHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a state in arg1: 0 sets the disabled icon and 3 the enabled icon,
            // while any other arg1 keeps the current icon. what 4 carries the device name in its
            // data bundle under "device_name".
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            optionsMenu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_disables);
                            break;
                        case 3:
                            optionsMenu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_enabled);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    deviceName = msg.getData().getString("device_name");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads every setting from preferences, opens the session database, builds the drawer, loads
     * the category tabs, starts location and printer setup, and wires the buttons. The cart
     * survives only when the "OrderEdit" preference is "True"; otherwise it is emptied here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;

        android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // session, database and preferences are static fields of AppState, so assigning them here
        // replaces, for the whole app, whatever an earlier activity had set.
        session = new DataAccess(context);
        session.openDatabase();
        database = new DatabaseHelper(context);
        // The same private "Preference" file holds both settings and the bill counters saveBill
        // advances.
        preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        salesCode = preferences.getString("MSalesCode","");
        salesId = preferences.getString("Salesid", "");
        salesName = preferences.getString("MSalesName", "");
        // duplicateFlag "YES" adds a duplicate copy to every printed bill in both layouts.
        duplicateFlag = preferences.getString("DUPLICATE", "NO");
        duplicateName = preferences.getString("DUPLICATENAME", "Duplicate Copy");
        cusNameId = preferences.getString("CusNameid", "");
        businessName = preferences.getString("Mbusiness_name", "");
        categoryType = preferences.getString("MNcategory", "");
        gstNo = preferences.getString("Mgst", "");
        pinCode = preferences.getString("Mpincode", "");
        cityName = preferences.getString("Mcity", "");
        addressLine = preferences.getString("Maddress", "");
        // printFormat picks the layout in printBill and printBillAlt; the value "3" also makes
        // refreshTotals build the tax-inclusive item lines instead of the plain ones.
        printFormat = preferences.getString("PRINTDFORMAT", "2");
        // "Billing" saves bills, lowers stock and prints; "Order" saves order bookings with a
        // delivery date and prints nothing.
        billingMode = preferences.getString("ABILLING", "Billing").trim();
        // "True" means the cart holds an order being edited and must survive onCreate. editBillNo
        // "No" marks a new order, while any other non-empty value is the order number that
        // saveBill updates in place.
        orderEditFlag = preferences.getString("OrderEdit",  "False").trim();
        editBillNo = preferences.getString("EDITBILL", "").trim();
        priceType = preferences.getString("PriceType", "");
        // userType "1" makes the stock menu item open Stock; "2" makes it open BillReport.
        userType = preferences.getString("UserType", "");
        // shopName heads the wide receipts from printBill, while printBillAlt prints businessName
        // instead.
        shopName = preferences.getString("C_NAME", "");
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        itemRecycler = (RecyclerView) findViewById(R.id.checkout);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            // userType renames the stock entry to match where onNavigationItemSelected sends it;
            // any other value keeps the menu's own title.
            if (userType.equals("1")) {


                menu.findItem(R.id.stock).setTitle("Get Stock");
            } else if (userType.equals("2")) {

                menu.findItem(R.id.stock).setTitle("Get Bills");
            }
            navigationView.setNavigationItemSelectedListener(this);
        }
        // Header index 0 holds the sales code and sales name labels filled below.
        View view = navigationView.getHeaderView(0);
        TextView salesCodeText = (TextView) view.findViewById(R.id.salesocde);
        TextView salesNameText = (TextView) view.findViewById(R.id.salesname);
        subTotalView = (TextView) findViewById(R.id.subtotal);
        discountView = (TextView) findViewById(R.id.disc);
        roundOffView = (TextView) findViewById(R.id.roundoff);
        totalView = (TextView) findViewById(R.id.totalamt);
        cgstView = (TextView) findViewById(R.id.cgst);
        sgstView =  (TextView) findViewById(R.id.sgst);
        igstView = (TextView) findViewById(R.id.igst);
        igstNewView = (TextView) findViewById(R.id.igstnew);
        exciseView = (TextView) findViewById(R.id.excess);
        bottomTouchLayout = (LinearLayout) findViewById(R.id.bottomtouch);
        itemShowLayout = (LinearLayout) findViewById(R.id.itemshow);
        toChVisibleLayout = (LinearLayout) findViewById(R.id.tochvisible);
        cessLayout = (LinearLayout) findViewById(R.id.linearCess);
        // The cart list starts collapsed; the bottom bar, the badge and the pay button expand it.
        itemShowLayout.setVisibility(View.GONE);
        qtyView = (TextView) findViewById(R.id.qtyy);
        payButton = (Button) findViewById(R.id.pay);
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Captured once per activity, so collection rows saved later carry the time this screen
        // was created rather than the save time.
        timeText = new SimpleDateFormat("HH:mm ss").format(new Date());
        // "1" prints through printBill and "2" through printBillAlt after a Billing save; other
        // values print nothing.
        printerType = preferences.getString("PRINTERTYPE", "1");

        salesCodeText.setText(salesCode);
        salesNameText.setText(salesName);
        // The title is the raw customer text; showPayDialog later expects it to contain "$"
        // followed by the customer code.
        setTitle(cusNameId);

        // Category type "1" uses one level: the first root category's children become the tabs.
        // Any other type goes one level deeper and uses the children of that root's first child,
        // and it shows the cess row and the 36% cess label that type "1" hides.
        if (categoryType.trim().equals("1")){
            printType = "1";
            session.openDatabase();
            cessLayout.setVisibility(View.GONE);
            igstNewView.setVisibility(View.INVISIBLE);
            // Only the first row of the level query is used, as the root whose children are
            // loaded.
            Cursor cursor = session.queryCategoryByStatusLevelFlag("1", priceTier, printType);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String catId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                Cursor cursor2 = session.queryCategoryByFlagAndStatus(catId, "1");
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        String categoryName = cursor2.getString(cursor2.getColumnIndex("Category_name"));
                        String categoryId = cursor2.getString(cursor2.getColumnIndex("Main_Catid"));
                        categoryNames.add(categoryName);
                        categoryIds.add(categoryId);
                        cursor2.moveToNext();
                    }
                }
            }else {
                // With no root category the tab lists stay empty, so the pager shows no pages.
                Toast.makeText(context, R.string.noda, Toast.LENGTH_SHORT).show();
            }
        }else {
            printType = "2";
            cessLayout.setVisibility(View.VISIBLE);
            igstNewView.setVisibility(View.VISIBLE);
            // The queries below run on a database reopened just before them.
            session.closeDatabase();
            session.openDatabase();
            Cursor cursor = session.queryCategoryByStatusLevelFlag("1", priceTier, printType);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String catId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                Cursor cursor2 = session.queryCategoryByFlagAndStatus(catId, "1");
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    // Only the first child is followed; its children, not the child itself, become
                    // the tabs.
                    String catId2 = cursor2.getString(cursor2.getColumnIndex("Main_Catid"));
                    Cursor cursor3 = session.queryCategoryByFlagAndStatus(catId2, "1");
                    if (cursor3 != null && cursor3.getCount() > 0) {
                        cursor3.moveToFirst();
                        while (!cursor3.isAfterLast()) {
                            String categoryName = cursor3.getString(cursor3.getColumnIndex("Category_name"));
                            String categoryId = cursor3.getString(cursor3.getColumnIndex("Main_Catid"));
                            categoryNames.add(categoryName);
                            categoryIds.add(categoryId);
                            cursor3.moveToNext();
                        }
                    }
                }
            }else{
                Toast.makeText(context, R.string.noda, Toast.LENGTH_SHORT).show();
            }
        }
            // Must come after the category loading because the adapter reads both lists for its
            // count and pages.
            setupTabs();


            initLocation();
            // Created after initLocation; the connection and permission callbacks below go through
            // it.
            locationHelper = new LocationHelper(this);
        // Only Billing mode prepares the printer for printing; a missing Bluetooth adapter or a
        // null inside the library is caught, so the screen still opens.
        if (billingMode.equals("Billing")) {
            try {
                printer.initialize(this);
            } catch (NullPointerException | com.printer.bluetooth.BluetoothNotSupportedException e) {
                e.printStackTrace();
            }
            payButton.setText(R.string.Pay);
        }else {
            payButton.setText(R.string.Order);
        }

        // Tapping the collapsed bar expands the item list and stores "Touch" as "False"; the
        // collapse handler below stores "True".
        bottomTouchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    itemShowLayout.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor refresh = preferences.edit();
                    refresh.putString("Touch", "False");
                    refresh.apply();
            }
        });
        // Editing an order keeps the cart, clears the flag so the next onCreate empties the cart
        // again, and shows totals for the kept items; otherwise the cart left from before is
        // cleared.
        if (orderEditFlag.equals("True")){
            itemShowLayout.setVisibility(View.VISIBLE);
            SharedPreferences.Editor refresh = preferences.edit();
            refresh.putString("OrderEdit", "False");
            refresh.apply();
            refreshTotals();
        }else {
            session.closeDatabase();
            session.openDatabase();
            session.clearCart();
        }
        toChVisibleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bottomTouchLayout.setVisibility(View.VISIBLE);
                itemShowLayout.setVisibility(View.GONE);
                SharedPreferences.Editor refresh = preferences.edit();
                refresh.putString("Touch", "True");
                refresh.apply();
            }
        });
        preferences.getString("LOC", "Yes");

        clearButton = (ImageView) findViewById(R.id.clear);
        syncButton = (ImageView) findViewById(R.id.sync);
        syncButton.setVisibility(View.VISIBLE);
        discountButton = (ImageView) findViewById(R.id.discount);
        // Starts hidden; when shown, it opens the discount dialog only if the cart total is not
        // zero.
        discountButton.setVisibility(View.INVISIBLE);
        discountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                session.closeDatabase();
                session.openDatabase();
                // The database is reopened before reading the total so the check sees the current
                // cart.
                Double cartTotal = Double.valueOf(session.getCartTotal());
                if (cartTotal == 0) {
                    Toast.makeText(context, R.string.entqty,        Toast.LENGTH_SHORT).show();
                } else {
                    showDiscountDialog();

                }
            }
        });


        try {
            // Runs in both modes so printHandler hears connection changes; any failure is only
            // logged.
            printer.initializeWithHandler(this, printHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing empties the cart and the discount, recomputes the labels, then writes the
        // discount and round-off labels directly with the same prefixes that saveBill and the
        // dialogs cut off.
        clearButton.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View view) {
                session.clearCart();
                discountText = "0";
                refreshTotals();
                discountView.setText("Discount  : "+context.getString(R.string.rps) +" "+"0");
                roundOffView.setText("Round Off Diff.  0"+"0");
                try {
                    counterView.setText(session.getCartCount());
                } finally {
                }
            }
        });

        // Sync only sends the "syncbill" broadcast while the icon spins; without a network just a
        // toast is shown.
        syncButton.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View view) {

                if (isNetworkAvailable(context)) {
                    Animation clockWise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
                    syncButton.startAnimation(clockWise);
                    Intent intent = new Intent();
                    intent.setAction("syncbill");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(context, R.string.networkcon, Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Paying needs a non-zero cart total; the dialog then reads the labels refreshTotals left
        // behind.
        payButton.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View view) {
                session.closeDatabase();
                session.openDatabase();
                Double cartTotal = Double.valueOf(session.getCartTotal());
                if (cartTotal == 0) {
                    Toast.makeText(context, R.string.entqty,        Toast.LENGTH_SHORT).show();
                } else {
                    showPayDialog();
                }
            }
        });
    }

    /**
     * Inflates the menu, finds the badge counter, and keeps the menu so printHandler can swap the
     * connect icon. The badge opens the item list only when the cart count text is not "0".
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.badge);
        View badgeView = MenuItemCompat.getActionView(item);

        counterView = (TextView) badgeView.findViewById(R.id.counter);
        optionsMenu = menu;
        session.openDatabase();
        try {
            counterView.setText(session.getCartCount());
        } finally {
        }


        badgeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                session.openDatabase();
                if (session.getCartCount().equals("0")) {
                    Toast.makeText(context, "No Item Added", Toast.LENGTH_SHORT).show();
                } else {
                    itemShowLayout.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor refresh = preferences.edit();
                    refresh.putString("Touch", "False");
                    refresh.apply();
                }


            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Printer actions: connect runs selectDevice, clear forgets the saved device, and unpair
     * removes all pairings. The last two ask for confirmation first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        AlertDialog.Builder builder;
        switch (id) {

            case R.id.action_connect_device:
                try {
                    // Lets the printer library choose a device; a null dereference inside it is
                    // only logged.
                    printer.selectDevice(this);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return true;
            // Clearing the saved device and unpairing both ask first; choosing No does nothing.
            case R.id.action_clear_device: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("NGX Bluetooth Printer");
                builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            printer.clearSavedDevice();
                            Toast.makeText(getApplicationContext(), "Preferred Bluetooth printer cleared", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
                return true;
            }
            case R.id.action_unpair_device: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Bluetooth Printer unpair");
                builder.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            if (printer.clearPairing()) {
                                Toast.makeText(getApplicationContext(), "All NGX Bluetooth printer(s) unpaired", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();
                return true;
            }
        }


        // Items not handled above, such as the badge, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer entry starts its screen and finishes this one, so Back from there does not
     * return here. The stock entry goes to Stock for userType "1" and BillReport for "2"; for any
     * other userType, or an unknown item, only the drawer closes.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.home) {

            intent = new Intent(context, Main.class);

        } else if (item.getItemId() == R.id.bill) {

            intent = new Intent(context, BillReport.class);
        } else if (item.getItemId() == R.id.billsum) {
            intent = new Intent(context, Bill.class);
        } else if (item.getItemId() == R.id.product) {
            intent = new Intent(context, ProductDetails.class);
        } else if (item.getItemId() == R.id.setting) {
            intent = new Intent(context, Settings.class);
        } else if (item.getItemId() == R.id.logout) {
            // "Reme" is stored as "No" before LoginActivity starts.
            intent = new Intent(context, LoginActivity.class);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Reme", "No");
            editor.apply();
        } else if (item.getItemId() == R.id.stock) {
            if (userType.equals("1")) {
                intent = new Intent(context, Stock.class);
            } else if (userType.equals("2")) {
                intent = new Intent(context, BillReport.class);
            } else {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        } else if (item.getItemId() == R.id.orderbooking) {
            intent = new Intent(context, OrderBillReport.class);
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
     * With the drawer closed, Back starts Main without finishing this activity and without calling
     * super, so this screen stays below Main on the back stack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent mainIntent = new Intent(context,
                    Main.class);

            context.startActivity(mainIntent);


        }


    }

	/**
	 * Pager adapter reading the outer activity's category lists directly; getItem builds each page
	 * through the newInstance of one ProductTabFragment kept for that purpose.
	 */
	class CategoryPagerAdapter extends FragmentPagerAdapter {
		ProductTabFragment fragmentFactory = new ProductTabFragment();
		
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position indexes both lists, so categoryIds must be at least as long as
			// categoryNames.
			return fragmentFactory.newInstance(categoryIds.get(position), categoryNames.get(position));
		}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only delegates, so FragmentPagerAdapter reuses a fragment already attached for a
            // position before asking getItem for a new one.
            return super.instantiateItem(container, position);
        }

        @Override
		public int getCount() {
			return categoryNames.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categoryNames.get(position);
		}

	}

    /**
     * Attaches the adapter, gives each tab view present at this point equal weight, and keeps
     * neighbouring pages alive; binding tabs to the pager is posted to run after layout.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        // Tab views are children of the TabLayout's first child; the loop only touches those that
        // exist when it runs.
        for (int j = 0; j < tabLayout.getTabCount(); j++) {
            View tab = vg.getChildAt(j);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
        viewPager.setCurrentItem(0);
        // With the limit at 2, up to five fragments are kept: the current page plus two on each
        // side.
        viewPager.setOffscreenPageLimit(2);

                tabLayout.post(new Runnable() {

                    @Override

                    public void run() {

                        // setupWithViewPager creates one tab per adapter page, titled by
                        // getPageTitle.
                        tabLayout.setupWithViewPager(viewPager);

                        // Replaces the selection listener so choosing a tab moves the pager to it.
                        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                            @Override

                            public void onTabSelected(TabLayout.Tab tab) {
                                viewPager.setCurrentItem(tab.getPosition());


                            }

                            @Override

                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override

                            public void onTabReselected(TabLayout.Tab tab) {

                            }

                        });

                    }

                });

    }

    /**
     * Recomputes everything the cart shows. Six amount labels, the grand total, the round-off
     * digits and the quantity come from session sums; then each cart row with cart_stat "1" is
     * formatted for the list adapter and for the print lines. With no such rows the list gets a
     * null adapter and the print lists keep their previous contents.
     */
    public void refreshTotals() {
        Double cartTotal = session.getCartTotal();
        // DecimalFormat "##.##" rounds half-even to two decimals with US symbols, so 2.125
        // becomes "2.12" and 7.0 becomes "7", and the result parses back in any device locale.
        Double cartCTotal = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartTotal));
        // Labels follow "Prefix : ", the rps string, a space, then the number. saveBill cuts 13
        // characters here, 11 for CGST and SGST, 16 for CESS @ 5% and 14 for CESS @36%, so these
        // offsets hold only while rps is one character.
        subTotalView.setText("Sub Total : "+context.getString(R.string.rps) +" "+String.valueOf(cartCTotal));
        discountView.setText("Discount  : "+context.getString(R.string.rps) +" "+discountText);
        Double cartCgstTotal = session.getCartCgst();
        Double cartCgst =  Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartCgstTotal));
        cgstView.setText(" CGST  : "+context.getString(R.string.rps) +" "+String.valueOf(cartCgst));
        Double cartSgstTotal = session.getCartSgst();
        Double cartSgst =  Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartSgstTotal));
        sgstView.setText(" SGST  : "+context.getString(R.string.rps) +" "+String.valueOf(cartSgst));
        Double cartIgstTotal = session.getCartIgst();
        Double cartIgst =  Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartIgstTotal));
        igstView.setText(" CESS  @ 5% : "+context.getString(R.string.rps) +" "+String.valueOf(cartIgst));
        Double cartIgstNewTotal = session.getCartIgstNew();
        Double cartIgstNew =  Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartIgstNewTotal));
        igstNewView.setText("CESS @36% : "+context.getString(R.string.rps) +" "+String.valueOf(cartIgstNew));
        Double cartExciseTotal = session.getCartVatTotal();
        Double cartExcise =  Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartExciseTotal));
        exciseView.setText("Addl CESS : "+context.getString(R.string.rps) +" "+String.valueOf(cartExcise));
        // Grand total is the raw cart total plus five tax sums minus the discount: 200 + 14 + 14 +
        // 5 + 0 + 2 - 20 gives 215.0.
        Double cartNTotal = cartTotal + cartCgstTotal + cartSgstTotal + cartIgstTotal + cartIgstNewTotal + cartExciseTotal - Double.parseDouble(discountText);
        // One-decimal rounding with a "0" appended gives two printed decimals: 215.456 becomes
        // "215.5" and shows as "215.50", while 120.0 becomes "120", parses to 120.0 and shows as
        // "120.00".
        Double cartETotal = Double.parseDouble(new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US)).format(cartNTotal));
        totalView.setText("Total : " +context.getResources().getString(R.string.rps)+" "+cartETotal+"0");
        // The round-off text is whatever follows the first decimal digit of the two-decimal total:
        // 215.456 gives "215.46" and so "6", shown as "Round Off Diff.  06". A string under five
        // characters, such as "7.0" or "12.5", gives "0.0" instead.
        String cartROff = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartNTotal)));

        if (cartROff.length()>=5) {
            try {
                cartROff = cartROff.substring(cartROff.indexOf(".") + 2);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }else{
            cartROff = "0.0";
        }
        roundOffView.setText("Round Off Diff.  0"+cartROff);
        // The quantity shown here is the same value the receipts print on their Total line.
        totalQty = session.getCartQuantitySum();
        qtyView.setText("Qty : " + totalQty);
        String wholePart = "",fractionPart;
        Cursor cursor = session.queryCartByCartStat("1");
        // The date comes from the shared calendar, not the current clock.
        billDate = new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());

        // Every array and print list is rebuilt from scratch, so repeated refreshes never
        // duplicate rows.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            ArrayList<String> catIdArray, pIdsArray, pNamesArray, pRatesArray, countArray, totalArray, statusArray,vatRateArray,vatTAmountArray;
            String productId, categoryId, countValue, pNames, proRates, tAmount, cartStat,vatRate,vatTAmount;
            catIdArray = new ArrayList<String>();
            vatRateArray = new ArrayList<String>();
            vatTAmountArray = new ArrayList<String>();
            pIdsArray = new ArrayList<String>();
            pNamesArray = new ArrayList<String>();
            pRatesArray = new ArrayList<String>();
            countArray = new ArrayList<String>();
            totalArray = new ArrayList<String>();
            statusArray = new ArrayList<String>();
            productLines = new ArrayList<String>();
            productLines4 = new ArrayList<String>();
            productLines2= new ArrayList<String>();
            productLines3= new ArrayList<String>();
            productNames = new ArrayList<String>();
            int sNo = 0;
            String srNo = "0";

            while (!cursor.isAfterLast()) {
                categoryId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                productId =  cursor.getString(cursor.getColumnIndex("Product_idnew"));
                pNames = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                Double tRate = cursor.getDouble(cursor.getColumnIndex("product_ratenew"));
                String packNo = cursor.getString(cursor.getColumnIndex("product_pack"));
                String pHsnCode = cursor.getString(cursor.getColumnIndex("product_hsncode"));
                vatRate = cursor.getString(cursor.getColumnIndex("vat_rate"));
                vatTAmount = cursor.getString(cursor.getColumnIndex("vat_total"));
                cursor.getString(cursor.getColumnIndex("product_cgst"));
                cursor.getString(cursor.getColumnIndex("product_sgst"));
                cursor.getString(cursor.getColumnIndex("product_igst"));
                cursor.getString(cursor.getColumnIndex("product_igstnew"));
                // Double.toString gives a decimal point for ordinary amounts, so splitting on "."
                // yields two tokens; a single fraction digit is padded, turning 12.5 into "12.50"
                // and 12.0 into "12.00".
                Double tRateFormat = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(tRate));
                proRates = String.valueOf(tRateFormat);

                StringTokenizer decimalTokenizer = new StringTokenizer(proRates,".");
                wholePart = decimalTokenizer.nextToken();

                fractionPart = decimalTokenizer.nextToken().trim();

                if (fractionPart.length()==1){
                    proRates = wholePart+"."+fractionPart+"0";
                }
                 countValue = cursor.getString(cursor.getColumnIndex("prd_quantitynew"));
                Double tAmout = cursor.getDouble(cursor.getColumnIndex("Total_rateenew"));
                // The line total is padded the same way, 45.5 becoming "45.50".
                Double tAmoutFormat = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(tAmout));
                tAmount = String.valueOf(tAmoutFormat);

                decimalTokenizer = new StringTokenizer(tAmount,".");
                wholePart = decimalTokenizer.nextToken();

                fractionPart = decimalTokenizer.nextToken().trim();

                if (fractionPart.length()==1){
                    tAmount = wholePart+"."+fractionPart+"0";
                }

                 cartStat = cursor.getString(cursor.getColumnIndex("cart_stat"));
                catIdArray.add(categoryId);
                pIdsArray.add(productId);
                pNamesArray.add(pNames);
                pRatesArray.add(proRates);
                countArray.add(countValue);
                totalArray.add(tAmount);
                statusArray.add(cartStat);
                vatRateArray.add(vatRate);
                vatTAmountArray.add(vatTAmount);

                // The cursor advances here; the rest of the iteration only uses values already
                // read from the row.
                cursor.moveToNext();
                String pN = pNames;
                sNo = sNo+1;
                srNo = String.valueOf(sNo);
                int lineno = pN.length()/23;

                // pad the product name to 12 characters
                int countN = 12 - pN.length();
                for (int i=0;i<countN;i++){
                    pN = pN+" ";
                }
                // One-digit quantities get a leading space so " 3" lines up under "12"; longer
                // quantities stay as they are.
                if (countValue.length()==1){
                    countValue = " "+countValue;
                }else if (countValue.length()==2){
                    countValue = ""+countValue;
                }else if (countValue.length()==3){
                    countValue =""+countValue;
                }
                // Rates are right-aligned to six characters: "9.50" becomes "  9.50" and "12.50"
                // becomes " 12.50", while longer rates stay unpadded.
                if (proRates.length()==4){
                    proRates = "  "+proRates;
                }else if(proRates.length()==5){
                    proRates = " "+proRates;
                }else if(proRates.length()==6){
                    proRates = ""+proRates;
                }
                // Line totals are right-aligned to seven characters: "9.50" gets three spaces and
                // "123.50" one.
                if (tAmount.length()==4){
                    tAmount = "   "+tAmount;
                }else if(tAmount.length()==5){
                    tAmount = "  "+tAmount;
                }else if(tAmount.length()==6){
                    tAmount = " "+tAmount;
                }else if(tAmount.length()==7){
                    tAmount = ""+tAmount;
                }

                    // Format "3" fills productLines3 and productLines4 with rates that include
                    // taxes; any other format fills productLines and productLines2 with the stored
                    // rate. The other pair stays empty after the refresh.
                    if (printFormat.equals("3")) {
                        // rate including taxes for the tax-inclusive print format
                        Cursor productCursor = session.queryProductById(productId);
                        String cgstCode,sgstCode,cessCode,addlCessCode;
                       double taxCess = 0.0,cgstTax = 0.0,sgstTax = 0.0,cessTax = 0.0;
                        // Without a product row every tax code becomes "0" and is still looked up.
                        if (productCursor != null && productCursor.moveToFirst()) {
                            productCursor.moveToFirst();
                            cgstCode = productCursor.getString(productCursor.getColumnIndex("product_cgst"));
                            sgstCode = productCursor.getString(productCursor.getColumnIndex("product_sgst"));
                            cessCode = productCursor.getString(productCursor.getColumnIndex("product_cess"));
                            addlCessCode = productCursor.getString(productCursor.getColumnIndex("product_adcess"));

                        }else{
                            cgstCode = "0";
                            sgstCode = "0";
                            cessCode = "0";
                            addlCessCode = "0";
                        }

                        // The additional cess is read from tax_float as a flat amount per unit,
                        // while CGST, SGST and cess below come from tax_value as percentages of
                        // the rate.
                        Cursor addlCessCursor = session.queryTaxByCode(addlCessCode);

                        if (addlCessCursor != null && addlCessCursor.moveToFirst()) {
                            addlCessCursor.moveToFirst();
                            taxCess = addlCessCursor.getDouble(addlCessCursor.getColumnIndex("tax_float"));

                        }

                        Cursor cgstCursor = session.queryTaxByCode(cgstCode);

                        if (cgstCursor != null && cgstCursor.moveToFirst()) {
                            cgstCursor.moveToFirst();
                            cgstTax = cgstCursor.getFloat(cgstCursor.getColumnIndex("tax_value"));

                        }

                        Cursor sgstCursor = session.queryTaxByCode(sgstCode);

                        if (sgstCursor != null && sgstCursor.moveToFirst()) {
                            sgstCursor.moveToFirst();
                            sgstTax = sgstCursor.getFloat(sgstCursor.getColumnIndex("tax_value"));

                        }

                        Cursor cessCursor = session.queryTaxByCode(cessCode);

                        if (cessCursor != null && cessCursor.moveToFirst()) {
                            cessCursor.moveToFirst();
                            cessTax =  cessCursor.getFloat(cessCursor.getColumnIndex("tax_value"));

                        }
                        // For a rate of 100.00 with CGST 14, SGST 14, cess 5 and an additional
                        // cess of 2, one percent is 1.0 and the inclusive rate becomes 100 + 14 +
                        // 14 + 5 + 2 = 135.0. parseDouble ignores the padding spaces already added
                        // to proRates and countValue.
                        Double onePercentOfRate = Double.parseDouble(proRates)/100;
                        Double cgstPercentage = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(cgstTax * onePercentOfRate));
                        Double sgstPercentage = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(sgstTax * onePercentOfRate));
                        Double cessPercentage = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(cessTax * onePercentOfRate));
                        Double productRate = tRateFormat + cgstPercentage + sgstPercentage + cessPercentage + taxCess;
                        Log.e("product rate", String.valueOf(productRate));
                        // Three units at 135.0 give 405.0, padded below to "405.00".
                        Double totalWithCGST = Double.parseDouble(countValue) * productRate;
                        String totalValue = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalWithCGST)));

                        StringTokenizer tokenizer2 = new StringTokenizer(totalValue,".");
                        String state = tokenizer2.nextToken();

                        String tempText2 = tokenizer2.nextToken().trim();

                        if (tempText2.length()==1){
                            totalValue = state+"."+tempText2+"0";
                        }

                        String stringValue = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(productRate)));
                        StringTokenizer tokenizer1 = new StringTokenizer(stringValue,".");
                        state = tokenizer1.nextToken();


                         tempText2 = tokenizer1.nextToken().trim();

                        if (tempText2.length()==1){
                            stringValue = state+"."+tempText2+"0";
                        }

                        // The inclusive rate and total get the same six- and seven-character
                        // padding as the plain ones.
                        if (stringValue.length()==4){
                            stringValue = "  "+stringValue;
                        }else if(stringValue.length()==5){
                            stringValue = " "+stringValue;
                        }else if(proRates.length()==6){
                            stringValue = ""+stringValue;
                        }
                        if (totalValue.length()==4){
                            totalValue = "   "+totalValue;
                        }else if(totalValue.length()==5){
                            totalValue = "  "+totalValue;
                        }else if(totalValue.length()==6){
                            totalValue = " "+totalValue;
                        }else if(tAmount.length()==7){
                            totalValue = ""+totalValue;
                        }

                        // Each cart row becomes two print lines. The wide form puts serial, HSN
                        // code, pack, quantity, rate and amount on one line and the indented name
                        // on the next; the narrow form leaves out the rate column and shows it
                        // after the name in parentheses.
                        productLines4.add(srNo+"  "+pHsnCode+"        "+packNo+"   "+countValue+"   "+stringValue+" "+totalValue+"\n");
                        productLines3.add(srNo+"  "+pHsnCode+" "+packNo+"  "+countValue+" "+totalValue+"\n");
                        productLines4.add("  "+pN+"\n");
                        productLines3.add(pN+"("+stringValue+")"+"\n");
                    }else {
                        // Same two-line layouts, using the stored rate instead of the
                        // tax-inclusive one.
                        productLines.add(srNo+"  "+pHsnCode+"        "+packNo+"   "+countValue+"   "+proRates+" "+tAmount+"\n");
                        productLines2.add(srNo+" "+pHsnCode+"  "+packNo+"  "+countValue+" "+tAmount+"\n");
                        productLines2.add(pN+"("+proRates+")"+"\n");
                        productLines.add("  " + pN +  "\n");
                    }
                productNames.add(pN);
            }

            // A one-column grid lays the rows out as a plain list; layoutManager is static, so it
            // refers to the latest refresh of any instance.
            layoutManager = new GridLayoutManager(context, 1);
            itemRecycler.setLayoutManager(layoutManager);
            itemRecycler.setHasFixedSize(true);
            // The adapter receives the nine parallel lists, one entry per cart row in cursor
            // order.
            itemAdapter = new CheckoutAdapter(context, catIdArray, pIdsArray,
                    pNamesArray, pRatesArray, countArray,
                    totalArray, statusArray,vatRateArray,vatTAmountArray);
            itemRecycler.setAdapter(itemAdapter);
            itemAdapter.notifyDataSetChanged();
            // Scrolls to the last row so the most recently listed item is visible.
            itemRecycler.scrollToPosition(itemAdapter.getItemCount() - 1);

        } else

        {
            itemRecycler.setAdapter(null);
        }

    }

    /**
     * Picks the best provider with an empty Criteria, disabled providers included. Without fine or
     * coarse permission it returns before reading anything; otherwise the last known fix goes
     * through onLocationChanged.
     */
    private void initLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        locationProvider = locationManager.getBestProvider(criteria, false);
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
        if (lastKnownLocation != null) {
            onLocationChanged(lastKnownLocation);
        } else {
            System.out.println("Location not avilable");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
       // Stored as "latitude,longitude" and saved with each bill or order header.
       locationText = latitude+","+longitude;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Location updates use no minimum interval and a 10 meter minimum distance. The database is
     * reopened first, with or without the permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        session.openDatabase();
        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
        } else {
            // locationProvider comes from initLocation, which onCreate runs before the first
            // onResume.
            locationManager.requestLocationUpdates(locationProvider, 0, 10, this);
        }
    }


    /* Remove the locationlistener updates when Activity is paused */
    @Override
    protected void onPause() {
        // Pausing stops updates and closes the database that onResume reopens.
        super.onPause();
        locationManager.removeUpdates(this);
        session.closeDatabase();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Once connected with google api, get the location
        lastLocation = locationHelper.getLastLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection disconnects the helper.
        locationHelper.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {

            return true;

        } else {

            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Permission results are passed untouched to locationHelper.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Builds the pay dialog: shows the grand total, the customer's previous balance and the net
     * amount to pay, tracks the paid amount and balance while the user types, and on Save checks
     * the amounts and customer before calling saveBill. Billing and Order modes show different
     * rows.
     */
    @SuppressLint("SetTextI18n")
    private void showPayDialog() {
        final Dialog addCartDialog = new Dialog(context);
        addCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemShowLayout.setVisibility(View.VISIBLE);
        SharedPreferences.Editor refresh = preferences.edit();
        refresh.putString("Touch", "False");
        refresh.apply();
        addCartDialog.setContentView(R.layout.pay);
        addCartDialog.show();
        // The keyboard is kept open for entering the paid amount.
        addCartDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        LinearLayout deliveryDateLayout = (LinearLayout) addCartDialog.findViewById(R.id.deldate);
        LinearLayout linremark = (LinearLayout) addCartDialog.findViewById(R.id.linremar);
        Button saveButton = (Button) addCartDialog.findViewById(R.id.save);
        Button cancelButton = (Button) addCartDialog.findViewById(R.id.btn_prodcancel);
        // Kept in a field because saveBill reads its text as the delivery date, so saveBill relies
        // on this dialog having set it.
        deliveryDateButton = (Button) addCartDialog.findViewById(R.id.deliverydate);
        deliveryDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDatePicker();
                datePickerDialog.show();
            }
        });
        // Cutting nine characters from the total label and trimming leaves the amount, such as
        // "215.50"; amountValue keeps its old value if that text does not parse.
        totalAmountText = totalView.getText().toString().substring(9).trim();
        TextView amountText = (TextView) addCartDialog.findViewById(R.id.totalamount);
        amountText.setText(" "+totalAmountText);
        try {
            amountValue = Double.valueOf(totalAmountText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        TextView prevBalanceText = (TextView) addCartDialog.findViewById(R.id.previous);
        final TextView customerText = (TextView) addCartDialog.findViewById(R.id.waiter1);
        customerText.setClickable(false);
        paymentGroup = (RadioGroup) addCartDialog.findViewById(R.id.radio);
        cashButton = (RadioButton) addCartDialog.findViewById(R.id.cash);
        cardButton = (RadioButton) addCartDialog.findViewById(R.id.card);
        final TextView balanceAmountView = (TextView) addCartDialog.findViewById(R.id.balamount);
        final EditText paidAmountText = (EditText) addCartDialog.findViewById(R.id.amountgiven);

        paidAmountText.setFocusable(true);
        TextView totalAmountNew = (TextView) addCartDialog.findViewById(R.id.totalnewamt);
        LinearLayout netPayLayout = (LinearLayout) addCartDialog.findViewById(R.id.prevam);
        LinearLayout netTotalLayout = (LinearLayout) addCartDialog.findViewById(R.id.total);
        LinearLayout balanceLayout = (LinearLayout) addCartDialog.findViewById(R.id.balcheck);
        // Billing hides the delivery date; Order shows it and hides the net pay, net total and
        // balance rows. Any other mode changes nothing.
        if (billingMode.equals("Billing")) {
            deliveryDateLayout.setVisibility(View.GONE);
            saveButton.setText(R.string.Pay);
           } else if (billingMode.equals("Order")){
            deliveryDateLayout.setVisibility(View.VISIBLE);
            netPayLayout.setVisibility(View.GONE);
            netTotalLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            saveButton.setText(R.string.confirm);
        }
        // The customer text is split on "$" and the second non-empty token, trimmed, is the key,
        // so "A$17" gives "17". A text with fewer than two tokens throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(cusNameId,"$");
        st.nextToken();
        customerText.setText(cusNameId);
        customerKey = st.nextToken().trim();
        Cursor cursor = session.queryCustomerByCode(customerKey);

        // With no customer row, prevBalance and payableText keep their earlier values, initially
        // "0".
        if (cursor != null && cursor.moveToFirst()) {

            cursor.moveToFirst();
            prevBalance = cursor.getString(cursor.getColumnIndex("balance_amount"));
            prevBalanceText.setText(prevBalance);
            Double netPay;
            // Only a balance containing "-" is added: "-30" with a total of 215.50 gives 245.5,
            // while a positive balance leaves the net pay equal to the total.
            if (prevBalance.contains("-")) {
                // substring(1) drops the first character, expected to be the minus sign.
                Double balance = Double.valueOf(prevBalance.substring(1));
                netPay = amountValue + balance;
                netPay = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(netPay));
            } else {
                netPay = amountValue;
            }

            // Rounded to a whole number: 245.5 becomes "246" and 245.4 becomes "245".
            payableText = String.valueOf(Math.round(netPay));
            totalAmountNew.setText(payableText);


        }
        // Cash is preselected each time the dialog opens.
        cashButton.setChecked(true);
        paymentMode = "Cash";
        cashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cashButton.setChecked(true);
                paymentMode = "Cash";


            }
        });
        cardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cardButton.setChecked(true);
                paymentMode = "Card";

            }
        });
        paidAmountText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Balance is paid minus payable, so a negative value is still owed: paid 600 against
            // 621 gives -21.0. Both branches format it the same way, and payableText must parse as
            // a number. Empty input, or a decimal point typed first, blanks the label and leaves
            // paidText empty, which the save button rejects.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                paidText = paidAmountText.getText().toString().trim();
                // Inputs such as "5." and ".5" still parse, as 5.0 and 0.5.
                if (paidText.equals(".")) {
                    paidText = "";
                }
                if (paidText.length()>=1){
                double paid = Double.parseDouble(paidText);
                    if (paidAmountText.getText().toString().trim().length()>0) {
                        // payableText is the value computed when the dialog opened.
                        double payable = Double.parseDouble(payableText);
                        double balance = paid - payable;
                        if (balance > 0) {
                            Double roundedBalance = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(balance));
                            balanceText = String.valueOf(roundedBalance);
                            balanceAmountView.setText(context.getResources().getString(R.string.rps) + " " + balanceText);
                        } else {
                            Double roundedBalance = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(balance));
                            balanceText = String.valueOf(roundedBalance);
                            balanceAmountView.setText(context.getResources().getString(R.string.rps) + " " + balanceText);
                        }
                    }

            } else {
                    balanceAmountView.setText("");
                }

            }
        });
        // Cancel closes without saving; paidText, balanceText and paymentMode keep what was
        // entered.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addCartDialog.dismiss();
            }
        });
        // Save requires a paid amount not above payable: 246 against 246 passes, 250 shows the
        // amount toast. A failed parse leaves both at 0, which passes the comparison. The customer
        // text must be longer than three characters and contain "$"; its key is parsed again.
        // Billing mode also needs the paid field non-empty, while Order mode saves without that
        // check.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String customerKeyText = customerText.getText().toString().trim();
                if (paidText.length() >= 1) {
                    double paid = 0, payable = 0;
                    try {
                        paid = Double.parseDouble(paidText);
                        payable = Double.parseDouble(payableText);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (paid <= payable) {
                            if (customerText.getText().length()>3 && customerKeyText.contains("$")) {
                                StringTokenizer st = new StringTokenizer(customerKeyText,"$");
                                st.nextToken();
                                customerKey = st.nextToken().trim();
                                if (billingMode.equals("Billing")){
                                if (paidAmountText.getText().length()>=1) {
                                    saveBill(customerKey);
                                    addCartDialog.dismiss();
                                }else{
                                    Toast.makeText(context, R.string.givenamt, Toast.LENGTH_SHORT).show();
                                }

                            }
                                else{
                                    saveBill(customerKey);
                                    addCartDialog.dismiss();
                                }
                        } else {
                        Toast.makeText(context, R.string.entercus, Toast.LENGTH_SHORT).show();
                    }
                    } else {
                        Toast.makeText(context, R.string.entamt, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(context, R.string.givenamt, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Writes the cart as one bill or order: reads totals back from the labels, advances the
     * counter for the mode and category type, builds invoice and order numbers, saves each cart
     * row, saves the header and in Billing mode the collection and customer balance, prints,
     * broadcasts "syncbill", clears the cart and opens Main.
     */
    private void saveBill(String customerKey) {
       
        // Cleared first so additional-cess totals from an earlier save in this activity do not
        // carry into this one.
        cgstValue = "0";
        addlRsft = "0";
        addlLongs = "0";
        addlDsft = "0";
        addlKsft = "0";
        dsftTotal = 0;
        rsftTotal = 0;
        longsTotal = 0;
        ksftTotal = 0;
        // Offsets match the label prefixes written by refreshTotals; the round-off text comes out
        // as "0" followed by the digits after the first decimal, such as "06".
        subTotalText = subTotalView.getText().toString().substring(13).trim();
        roundOffText = roundOffView.getText().toString().substring(16).trim();
        totalAmountText = totalView.getText().toString().substring(9).trim();
        cgstValue = cgstView.getText().toString().substring(11).trim();
        sgstValue = sgstView.getText().toString().substring(11).trim();
        cessValue = igstView.getText().toString().substring(16).trim();
        cess36Value = igstNewView.getText().toString().substring(14).trim();
        // In Billing mode the delivery row is hidden, so this is whatever text the button already
        // has.
        orderId = deliveryDateButton.getText().toString();
        Log.e("location value", locationText);
        // Today's date, as dd-MM-yyyy, is kept under "prevBillDate" in the "billdate" preferences.
        SharedPreferences billDatePreferences = getSharedPreferences("billdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastBillDate = billDatePreferences.edit();
        SimpleDateFormat formatBDate = new SimpleDateFormat("dd-MM-yyyy");
        // Stored with apply; the value is today's date, not the calendar's.
        lastBillDate.putString("prevBillDate", formatBDate.format(new Date()));
        lastBillDate.apply();
        // Overwritten again by the print methods with a date and time pattern.
        this.billDate = new SimpleDateFormat("dd-MMM-yyyy").format(calendar.getTime());
        session.openDatabase();
        SimpleDateFormat formatD = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatD.format(new Date());
        // Counters default to 0 when never saved, so the first bill of a kind gets number 1.
        billNo = preferences.getInt("Billno", 0);
        orderNo = preferences.getInt("Orderno", 0);
        cigNo = preferences.getInt("CigNo", 0);
        cigOrderNo = preferences.getInt("CigOrder", 0);
        bilCount = preferences.getInt("Bil", 0);
        ordCount = preferences.getInt("Ord", 0);
        Log.e("Date", date);
         // Billing with type "1" advances billNo, Billing with type "2" advances cigNo, and Order
         // with type "1" advances orderNo; every other case, including Billing with any other
         // type, advances cigOrderNo and the order count.
         if (billingMode.equals("Billing") && categoryType.equals("1")){
        billNo++;
        bilCount++;
         }else if (billingMode.equals("Billing") && categoryType.equals("2")){
        cigNo++;
        bilCount++;
    }else if (billingMode.equals("Order") && categoryType.equals("1")){
           orderNo++;
           ordCount++;
        }else {
           cigOrderNo++;
           ordCount++;
        }

        // All six counters are written back together; later reads of preferences see the new
        // values at once, even though apply writes to disk in the background.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Billno", billNo);
        editor.putInt("Orderno", orderNo);
        editor.putInt("CigNo", cigNo);
        editor.putInt("CigOrder", cigOrderNo);
        editor.putInt("Bil", bilCount);
        editor.putInt("Ord", ordCount);
        editor.apply();
        // Text forms of the overall counts, stored as keys with each item and header row.
        String billC = String.valueOf(bilCount);
        String billOrderC = String.valueOf(ordCount);
        // English am/pm time stored with every record of this save.
        String time = new SimpleDateFormat("hh:mm a",Locale.ENGLISH).format(new Date());
        SimpleDateFormat timeM = new SimpleDateFormat("MMhhmm");
        String TimeM = timeM.format(calendar.getTime());
        String suffix = String.valueOf(billNo);
        String cigSuffix = String.valueOf(cigNo);
        // Counters are zero-padded to seven digits: 12 becomes "0000012" and 12345 becomes
        // "0012345"; six or more digits stay as they are.
        if (suffix.length()==1){
            suffix = "000000"+suffix;
        }else if (suffix.length()==2){
            suffix = "00000"+suffix;
        }else if (suffix.length()==3){
            suffix = "0000"+suffix;
        }else if (suffix.length()==4){
            suffix = "000"+suffix;
        }else if (suffix.length()==5){
            suffix = "00"+suffix;
        }
        if (cigSuffix.length()==1){
            cigSuffix = "000000"+cigSuffix;
        }else if (cigSuffix.length()==2){
            cigSuffix = "00000"+cigSuffix;
        }else if (cigSuffix.length()==3){
            cigSuffix = "0000"+cigSuffix;
        }else if (cigSuffix.length()==4){
            cigSuffix = "000"+cigSuffix;
        }else if (cigSuffix.length()==5){
            cigSuffix = "00"+cigSuffix;
        }
        // Type "1" uses the billNo suffix and orderNo, type "2" the cigNo suffix and cigOrderNo;
        // any other type leaves both numbers as the previous save set them.
        if (categoryType.equals("1")) {
            invoiceNo = "FSW/" + salesName + "/" + suffix;
            billNumber = "FB" + salesCode + orderNo;
        }else if (categoryType.equals("2")){
            invoiceNo = "MSW/" + salesName + "/" + cigSuffix;
            billNumber = "OB" + salesCode + cigOrderNo;
        }

        String catId, pId, productName, productRate, productQuantity, productTotal, productSgst,productIgst,productIgstNew;
        // Only rows with cart_stat "1" are saved, matching what refreshTotals listed.
        Cursor cursor = session.queryCartByCartStat("1");
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pId = cursor.getString(cursor.getColumnIndex("Product_idnew"));
                catId = cursor.getString(cursor.getColumnIndex("Main_Catid"));
                productName = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                productRate = cursor.getString(cursor.getColumnIndex("product_ratenew"));
                productQuantity = cursor.getString(cursor.getColumnIndex("prd_quantitynew"));
                cursor.getString(cursor.getColumnIndex("vat_rate"));
                String vatTotal = cursor.getString(cursor.getColumnIndex("vat_total"));
                productTotal = cursor.getString(cursor.getColumnIndex("Total_rateenew"));
                String productCgst = cursor.getString(cursor.getColumnIndex("product_cgst"));
                productSgst = cursor.getString(cursor.getColumnIndex("product_sgst"));
                productIgst = cursor.getString(cursor.getColumnIndex("product_igst"));
                productIgstNew = cursor.getString(cursor.getColumnIndex("product_igstnew"));
                String pHsnCode = cursor.getString(cursor.getColumnIndex("product_hsncode"));
                String pPack = cursor.getString(cursor.getColumnIndex("product_pack"));
                session.closeDatabase();
                session.openDatabase();
               // Stock is looked up per product for this salesId; with no row the stock counts as
               // "0", so available can go negative, for example 0 - 4 gives "-4". Both stock and
               // quantity must be integer strings for parseInt.
               Cursor productCursor = session.queryProductStockByIdAndCode(pId, salesId);
                String pronewStock = "0";
                if (productCursor != null && productCursor.moveToFirst()) {

                    productCursor.moveToFirst();
                    pronewStock = productCursor.getString(productCursor.getColumnIndex("stock"));
                }

                int stock=Integer.parseInt(pronewStock);
                int quantity=Integer.parseInt(productQuantity);

                String available=String.valueOf(stock-quantity);
                // The additional-cess id comes from product_adcess and is looked up by id here,
                // whereas refreshTotals looks tax codes up by code.
                productCursor = session.queryProductById(pId);
                String prdTax = "";
                if (productCursor != null && productCursor.moveToFirst()) {

                    productCursor.moveToFirst();

                     prdTax = productCursor.getString(productCursor.getColumnIndex("product_adcess"));
                    Cursor taxCursor = session.queryTaxById(prdTax);
                    Double exciseValueDouble = Double.valueOf(0);
                    if(taxCursor !=null && taxCursor.moveToFirst()) {

                        taxCursor.moveToFirst();
                       // The part of the tax name before the first "-", trimmed and upper-cased,
                       // picks the bucket, so "dsft - x" goes to DSFT. The row's vat_total is
                       // added and the bucket rounded to two decimals; names with any other prefix
                       // add nothing.
                       String tName = taxCursor.getString(taxCursor.getColumnIndex("tax_name")).toUpperCase();
                        StringTokenizer tokenizer = new StringTokenizer(tName,"-");
                        String tNameCode = tokenizer.nextToken().trim();
                        Double vatDouble = Double.parseDouble(vatTotal);
                        if (tNameCode.equals("DSFT")){
                            dsftTotal = dsftTotal + vatDouble;
                            dsftTotal = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(dsftTotal));
                            addlDsft = String.valueOf(dsftTotal);
                        }else if (tNameCode.equals("RSFT")){
                            rsftTotal = rsftTotal + vatDouble;
                            rsftTotal = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(rsftTotal));
                            addlRsft = String.valueOf(rsftTotal);
                        }else if (tNameCode.equals("LONGS")){
                            longsTotal = longsTotal + vatDouble;
                            longsTotal = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(longsTotal));
                            addlLongs = String.valueOf(longsTotal);
                        }else if (tNameCode.equals("KSFT")){
                            ksftTotal = ksftTotal + vatDouble;
                            ksftTotal = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(ksftTotal));
                            addlKsft = String.valueOf(ksftTotal);
                        }
                    }

                }else{
                    // Without a product row the item is saved with an empty tax id.
                    prdTax = "";
                }
                // The saved line amount is Total_rateenew plus product_cgst and product_sgst,
                // product_igst, product_igstnew and vat_total, rounded to two decimals. For
                // example, 100 + 14 + 14 + 5 + 0 + 2 = 135.0.
                Double lineTotal = Double.parseDouble(productTotal);
                Double productTaxSgst = Double.parseDouble(productSgst);
                Double productTaxCgst= Double.parseDouble(productCgst);
                Double productTaxIgst  = Double.parseDouble(productIgst);
                Double productTaxIgstNew = Double.parseDouble(productIgstNew);
                Double vatTaxValue      = Double.parseDouble(vatTotal);
                Double lineAmount = lineTotal + productTaxSgst + productTaxCgst + productTaxIgst + productTaxIgstNew + vatTaxValue;
                lineAmount = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(lineAmount));
                String pTAmount = String.valueOf(lineAmount);

                // Billing inserts an item row keyed by the bill count and invoice number and
                // writes the reduced stock. Order with editBillNo "No" inserts a booking keyed by
                // the order count and billNumber; otherwise a non-empty editBillNo updates the
                // booking under that number, and Order mode with an empty editBillNo saves no item
                // rows.
                if (billingMode.equals("Billing")) {
                    session.insertOrderItem(billC, catId, pId, productName, productRate, productQuantity,pTAmount,date,invoiceNo,prdTax,vatTotal,customerKey,time,productCgst,productSgst,productIgst,pHsnCode,pPack,productIgstNew,billingMode,categoryType);
                     session.updateProductStock(pId,available,salesId);
                }else if (billingMode.equals("Order") && editBillNo.equals("No")){
                    session.insertOrderBooking(billOrderC, catId, pId, productName, productRate, productQuantity,pTAmount,date,billNumber,prdTax,vatTotal,customerKey,time,productCgst,productSgst,productIgst,pHsnCode,pPack,productIgstNew,billingMode,categoryType);
                }
                else if((!editBillNo.equals("") && editBillNo !=null)){
                    session.updateOrderBooking(catId, pId, productName, productRate, productQuantity,pTAmount,date,editBillNo,prdTax,vatTotal,customerKey,time,productCgst,productSgst,productIgst,pHsnCode,pPack,productIgstNew,billingMode);
                }
                cursor.moveToNext();
            }

        }
        customerId = customerKey;
        // The stored bill total is the cart's VAT total rounded to two decimals, separate from the
        // grand total text.
        double cartVatTotal = session.getCartVatTotal();
        billTotalText = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(cartVatTotal)));

        // A label value of "06" becomes ".06".
        roundOffText = "."+roundOffText;
       // Without a discount the sub total comes from the label; with one, subTotalAmount keeps
       // what the discount dialog computed, such as 180.0 for 200 less 20.
       if (discountText.equals("0")){
           subTotalAmount = Double.parseDouble(subTotalText);
       }
        String totalQuantity = String.valueOf(totalQty);
        // Trimmed copy of the key used for the balance update below.
        String key = customerKey.trim();
        if (billingMode.equals("Billing")) {
            // The bill header reuses the counter, invoice number and totals; the collection row
            // records previous balance, paid and balance under type "Bill" with the activity's
            // start time.
            session.insertBill(bilCount, paymentMode, subTotalText, locationText, totalAmountText, roundOffText, invoiceNo, subTotalAmount, date, "0", time, "0", billTotalText, totalQuantity, paidText, balanceText, salesCode, customerKey,cgstValue,sgstValue,cessValue,cess36Value,addlDsft,addlRsft,addlLongs,addlKsft,payableText, prevBalance,billingMode,categoryType);
            session.insertCollection(invoiceNo, customerKey, prevBalance, paidText, balanceText, date, salesCode, "Bill", timeText);
        } else if (billingMode.equals("Order") && editBillNo.equals("No")) {
            // Headers follow the same split as the item rows: new orders insert under the order
            // count and billNumber, edits update under editBillNo, and an empty editBillNo in
            // Order mode writes nothing.
            session.insertOrderBill(ordCount, orderId, subTotalText, locationText, totalAmountText, roundOffText, billNumber, subTotalAmount, date, "1", time, "0", billTotalText, totalQuantity, paidText, balanceText, salesCode, customerKey,cgstValue,sgstValue,cessValue,cess36Value,addlDsft,addlRsft,addlLongs,addlKsft,payableText, prevBalance,billingMode,categoryType);
        }else if((!editBillNo.equals("") && editBillNo !=null)){
            session.updateOrderBill(orderId, subTotalText, locationText, totalAmountText, roundOffText, editBillNo, subTotalAmount, date, "1", time, "0", billTotalText, totalQuantity, paidText, balanceText, salesCode, customerKey,cgstValue,sgstValue,cessValue,cess36Value,addlDsft,addlRsft,addlLongs,addlKsft,payableText, prevBalance,billingMode);
        }


        // In Billing mode, balanceText from the pay dialog is the customer's new balance.
        if (billingMode.equals("Billing")) {
            session.updateCustomerBalance(key, balanceText);
        }
        // Only Billing prints; printerType picks the wide or narrow layout, and any other value
        // prints nothing.
        if (billingMode.equals("Billing")) {
            if (printerType.trim().equals("1")) {
                printBill();
            } else if (printerType.trim().equals("2")) {
                printBillAlt();
            }
        }
        // Sent after all writes; it is the same broadcast the sync button sends.
        Intent intent = new Intent();
        intent.setAction("syncbill");
        sendBroadcast(intent);

        // The cart is emptied and Main started without finishing this activity.
        session.clearCart();
         Intent i = new Intent(context, Main.class);
         context.startActivity(i);
        Toast.makeText(context, R.string.savedsuccess, Toast.LENGTH_SHORT).show();

    }

    /**
     * Prints the wide receipt: reads the customer row, stamps the date, then prints one of three
     * layouts by printFormat, each with a duplicate copy when duplicateFlag is "YES", and finally
     * resets the tax fields and the discount. Format "2" lists taxes under the sub total, "1"
     * packs them two per line, and any other format prints the tax-inclusive lines with Total Net
     * and Total Tax.
     */
    private void printBill() {
   String     customerKey = customerId.trim();
       String customerName = "";
      String     customerAddress1="";
       String customerMobile="";
      String  customerTin="";
       String customerAddress2="";

       // A missing customer row prints empty name, address, mobile and TIN fields.
       Cursor cursor = session.queryCustomerByCode(customerKey);
       if (cursor != null && cursor.moveToFirst()) {
           cursor.moveToFirst();
           customerName = cursor.getString(cursor.getColumnIndex("shop_name"));
           customerAddress1 = cursor.getString(cursor.getColumnIndex("address"));
           customerAddress2 = cursor.getString(cursor.getColumnIndex("address1"));
           customerMobile = cursor.getString(cursor.getColumnIndex("mobilenumber"));
           customerTin = cursor.getString(cursor.getColumnIndex("tin_no"));
       }
        TimeZone timeZone = TimeZone.getTimeZone("GMT+05:30");
        // setDefault changes the default time zone for the whole process, so every later date
        // format without an explicit zone uses GMT+05:30.
        TimeZone.setDefault(timeZone);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yy hh:mm");
        // The formatter is created after setDefault, so billDate shows the shared calendar's time
        // in that zone.
        billDate = dateFormat1.format(calendar.getTime());

               if (printFormat.equals("2")){
                printer.printText(shopName+"\n");
                printer.printText(addressLine+"\n");
                printer.printText("                 "+cityName+"\n");
                printer.printText("                 "+pinCode+"\n");
                printer.printLineFeed();
                printer.printText("          "+"GSTIN: "+gstNo+"\n");
                printer.printText("----------------------------------------------\n");
                printer.printText("                 TAX INVOICE  \n");
                printer.printText("INVOICE NO :" + invoiceNo + "\n");
                printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                printer.printText(customerName+"\n");
                printer.printText(customerAddress1+"\n");
                printer.printText(customerAddress2+"\n");
                printer.printText("Mob No : "+customerMobile + "\n");
                printer.printText("TIN No : "+customerTin + "\n");
                printer.printText("----------------------------------------------\n");
                 printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                printer.printText("----------------------------------------------\n");
                // String.valueOf gives "[a, b]"; dropping the last character and the "[" leaves
                // "a, b", and removing commas turns each ", " into " ". Every entry ends in a
                // newline, so that space starts the next line, and one more space indents the
                // first line too. Commas inside names or values disappear as well; an empty list
                // prints two spaces.
                String proPrint = String.valueOf(productLines);
                proPrint = proPrint.substring(0, proPrint.length() - 1);
                if (proPrint.startsWith("[")) {
                    proPrint = proPrint.substring(1);
                }
                String proPrintText;
                if (proPrint.contains(",")){
                    proPrintText = " "+ proPrint.replace(",", "");
                }else{
                    proPrintText = "  "+ proPrint;
                }
                printer.printText(proPrintText);
                printer.printText("                            --------------------\n");
                printer.printText("                          Sub Total   : " + subTotalAmount + "\n");
                // Category type "2" prints every tax bucket with its rate; other types print only
                // CGST and SGST.
                if (categoryType.trim().equals("2")) {
                    printer.printText("                          CGST @14%   : " + cgstValue + "\n");
                    printer.printText("                          SGST @14%   : " + sgstValue + "\n");
                    printer.printText("                          CESS @ 5%   :" + cessValue + "\n");
                    printer.printText("                          CESS @36%   :" + cess36Value + "\n");
                    printer.printText("                     Addl.CESS  DSFT  :" + addlDsft + "\n");
                    printer.printText("                     Addl.CESS  RSFT  :" + addlRsft + "\n");
                    printer.printText("                     Addl.CESS  LONGS :" + addlLongs + "\n");
                    printer.printText("                     Addl.CESS  KSFT  :" + addlKsft + "\n");
                }else {
                    printer.printText("                          CGST        : " + cgstValue + "\n");
                    printer.printText("                          SGST        : " + sgstValue + "\n");
                }

                printer.printText("----------------------------------------------\n");
                // The Total line shows the quantity and the grand total cut from the label.
                printer.printText("Total                       " + totalQty+"         "+totalAmountText+"\n");
                printer.printText("----------------------------------------------\n");

                printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                // Skipped only when the balance text is exactly "0.0", which a fully paid bill
                // gives.
                if (!balanceText.equals("0.0")) {
                    printer.printText("Balance Amount  : " + balanceText + "\n");
                }
                printer.printText("----------------------------------------------\n");
                printer.printText("                  Thank You                   \n");
                printer.printText("----------------------------------------------\n");
                printer.printLineFeed();
                printer.printLineFeed();

                // The duplicate repeats the invoice body without the city line or the GSTIN label;
                // its closing lines are printed after the format branches.
                if (duplicateFlag.equals("YES")){
                    printer.printText("                  DUPLICATE BILL            \n");
                    printer.printText(shopName+"\n");
                    printer.printText(addressLine+"\n");
                    printer.printText(pinCode);
                    printer.printLineFeed();
                    printer.printText(gstNo + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                 TAX INVOICE  \n");
                    printer.printText("INVOICE NO :" + invoiceNo + "\n");
                    printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                    printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                    printer.printText(customerName+"\n");
                    printer.printText(customerAddress1+"\n");
                    printer.printText(customerAddress2+"\n");
                    printer.printText("Mob No : "+customerMobile + "\n");
                    printer.printText("TIN No : "+customerTin + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                    printer.printText("----------------------------------------------\n");
                    // proPrint still contains its commas, so the same stripping yields the same
                    // item text as the first copy.
                    String proPrint1 = proPrint;
                    if (proPrint1.startsWith("[")) {
                        proPrint1 = proPrint1.substring(1);
                    }
                    if (proPrint1.contains(",")){
                        proPrint1 = proPrint1.replace(",", "");
                        proPrint1 = " "+ proPrint1;
                    }else{
                        proPrint1 = "  "+ proPrint1;
                    }

                    printer.printText(proPrint1);
                    printer.printText("                            --------------------\n");
                    printer.printText("                          Sub Total   : " + subTotalAmount + "\n");
                    if (categoryType.trim().equals("2")) {
                        printer.printText("                          CGST @14%   : " + cgstValue + "\n");
                        printer.printText("                          SGST @14%   : " + sgstValue + "\n");
                        printer.printText("                          CESS @ 5%   :" + cessValue + "\n");
                        printer.printText("                          CESS @36%   :" + cess36Value + "\n");
                        printer.printText("                     Addl.CESS  DSFT  :" + addlDsft + "\n");
                        printer.printText("                     Addl.CESS  RSFT  :" + addlRsft + "\n");
                        printer.printText("                     Addl.CESS  LONGS :" + addlLongs + "\n");
                        printer.printText("                     Addl.CESS  KSFT  :" + addlKsft + "\n");
                    }else {
                        printer.printText("                          CGST        : " + cgstValue + "\n");
                        printer.printText("                          SGST        : " + sgstValue + "\n");
                    }

                    printer.printText("----------------------------------------------\n");
                    printer.printText("Total                       " + totalQty+"         "+totalAmountText+"\n");
                    printer.printText("----------------------------------------------\n");

                    printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                    if (!balanceText.equals("0.0")) {
                        printer.printText("Balance Amount  : " + balanceText + "\n");
                    }
                }

               }else if (printFormat.equals("1")){
                   // right-align the additional cess values to five characters
                   if (addlDsft.length() == 1 ){
                       addlDsft = "    "+addlDsft;
                   }else if (addlDsft.length() == 2){
                       addlDsft = "   "+addlDsft;
                   }else if (addlDsft.length() == 3){
                       addlDsft = "  "+addlDsft;
                   }else if (addlDsft.length() == 4){
                       addlDsft = " "+addlDsft;
                   }else if (addlDsft.length() == 5){
                       addlDsft = ""+addlDsft;
                   }
                   if (addlRsft.length() == 1 ){
                       addlRsft = "    "+addlRsft;
                   }else if (addlRsft.length() == 2){
                       addlRsft = "   "+addlRsft;
                   }else if (addlRsft.length() == 3){
                       addlRsft = "  "+addlRsft;
                   }else if (addlRsft.length() == 4){
                       addlRsft = " "+addlRsft;
                   }else if (addlRsft.length() == 5){
                       addlRsft = ""+addlRsft;
                   }
                   if (addlLongs.length() == 1 ){
                       addlLongs = "    "+addlLongs;
                   }else if (addlLongs.length() == 2){
                       addlLongs = "   "+addlLongs;
                   }else if (addlLongs.length() == 3){
                       addlLongs = "  "+addlLongs;
                   }else if (addlLongs.length() == 4){
                       addlLongs = " "+addlLongs;
                   }else if (addlLongs.length() == 5){
                       addlLongs = ""+addlLongs;
                   }
                   if (addlKsft.length() == 1 ){
                       addlKsft = "    "+addlKsft;
                   }else if (addlKsft.length() == 2){
                       addlKsft = "   "+addlKsft;
                   }else if (addlKsft.length() == 3){
                       addlKsft = "  "+addlKsft;
                   }else if (addlKsft.length() == 4){
                       addlKsft = " "+addlKsft;
                   }else if (addlKsft.length() == 5){
                       addlKsft = ""+addlKsft;
                   }
                    // The pin code has no newline of its own, so format "1" prints it and the GST
                    // number on one line.
                    printer.printText(shopName+"\n");
                    printer.printText(addressLine+"\n");
                    printer.printText(pinCode);
                    printer.printText(gstNo + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                 TAX INVOICE  \n");
                    printer.printText("INVOICE NO :" + invoiceNo + "\n");
                    printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                    printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                    printer.printText(customerName+"\n");
                    // Format "1" joins the two address lines, and mobile with TIN, onto single
                    // lines.
                    printer.printText(customerAddress1+" "+customerAddress2+"\n");
                    printer.printText("Mob No : "+customerMobile + "       TIN No : "+customerTin + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                    printer.printText("----------------------------------------------\n");
                    String proPrint1 = String.valueOf(productLines);
                    proPrint1 = proPrint1.substring(0, proPrint1.length() - 1);
                    if (proPrint1.startsWith("[")) {
                        proPrint1 = proPrint1.substring(1);
                    }
                    String proPrint1Text;
                    if (proPrint1.contains(",")){
                        proPrint1Text = " "+ proPrint1.replace(",", "");
                    }else{
                        proPrint1Text = "  "+ proPrint1;
                    }
                    printer.printText(proPrint1Text);
                    printer.printText("                            --------------------\n");
                    printer.printText("                          Sub Total   : " + subTotalAmount + "\n");
                    if (categoryType.trim().equals("2")) {
                        // The padded additional-cess values form a left column and the GST and
                        // cess values a right one.
                        printer.printText("Addl.CESS  DSFT  "+addlDsft   + "     CGST @14%  " + cgstValue + "\n");
                        printer.printText("Addl.CESS  RSFT  "+   addlRsft    + "     SGST @14%  " + sgstValue + "\n");
                        printer.printText("Addl.CESS  LONGS"+ addlLongs  + "    CESS @ 5%  " + cessValue + "\n");
                        printer.printText("Addl.CESS  KSFT  "+ addlKsft  + "     CESS @36%  " + cess36Value + "\n");
                    }else {
                        printer.printText("CGST            :" + cgstValue +"     SGST      :"+sgstValue+ "\n");
                    }

                    printer.printText("----------------------------------------------\n");
                    printer.printText("Total                       " + totalQty+"         "+totalAmountText+"\n");
                    printer.printText("----------------------------------------------\n");

                    printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                    if (!balanceText.equals("0.0")) {
                        printer.printText("Balance Amount  : " + balanceText + "\n");
                    }
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                  Thank You                   \n");
                    printer.printText("----------------------------------------------\n");
                    printer.printLineFeed();
                    printer.printLineFeed();

                    if (duplicateFlag.equals("YES")){
                        printer.printText("                  DUPLICATE BILL            \n");
                        printer.printText(shopName+"\n");
                        printer.printText(addressLine+"\n");
                        printer.printText(pinCode);
                        printer.printText(gstNo + "\n");
                        printer.printText("----------------------------------------------\n");
                        printer.printText("                 TAX INVOICE  \n");
                        printer.printText("INVOICE NO :" + invoiceNo + "\n");
                        printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                        printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                        printer.printText(customerName+"\n");
                        printer.printText(customerAddress1+"\n");
                        printer.printText(customerAddress2+"\n");
                        printer.printText("Mob No : "+customerMobile + "\n");
                        printer.printText("TIN No : "+customerTin + "\n");
                        printer.printText("----------------------------------------------\n");
                        printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                        printer.printText("----------------------------------------------\n");
                        String proPrint2 = proPrint1;
                        if (proPrint2.startsWith("[")) {
                            proPrint2 = proPrint2.substring(1);
                        }
                        if (proPrint2.contains(",")){
                            proPrint2 = proPrint2.replace(",", "");
                            proPrint2 = " "+ proPrint2;
                        }else{
                            proPrint2 = "  "+ proPrint2;
                        }
                        printer.printText(proPrint2);
                        printer.printText("                            --------------------\n");
                        printer.printText("                          Sub Total   : " + subTotalAmount + "\n");
                        if (categoryType.trim().equals("2")) {
                            printer.printText("Addl.CESS  DSFT  "+addlDsft   + "     CGST @14%  " + cgstValue + "\n");
                            printer.printText("Addl.CESS  RSFT  "+   addlRsft    + "     SGST @14%  " + sgstValue + "\n");
                            printer.printText("Addl.CESS  LONGS "+ addlLongs  + "     CESS @ 5%  " + cessValue + "\n");
                            printer.printText("Addl.CESS  KSFT  "+ addlKsft  + "     CESS @36%  " + cess36Value + "\n");
                        }else {
                            printer.printText("CGST            :" + cgstValue +"     SGST       "+sgstValue+ "\n");
                        }

                        printer.printText("----------------------------------------------\n");
                        printer.printText("Total                       " + totalQty+"         "+totalAmountText+"\n");
                        printer.printText("----------------------------------------------\n");

                        printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                        if (!balanceText.equals("0.0")) {
                            printer.printText("Balance Amount  : " + balanceText + "\n");
                        }
                    }

               }
                else{
                    printer.printText(shopName+"\n");
                    printer.printText(addressLine+"\n");
                    printer.printText("                 "+cityName+"\n");
                    printer.printText("                 "+pinCode+"\n");
                    printer.printLineFeed();
                    printer.printText("          "+"GSTIN: "+gstNo+"\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                 TAX INVOICE  \n");
                    printer.printText("INVOICE NO :" + invoiceNo + "\n");
                    printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                    printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                    printer.printText(customerName+"\n");
                    printer.printText(customerAddress1+"\n");
                    printer.printText(customerAddress2+"\n");
                    printer.printText("Mob No : "+customerMobile + "\n");
                    printer.printText("TIN No : "+customerTin + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                    printer.printText("----------------------------------------------\n");
                    // Uses the tax-inclusive wide lines, which refreshTotals fills only for format
                    // "3"; for any other format reaching here the item area prints just two
                    // spaces.
                    String proPrint1 = String.valueOf(productLines4);
                    proPrint1 = proPrint1.substring(0, proPrint1.length() - 1);
                    if (proPrint1.startsWith("[")) {
                        proPrint1 = proPrint1.substring(1);
                    }
                    String proPrint1Text;
                    if (proPrint1.contains(",")){
                        proPrint1Text = " "+ proPrint1.replace(",", "");
                    }else {

                        proPrint1Text = "  " + proPrint1;
                    }
                    printer.printText(proPrint1Text);

                   // Total tax adds the eight tax strings: 14 + 14 + 5 + 0 + 2 + 0 + 0 + 0 gives
                   // 35.0, printed as "35.00". Each string must parse as a number.
                   Double totalTaxDouble = Double.parseDouble(cgstValue) +Double.parseDouble(sgstValue)+Double.parseDouble(cessValue)+ Double.parseDouble(cess36Value)+  Double.parseDouble(addlDsft)+Double.parseDouble(addlRsft)+Double.parseDouble(addlLongs) +  Double.parseDouble(addlKsft);
                  String totalTax = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalTaxDouble)));
                    StringTokenizer decimalTokenizer = new StringTokenizer(totalTax,".");
                    String wholePart = decimalTokenizer.nextToken();

                    String fractionPart = decimalTokenizer.nextToken().trim();

                    if (fractionPart.length()==1){
                        totalTax = wholePart+"."+fractionPart+"0";
                    }

                    printer.printText("----------------------------------------------\n");

                    // Total Net prints the discounted sub total, and Grand Total the grand total
                    // cut from the label.
                    printer.printText("                      Total Net       : " + subTotalAmount + "\n");
                    printer.printText("                      Total Tax       : " + totalTax + "\n");
                    printer.printText("----------------------------------------------\n");
                    printer.printText("Grand Total                 " + totalQty+"         "+totalAmountText+"\n");
                    printer.printText("----------------------------------------------\n");

                    printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                    if (!balanceText.equals("0.0")) {
                        printer.printText("Balance Amount  : " + balanceText + "\n");
                    }
                    printer.printText("----------------------------------------------\n");
                    if (categoryType.trim().equals("2")) {
                        printer.printText("                          CGST @14%   : " + cgstValue + "\n");
                        printer.printText("                          SGST @14%   : " + sgstValue + "\n");
                        printer.printText("                          CESS @ 5%   :" + cessValue + "\n");
                        printer.printText("                          CESS @36%   :" + cess36Value + "\n");
                        printer.printText("                     Addl.CESS  DSFT  :" + addlDsft + "\n");
                        printer.printText("                     Addl.CESS  RSFT  :" + addlRsft + "\n");
                        printer.printText("                     Addl.CESS  LONGS :" + addlLongs + "\n");
                        printer.printText("                     Addl.CESS  KSFT  :" + addlKsft + "\n");
                    }else {
                        printer.printText("                          CGST        : " + cgstValue + "\n");
                        printer.printText("                          SGST        : " + sgstValue + "\n");
                    }
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                  Thank You                   \n");
                    printer.printText("----------------------------------------------\n");
                    printer.printLineFeed();
                    printer.printLineFeed();

                    if (duplicateFlag.equals("YES")){
                        printer.printText("                  DUPLICATE BILL            \n");
                        printer.printText(shopName+"\n");
                        printer.printText(addressLine+"\n");
                        printer.printText(pinCode);
                        printer.printLineFeed();
                        printer.printText(gstNo + "\n");
                        printer.printText("----------------------------------------------\n");
                        printer.printText("                 TAX INVOICE  \n");
                        printer.printText("INVOICE NO :" + invoiceNo + "\n");
                        printer.printText( "SOLD TO,                DT :  " + billDate + "\n");
                        printer.printText( "Customer Id :" + customerId + "        Previous Bal :" + prevBalance + "\n");
                        printer.printText(customerName+"\n");
                        printer.printText(customerAddress1+"\n");
                        printer.printText(customerAddress2+"\n");
                        printer.printText("Mob No : "+customerMobile + "\n");
                        printer.printText("TIN No : "+customerTin + "\n");
                        printer.printText("----------------------------------------------\n");
                        printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount\n");
                        printer.printText("----------------------------------------------\n");
                        String proPrint11 = proPrint1;
                        if (proPrint11.startsWith("[")) {
                            proPrint11 = proPrint11.substring(1);
                        }
                        if (proPrint11.contains(",")){
                            proPrint11 = proPrint11.replace(",", "");
                            proPrint11 = " "+ proPrint11;
                        }else {
                            proPrint11 = "  " + proPrint11;
                        }
                        printer.printText(proPrint11);
                        printer.printText("                            --------------------\n");

                        if (categoryType.trim().equals("2")) {
                            printer.printText("                          CGST @14%   : " + cgstValue + "\n");
                            printer.printText("                          SGST @14%   : " + sgstValue + "\n");
                            printer.printText("                          CESS @ 5%   :" + cessValue + "\n");
                            printer.printText("                          CESS @36%   :" + cess36Value + "\n");
                            printer.printText("                     Addl.CESS  DSFT  :" + addlDsft + "\n");
                            printer.printText("                     Addl.CESS  RSFT  :" + addlRsft + "\n");
                            printer.printText("                     Addl.CESS  LONGS :" + addlLongs + "\n");
                            printer.printText("                     Addl.CESS  KSFT  :" + addlKsft + "\n");
                        }else {
                            printer.printText("                          CGST        : " + cgstValue + "\n");
                            printer.printText("                          SGST        : " + sgstValue + "\n");
                        }
                        printer.printText("----------------------------------------------\n");
                        printer.printText("                      Total Net       : " + subTotalAmount + "\n");
                        printer.printText("                      Total Tax       : " + totalTax + "\n");
                        printer.printText("----------------------------------------------\n");
                        printer.printText("Grand Total                " + totalQty+"         "+totalAmountText+"\n");
                        printer.printText("----------------------------------------------\n");

                        printer.printText("Total Amount to Pay : " + payableText + "      Paid : " + paidText + "\n");
                        if (!balanceText.equals("0.0")) {
                            printer.printText("Balance Amount  : " + balanceText + "\n");
                        }
                    }

                        }

        // closing lines of the duplicate copy
        if (duplicateFlag.equals("YES")) {
                    printer.printText("----------------------------------------------\n");
                    printer.printText("                  Thank You                   \n");
                    printer.printText("----------------------------------------------\n");
                printer.printLineFeed();
                printer.printLineFeed();
        }
        // Reset so the next saveBill starts from zero and refreshTotals stops subtracting the
        // discount of the printed bill.
        cgstValue = "0";
        addlRsft = "0";
        addlLongs = "0";
        addlDsft = "0";
        addlKsft = "0";
        discountText = "0";
        dsftTotal = 0;
        rsftTotal = 0;
        longsTotal = 0;
        ksftTotal = 0;
        // One more line feed ends the job after any duplicate copy.
        printer.printLineFeed();

    }
    /**
     * Prepares, without showing, a date dialog that starts at today; the caller shows it. Picking
     * a date moves the shared calendar to that day at midnight and writes it onto the delivery
     * button as dd-MM-yyyy.
     */
    private void showDatePicker() {
        // Date Select Listener.
        final Calendar newDate = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.getTime();
                calendar.set(year, month, day);
                deliveryDateButton.setText(dateFormat.format(calendar.getTime()));
            }
        }, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so today stays selectable while earlier days do
        // not.
        long datenow = System.currentTimeMillis()-1000;
        datePickerDialog.getDatePicker().setMinDate(datenow);
    }
    /**
     * Opens the discount dialog at the top of the screen without dimming. Amount mode accepts a
     * whole number below the sub total and percent mode a whole number up to 100; each accepted
     * entry updates discountAmount and subTotalAmount at once, and Save copies discountAmount into
     * discountText and refreshes the totals.
     */
    private void showDiscountDialog() {
        final Dialog addCartDialog = new Dialog(context);
        addCartDialog.setContentView(R.layout.discount);
        addCartDialog.setTitle("Discount");
        addCartDialog.show();
        Window window = addCartDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.dimAmount = 1.0f;
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
        final Button saveButton = (Button) addCartDialog.findViewById(R.id.save);
        final EditText discountAmountText = (EditText) addCartDialog.findViewById(R.id.discount);
        final EditText discountPercText = (EditText) addCartDialog.findViewById(R.id.dispercentage);
        discountGroup = (RadioGroup) addCartDialog.findViewById(R.id.radio1);
        discountCashButton = (RadioButton) addCartDialog.findViewById(R.id.discash);
        discountPercButton = (RadioButton) addCartDialog.findViewById(R.id.disperc);
        // Amount mode is the default, with the percent field disabled.
        discountCashButton.setChecked(true);
        discountMode = "DiscountCash";
        discountPercText.setEnabled(false);
        discountCashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                discountCashButton.setChecked(true);
                discountMode = "DiscountCash";
                // Switching modes writes "0" into the amount field, which fires its watcher and,
                // with a sub total above zero, resets discountAmount to "0.0" and subTotalAmount
                // to the full sub total.
                discountAmountText.setText("0");
                discountPercText.setEnabled(false);
                discountAmountText.setEnabled(true);

            }
        });
        discountPercButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                discountPercButton.setChecked(true);
                discountMode = "DiscountPers";
                discountAmountText.setText("0");
                discountAmountText.setEnabled(false);
                discountPercText.setEnabled(true);

            }
        });
        // The sub total is read once from its label when the dialog opens.
        subTotalText = subTotalView.getText().toString().substring(13).trim();
        final double subTotal = Double.parseDouble(subTotalText);

        discountAmountText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disCount = discountAmountText.getText().toString().trim();
                if (disCount.length() > 0) {
                    // parseInt accepts digits only, so "12.5" throws NumberFormatException. 30
                    // against a sub total of 200 gives discountAmount "30.0" and subTotalAmount
                    // 170.0; 200 or more only shows a toast and keeps the last accepted values.
                    discountValue = Integer.parseInt(disCount);
                    if (discountAmountText.getText().toString().trim().length()>0){
                    if (discountValue < subTotal) {
                        double newAmount = subTotal - discountValue;
                         subTotalAmount = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(newAmount));
                         discountAmount = String.valueOf(discountValue);
                    } else {
                        Toast.makeText(context, R.string.entercrt, Toast.LENGTH_SHORT).show();
                    }
                }
                }
            }
        });
        discountPercText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disCount = discountPercText.getText().toString().trim();
                if (disCount.length() > 0) {
                    discountPercent = Integer.parseInt(disCount);
                    if (discountPercText.getText().toString().trim().length()>0){
                    // 10 percent of 250 is 25.0, so discountAmount becomes "25.0" and
                    // subTotalAmount 225.0; anything above 100 only shows a toast.
                    if (discountPercent <= 100) {
                        Double totalAmount = Double.parseDouble(String.valueOf(subTotal));
                        Double percentDouble = Double.parseDouble(String.valueOf(discountPercent));
                        double perAmout  = percentDouble/100 *totalAmount;
                        perAmout = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(perAmout));
                        discountAmount = String.valueOf(perAmout);

                        double newAmount = subTotal - perAmout;
                        subTotalAmount = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(newAmount));
                    } else {
                        Toast.makeText(context, R.string.entercrt, Toast.LENGTH_SHORT).show();
                    }
                }
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Save takes the last accepted amount even if the field now holds a rejected one;
                // refreshTotals then subtracts it from the grand total.
                discountText = String.valueOf(discountAmount);
                 refreshTotals();
                addCartDialog.dismiss();
            }
        });
    }

    /**
     * Prints the narrow receipt with the business name in the header and the previous balance on
     * its own line. Formats "1" and "2" use productLines2 and differ only in the padding of the
     * additional-cess values; any other format uses productLines3 with Total Net and Total Tax and
     * prints the tax lines after the payment lines. Each duplicate copy carries its own closing
     * lines, and the tax fields and discount are reset at the end.
     */
    private void printBillAlt() {
        String     customerKey = customerId.trim();
        String customerName = "";
        String     customerAddress1="";
        String customerMobile="";
        String  customerTin="";
        String customerAddress2="";

        Cursor cursor = session.queryCustomerByCode(customerKey);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            customerName = cursor.getString(cursor.getColumnIndex("shop_name"));
            customerAddress1 = cursor.getString(cursor.getColumnIndex("address"));
            customerAddress2 = cursor.getString(cursor.getColumnIndex("address1"));
            customerMobile = cursor.getString(cursor.getColumnIndex("mobilenumber"));
            customerTin = cursor.getString(cursor.getColumnIndex("tin_no"));
        }
        // Same process-wide time zone change as in printBill.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+05:30");
        TimeZone.setDefault(timeZone);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yy hh:mm");
        billDate = dateFormat1.format(calendar.getTime());

        if (printFormat.equals("2")){
            printer.printText(businessName+"\n");
            printer.printText(addressLine+"\n");
            printer.printText("          "+cityName+"\n");
            printer.printText("          "+pinCode+"\n");
            printer.printLineFeed();
            printer.printText("   "+"GSTIN: "+gstNo+"\n");
            printer.printText("--------------------------------\n");
            printer.printText("          TAX INVOICE  \n");
            printer.printText("INV NO :" + invoiceNo + "\n");
            printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
            printer.printText("Customer Id :" + customerId + "\n");
            printer.printText(customerName+"\n");
            printer.printText(customerAddress1+"\n");
            printer.printText(customerAddress2+"\n");
            printer.printText("Mob No : "+customerMobile + "\n");
            printer.printText("TIN No : "+customerTin + "\n");
            printer.printText("Previous Bal : " + prevBalance + "\n");
            printer.printText("--------------------------------\n");
            printer.printText("SN HSNCODE  Pack Qty   Amount\n");
            printer.printText("--------------------------------\n");

            // Same list-to-text stripping as in printBill, applied to the narrow lines.
            String proPrint = String.valueOf(productLines2);
            proPrint = proPrint.substring(0, proPrint.length() - 1);
            if (proPrint.startsWith("[")) {
                proPrint = proPrint.substring(1);
            }
            String proPrintText;
            if (proPrint.contains(",")){
                proPrintText = " "+ proPrint.replace(",", "");
            }else{
                proPrintText = "  "+ proPrint;
            }
            printer.printText(proPrintText);
            printer.printText("             ------------------\n");
            printer.printText("             Sub Total: " + subTotalAmount + "\n");
            if (categoryType.trim().equals("2")) {
                printer.printText("             CGST @14%  " + cgstValue + "\n");
                printer.printText("             SGST @14%  " + sgstValue + "\n");
                printer.printText("             CESS @ 5%  " + cessValue + "\n");
                printer.printText("             CESS @36%  " + cess36Value + "\n");
                printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
            }else {
                printer.printText("          CGST        : " + cgstValue + "\n");
                printer.printText("          SGST        : " + sgstValue + "\n");
            }

            printer.printText("--------------------------------\n");
            printer.printText("Total         " + totalQty+"      "+totalAmountText+"\n");
            printer.printText("--------------------------------\n");

            printer.printText("Tot Amt to Pay : " + payableText + "\n");
            printer.printText("       Paid    : " + paidText + "\n");
            if (!balanceText.equals("0.0")) {
                printer.printText("Balance Amount  : " + balanceText + "\n");
            }
            printer.printText("--------------------------------\n");
            printer.printText("           Thank You            \n");
            printer.printText("--------------------------------\n");
            printer.printLineFeed();
            printer.printLineFeed();

            if (duplicateFlag.equals("YES")){
                printer.printText("           DUPLICATE BILL     \n");
                printer.printText(businessName+"\n");
                printer.printText(addressLine+"\n");
                printer.printText("          "+cityName+"\n");
                printer.printText("          "+pinCode+"\n");
                printer.printLineFeed();
                printer.printText("   "+"GSTIN: "+gstNo+"\n");
                printer.printText("--------------------------------\n");
                printer.printText("          TAX INVOICE  \n");
                printer.printText("INV NO :" + invoiceNo + "\n");
                printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
                printer.printText("Customer Id :" + customerId + "\n");
                printer.printText(customerName+"\n");
                printer.printText(customerAddress1+"\n");
                printer.printText(customerAddress2+"\n");
                printer.printText("Mob No : "+customerMobile + "\n");
                printer.printText("TIN No : "+customerTin + "\n");
                printer.printText("Previous Bal : " + prevBalance + "\n");
                printer.printText("--------------------------------\n");
                printer.printText("SN HSNCODE  Pack Qty   Amount\n");
                printer.printText("--------------------------------\n");

                // proPrint still has its commas, so the duplicate gets the same stripped text.
                String proPrint3 = proPrint;
                if (proPrint3.startsWith("[")) {
                    proPrint3 = proPrint3.substring(1);
                }
                if (proPrint3.contains(",")){
                    proPrint3 = proPrint3.replace(",", "");
                    proPrint3 = " "+ proPrint3;
                }else{
                    proPrint3 = "  "+ proPrint3;
                }
                printer.printText(proPrint3);
                printer.printText("             ------------------\n");
                printer.printText("             Sub Total: " + subTotalAmount + "\n");
                if (categoryType.trim().equals("2")) {
                    printer.printText("             CGST @14%  " + cgstValue + "\n");
                    printer.printText("             SGST @14%  " + sgstValue + "\n");
                    printer.printText("             CESS @ 5%  " + cessValue + "\n");
                    printer.printText("             CESS @36%  " + cess36Value + "\n");
                    printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                    printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                    printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                    printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
                }else {
                    printer.printText("          CGST        : " + cgstValue + "\n");
                    printer.printText("          SGST        : " + sgstValue + "\n");
                }

                printer.printText("--------------------------------\n");
                printer.printText("Total         " + totalQty+"      "+totalAmountText+"\n");
                printer.printText("--------------------------------\n");

                printer.printText("Tot Amt to Pay : " + payableText + "\n");
                printer.printText("       Paid    : " + paidText + "\n");
                if (!balanceText.equals("0.0")) {
                    printer.printText("Balance Amount  : " + balanceText + "\n");
                }

                printer.printText("--------------------------------\n");
                printer.printText("           Thank You            \n");
                printer.printText("--------------------------------\n");
                printer.printLineFeed();
                printer.printLineFeed();
            }
        }else if (printFormat.equals("1")){
            // right-align the additional cess values to five characters
            if (addlDsft.length() == 1 ){
                addlDsft = "    "+addlDsft;
            }else if (addlDsft.length() == 2){
                addlDsft = "   "+addlDsft;
            }else if (addlDsft.length() == 3){
                addlDsft = "  "+addlDsft;
            }else if (addlDsft.length() == 4){
                addlDsft = " "+addlDsft;
            }else if (addlDsft.length() == 5){
                addlDsft = ""+addlDsft;
            }
            if (addlRsft.length() == 1 ){
                addlRsft = "    "+addlRsft;
            }else if (addlRsft.length() == 2){
                addlRsft = "   "+addlRsft;
            }else if (addlRsft.length() == 3){
                addlRsft = "  "+addlRsft;
            }else if (addlRsft.length() == 4){
                addlRsft = " "+addlRsft;
            }else if (addlRsft.length() == 5){
                addlRsft = ""+addlRsft;
            }
            if (addlLongs.length() == 1 ){
                addlLongs = "    "+addlLongs;
            }else if (addlLongs.length() == 2){
                addlLongs = "   "+addlLongs;
            }else if (addlLongs.length() == 3){
                addlLongs = "  "+addlLongs;
            }else if (addlLongs.length() == 4){
                addlLongs = " "+addlLongs;
            }else if (addlLongs.length() == 5){
                addlLongs = ""+addlLongs;
            }
            if (addlKsft.length() == 1 ){
                addlKsft = "    "+addlKsft;
            }else if (addlKsft.length() == 2){
                addlKsft = "   "+addlKsft;
            }else if (addlKsft.length() == 3){
                addlKsft = "  "+addlKsft;
            }else if (addlKsft.length() == 4){
                addlKsft = " "+addlKsft;
            }else if (addlKsft.length() == 5){
                addlKsft = ""+addlKsft;
            }
            // Apart from the padded additional-cess values, this body prints the same lines as
            // format "2".
            printer.printText(businessName+"\n");
            printer.printText(addressLine+"\n");
            printer.printText("          "+cityName+"\n");
            printer.printText("          "+pinCode+"\n");
            printer.printLineFeed();
            printer.printText("   "+"GSTIN: "+gstNo+"\n");
            printer.printText("--------------------------------\n");
            printer.printText("          TAX INVOICE  \n");
            printer.printText("INV NO :" + invoiceNo + "\n");
            printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
            printer.printText("Customer Id :" + customerId + "\n");
            printer.printText(customerName+"\n");
            printer.printText(customerAddress1+"\n");
            printer.printText(customerAddress2+"\n");
            printer.printText("Mob No : "+customerMobile + "\n");
            printer.printText("TIN No : "+customerTin + "\n");
            printer.printText("Previous Bal : " + prevBalance + "\n");
            printer.printText("--------------------------------\n");
            printer.printText("SN HSNCODE  Pack Qty   Amount\n");
            printer.printText("--------------------------------\n");
            String proPrint1 = String.valueOf(productLines2);
            proPrint1 = proPrint1.substring(0, proPrint1.length() - 1);
            if (proPrint1.startsWith("[")) {
                proPrint1 = proPrint1.substring(1);
            }
            String proPrint1Text;
            if (proPrint1.contains(",")){
                proPrint1Text = " "+ proPrint1.replace(",", "");
            }else{
                proPrint1Text = "  "+ proPrint1;
            }
            printer.printText(proPrint1Text);
            printer.printText("             ------------------\n");
            printer.printText("             Sub Total: " + subTotalAmount + "\n");
            if (categoryType.trim().equals("2")) {
                printer.printText("             CGST @14%  " + cgstValue + "\n");
                printer.printText("             SGST @14%  " + sgstValue + "\n");
                printer.printText("             CESS @ 5%  " + cessValue + "\n");
                printer.printText("             CESS @36%  " + cess36Value + "\n");
                printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
            }else {
                printer.printText("          CGST        : " + cgstValue + "\n");
                printer.printText("          SGST        : " + sgstValue + "\n");
            }

            printer.printText("--------------------------------\n");
            printer.printText("Total         " + totalQty+"      "+totalAmountText+"\n");
            printer.printText("--------------------------------\n");

            printer.printText("Tot Amt to Pay : " + payableText + "\n");
            printer.printText("       Paid    : " + paidText + "\n");
            if (!balanceText.equals("0.0")) {
                printer.printText("Balance Amount  : " + balanceText + "\n");
            }
            printer.printText("--------------------------------\n");
            printer.printText("           Thank You            \n");
            printer.printText("--------------------------------\n");
            printer.printLineFeed();
            printer.printLineFeed();

            if (duplicateFlag.equals("YES")){
                printer.printText("           DUPLICATE BILL     \n");
                printer.printText(businessName+"\n");
                printer.printText(addressLine+"\n");
                printer.printText("          "+cityName+"\n");
                printer.printText("          "+pinCode+"\n");
                printer.printLineFeed();
                printer.printText("   "+"GSTIN: "+gstNo+"\n");
                printer.printText("--------------------------------\n");
                printer.printText("          TAX INVOICE  \n");
                printer.printText("INV NO :" + invoiceNo + "\n");
                printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
                printer.printText("Customer Id :" + customerId + "\n");
                printer.printText(customerName+"\n");
                printer.printText(customerAddress1+"\n");
                printer.printText(customerAddress2+"\n");
                printer.printText("Mob No : "+customerMobile + "\n");
                printer.printText("TIN No : "+customerTin + "\n");
                printer.printText("Previous Bal : " + prevBalance + "\n");
                printer.printText("--------------------------------\n");
                printer.printText("SN HSNCODE  Pack Qty   Amount\n");
                printer.printText("--------------------------------\n");
                String proPrint2 = proPrint1;
                if (proPrint2.startsWith("[")) {
                    proPrint2 = proPrint2.substring(1);
                }
                if (proPrint2.contains(",")){
                    proPrint2 = proPrint2.replace(",", "");
                    proPrint2 = " "+ proPrint2;
                }else{
                    proPrint2 = "  "+ proPrint2;
                }
                printer.printText(proPrint2);
                printer.printText("             ------------------\n");
                printer.printText("             Sub Total: " + subTotalAmount + "\n");
                if (categoryType.trim().equals("2")) {
                    printer.printText("             CGST @14%  " + cgstValue + "\n");
                    printer.printText("             SGST @14%  " + sgstValue + "\n");
                    printer.printText("             CESS @ 5%  " + cessValue + "\n");
                    printer.printText("             CESS @36%  " + cess36Value + "\n");
                    printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                    printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                    printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                    printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
                }else {
                    printer.printText("          CGST        : " + cgstValue + "\n");
                    printer.printText("          SGST        : " + sgstValue + "\n");
                }

                printer.printText("--------------------------------\n");
                printer.printText("Total         " + totalQty+"      "+totalAmountText+"\n");
                printer.printText("--------------------------------\n");

                printer.printText("Tot Amt to Pay : " + payableText + "\n");
                printer.printText("       Paid    : " + paidText + "\n");
                if (!balanceText.equals("0.0")) {
                    printer.printText("Balance Amount  : " + balanceText + "\n");
                }

                printer.printText("--------------------------------\n");
                printer.printText("           Thank You            \n");
                printer.printText("--------------------------------\n");
                printer.printLineFeed();
                printer.printLineFeed();
            }
        }else{
            printer.printText(businessName+"\n");
            printer.printText(addressLine+"\n");
            printer.printText("          "+cityName+"\n");
            printer.printText("          "+pinCode+"\n");
            printer.printLineFeed();
            printer.printText("   "+"GSTIN: "+gstNo+"\n");
            printer.printText("--------------------------------\n");
            printer.printText("          TAX INVOICE  \n");
            printer.printText("INV NO :" + invoiceNo + "\n");
            printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
            printer.printText("Customer Id :" + customerId + "\n");
            printer.printText(customerName+"\n");
            printer.printText(customerAddress1+"\n");
            printer.printText(customerAddress2 +"\n");
            printer.printText("Mob No : "+customerMobile + "\n");
            printer.printText("TIN No : "+customerTin + "\n");
            printer.printText("Previous Bal : " + prevBalance + "\n");
            printer.printText("--------------------------------\n");
            printer.printText("SN HSNCODE  Pack Qty   Amount\n");
            printer.printText("--------------------------------\n");

            // Tax-inclusive narrow lines, which refreshTotals fills only for format "3".
            String proPrint1 = String.valueOf(productLines3);
            proPrint1 = proPrint1.substring(0, proPrint1.length() - 1);
            if (proPrint1.startsWith("[")) {
                proPrint1 = proPrint1.substring(1);
            }
            String proPrint1Text;
            if (proPrint1.contains(",")){
                proPrint1Text = " "+ proPrint1.replace(",", "");
            }else{
                proPrint1Text = "  "+ proPrint1;
            }
            printer.printText(proPrint1Text);
            // Same eight-part total tax as in printBill, rounded and padded to two decimals.
            Double totalTaxDouble = Double.parseDouble(cgstValue) +Double.parseDouble(sgstValue)+Double.parseDouble(cessValue)+ Double.parseDouble(cess36Value)+  Double.parseDouble(addlDsft)+Double.parseDouble(addlRsft)+Double.parseDouble(addlLongs) +  Double.parseDouble(addlKsft);
            String totalTax = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalTaxDouble)));
            StringTokenizer decimalTokenizer = new StringTokenizer(totalTax,".");
            String wholePart = decimalTokenizer.nextToken();

            String fractionPart = decimalTokenizer.nextToken().trim();

            if (fractionPart.length()==1){
                totalTax = wholePart+"."+fractionPart+"0";
            }
            printer.printText("--------------------------------\n");
            printer.printText("        Total Net     : " + subTotalAmount + "\n");
            printer.printText("        Total Tax     : " + totalTax  + "\n");
            printer.printText("--------------------------------\n");
            printer.printText("Grand Total   " + totalQty+"     "+totalAmountText+"\n");
            printer.printText("--------------------------------\n");
            printer.printText("Tot Amt to Pay : " + payableText + "\n");
            printer.printText("          Paid : " + paidText + "\n");
            if (!balanceText.equals("0.0")) {
                printer.printText("Balance Amount  : " + balanceText + "\n");
            }
            printer.printText("--------------------------------\n");
            if (categoryType.trim().equals("2")) {
                printer.printText("             CGST @14%  " + cgstValue + "\n");
                printer.printText("             SGST @14%  " + sgstValue + "\n");
                printer.printText("             CESS @ 5%  " + cessValue + "\n");
                printer.printText("             CESS @36%  " + cess36Value + "\n");
                printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
            }else {
                printer.printText("          CGST        : " + cgstValue + "\n");
                printer.printText("          SGST        : " + sgstValue + "\n");
            }
            printer.printText("--------------------------------\n");
            printer.printText("           Thank You             \n");
            printer.printText("--------------------------------\n");
            printer.printLineFeed();
            printer.printLineFeed();

            if (duplicateFlag.equals("YES")){
                printer.printText("           DUPLICATE BILL     \n");
                printer.printText(businessName+"\n");
                printer.printText(addressLine+"\n");
                printer.printText("          "+cityName+"\n");
                printer.printText("          "+pinCode+"\n");
                printer.printLineFeed();
                printer.printText("   "+"GSTIN: "+gstNo+"\n");
                printer.printText("--------------------------------\n");
                printer.printText("          TAX INVOICE  \n");
                printer.printText("INV NO :" + invoiceNo + "\n");
                printer.printText( "SOLD TO,   DT :  " + billDate + "\n");
                printer.printText("Customer Id :" + customerId + "\n");
                printer.printText(customerName+"\n");
                printer.printText(customerAddress1+"\n");
                printer.printText(customerAddress2 +"\n");
                printer.printText("Mob No : "+customerMobile + "\n");
                printer.printText("TIN No : "+customerTin + "\n");
                printer.printText("Previous Bal : " + prevBalance + "\n");
                printer.printText("--------------------------------\n");
                printer.printText("SN HSNCODE  Pack Qty   Amount\n");
                printer.printText("--------------------------------\n");

                String proPrint2 = proPrint1;
                if (proPrint2.startsWith("[")) {
                    proPrint2 = proPrint2.substring(1);
                }
                if (proPrint2.contains(",")){
                    proPrint2 = proPrint2.replace(",", "");
                    proPrint2 = " "+ proPrint2;
                }else{
                    proPrint2 = "  "+ proPrint2;
                }
                printer.printText(proPrint2);
                printer.printText("--------------------------------\n");
                printer.printText("        Total Net     : " + subTotalAmount + "\n");
                printer.printText("        Total Tax     : " + totalTax + "\n");
                printer.printText("--------------------------------\n");
                printer.printText("Grand Total   " + totalQty+"     "+totalAmountText+"\n");
                printer.printText("--------------------------------\n");
                printer.printText("Tot Amt to Pay : " + payableText + "\n");
                printer.printText("          Paid : " + paidText + "\n");
                if (!balanceText.equals("0.0")) {
                    printer.printText("Balance Amount  : " + balanceText + "\n");
                }
                printer.printText("--------------------------------\n");
                if (categoryType.trim().equals("2")) {
                    printer.printText("             CGST @14%  " + cgstValue + "\n");
                    printer.printText("             SGST @14%  " + sgstValue + "\n");
                    printer.printText("             CESS @ 5%  " + cessValue + "\n");
                    printer.printText("             CESS @36%  " + cess36Value + "\n");
                    printer.printText("       Addl.CESS  DSFT  " + addlDsft + "\n");
                    printer.printText("       Addl.CESS  RSFT  " + addlRsft + "\n");
                    printer.printText("       Addl.CESS  LONGS " + addlLongs + "\n");
                    printer.printText("       Addl.CESS  KSFT  " + addlKsft + "\n");
                }else {
                    printer.printText("          CGST        : " + cgstValue + "\n");
                    printer.printText("          SGST        : " + sgstValue + "\n");
                }

                printer.printText("--------------------------------\n");
                printer.printText("           Thank You             \n");
                printer.printText("--------------------------------\n");
                printer.printLineFeed();
                printer.printLineFeed();
            }
        }

        // Same reset as in printBill, so the next bill starts from zero and without the discount.
        cgstValue = "0";
        addlRsft = "0";
        addlLongs = "0";
        addlDsft = "0";
        addlKsft = "0";
        discountText = "0";
        dsftTotal = 0;
        rsftTotal = 0;
        longsTotal = 0;
        ksftTotal = 0;
        printer.printLineFeed();

    }
}
