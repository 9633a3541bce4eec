/*
 * Shows one of four sales reports (bill, model-wise, collection and order) for a stored date range
 * in a single RecyclerView. It also prints duplicate bills, duplicate collection receipts and a
 * model-wise summary on a Bluetooth printer, or writes one bill as a PDF. The range is kept in
 * SharedPreferences under "Date" and "toDate" as yyyy-MM-dd text: the date pickers write it, and
 * each of the three loaders reads it, queries AppState.session, rebuilds reportRows and installs a
 * fresh adapter, stopping early when toDate is empty. loadModelWiseReport also fills itemLines and
 * four running totals, which printModelWiseReport prints, so a load must come before any print.
 * PDF export runs generateBillPdf, then checkStoragePermission (possibly again from
 * onRequestPermissionsResult), then writeBillPdf and openGeneratedPdf, and these steps share the
 * bill fields set at the start.
 */
package com.ralvavo.yescustomer.itcfood;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import java.awt.Color;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Font;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class BillReport extends android.support.v7.app.AppCompatActivity {
    /**
     * Static, so one printer object is shared by every instance of this activity and outlives it.
     * onCreate registers printerHandler with it. Every printout below is sent to it line by line
     * through printText and spaced out with printLineFeed.
     */
    public static com.printer.bluetooth.BluetoothPrinter printer = com.printer.bluetooth.BluetoothPrinter.INSTANCE;
    /**
     * Each loader builds a new adapter of its own type over a freshly created reportRows and
     * installs it, rather than updating the previous adapter. Switching report kinds therefore
     * also switches which adapter class renders the rows.
     */
    public BillReportAdapter collectionAdapter;
    public BillAdapter billAdapter;
    public BillProductAdapter modelAdapter;
    public RecyclerView recyclerView;
    /**
     * Rows currently listed. Every loader replaces this list with a new one before reading its
     * cursor, so rows from an earlier report or date range never linger.
     */
    public List<ProductItem> reportRows;

    Context context;

    Spinner reportSpinner;
    Spinner choiceSpinner;

    LinearLayout billLayout;
    LinearLayout productLayout;
    LinearLayout productMiscLayout;
    LinearLayout collectionLayout;

    TextView reportNameView;
    TextView totalQtyView;
    TextView totalAmountView;
    Button printButton;

    String businessName;
    String businessAddress;
    String businessCity;
    String businessPincode;
    String businessMobile;
    String businessGstin;
    String printerType;
    String companyName;
    String lastDownloadDate;
    String businessId;
    String branch;
    String storagePath;
    String syncDate;
    /**
     * Layout selector read from PRINTDFORMAT, default "2". In the duplicate bill printouts "1"
     * gives the order booking layout from itemLines, "2" the tax invoice from itemLines, and any
     * other value the tax invoice read from packLines. "3" is also the value that makes item rows
     * use the tax-inclusive price and go into packLines.
     */
    String printFormat;
    /**
     * Copy of the OREPORT preference, refreshed at the start of loadModelWiseReport. There "2"
     * selects the booking summary queries and any other value the item summary queries. The report
     * spinner and the date pickers write OREPORT just before each model-wise load.
     */
    String reportType;
    String trimmedSalesmanName;
    String salesmanName;
    String salesmanCode;
    String printDateTime;
    String printCompanyName;
    String companyGstin;
    String companyCityPin;
    String companyAddress;

    /**
     * customerId, billNumber and billDate identify the bill for the PDF export. generateBillPdf
     * sets all three before asking for storage access, and writeBillPdf reads them later, possibly
     * from the permission callback after the user answers.
     */
    String customerId;
    String billNumber;
    String billDate;
    /**
     * Type of the bill being printed. The duplicate bill printouts take it from the last item row
     * they read, and writeBillPdf takes it from the bill row. After trimming, "2" switches every
     * layout to the extended cess section, and any other value prints only the two main taxes.
     */
    String billType;

    /**
     * Shared by both duplicate collection printouts, which fill them from the first matching
     * collection row and then print them.
     */
    String previousBalance;
    String collectedAmount;
    String balanceAmount;
    String customerCode;
    String billTime;
    String updatedDate;

    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * yyyy-MM-dd form of the picked dates. This is the text stored in "Date" and "toDate", which
     * the loaders pass straight to the queries.
     */
    private SimpleDateFormat storageDateFormat;
    private File pdfFile;
    private Menu optionsMenu;

    Button fromDateButton;
    Button toDateButton;
    String todayDate;
    String zeroAmount = "0";
    /**
     * Fixed-width text lines waiting to be printed. loadModelWiseReport adds one line per summary
     * row. The duplicate bill printouts add two lines per item (figures, then name) when
     * printFormat is not "3". Every method that fills it starts by assigning a new list.
     */
    ArrayList<String> itemLines = new ArrayList<>();
    /**
     * Same shape as itemLines, but filled only when printFormat is "3", with the tax-inclusive
     * rate and amount. The duplicate bill printouts read it in their third layout branch.
     */
    ArrayList<String> packLines = new ArrayList<>();
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult handles only results
     * carrying this code and hands everything else to the superclass.
     */
    private final int storagePermissionCode = 111;
    /**
     * Product filter from choiceSpinner: "3" for ALL, "1" for FMCG, "2" for CIG. The bill and
     * model-wise loaders call the unfiltered query for "3" and pass any other value as the type
     * argument of the filtered query.
     */
    String reportChoice = "3";
    /**
     * Running totals of the model-wise report. loadModelWiseReport zeroes them, adds each row and
     * shows quantity and grand total on screen. printModelWiseReport prints all four, so it always
     * reflects the most recent load.
     */
    double totalQty = 0;
    double totalTax = 0;
    double totalBasic = 0;
    double grandTotal = 0;
    /**
     * Holds the instant the activity was constructed. printModelWiseReport formats that instant
     * into printDateTime.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Per-item columns that writeBillPdf appends to, one entry per item row in each list. Because
     * every loop pass adds to all six, the same index describes the same item in each list.
     */
    ArrayList<String> productNames = new ArrayList<>();
    ArrayList<String> hsnCodes = new ArrayList<>();
    ArrayList<String> packs = new ArrayList<>();
    ArrayList<String> quantities = new ArrayList<>();
    ArrayList<String> rates = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * Last device name reported to printerHandler. It stays empty until a message of kind 4
     * arrives.
     */
    private String connectedDeviceName = "";

    // Updates the printer icon and remembers the connected device name
    @SuppressLint("HandlerLeak")
    private final Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the kind of update. For 1, arg1 selects the menu icon: 0 shows the
            // disabled icon, 3 the enabled one, and 1 or 2 change nothing. 4 stores the device
            // name carried in the message bundle; 5 and unknown kinds are ignored. The icon cases
            // use optionsMenu, which exists only after onCreateOptionsMenu has run.
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            optionsMenu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_disables);
                            break;
                        case 3:
                            optionsMenu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_enabled);
                            break;
                        case 1:
                        case 2:
                            break;
                    }
                    break;
                case 4:
                    connectedDeviceName = msg.getData().getString("device_name");
                    break;
                case 5:
                    break;
            }
        }
    };

    /**
     * Two-button dialog: OK runs the given listener and Cancel just dismisses it.
     * checkStoragePermission uses it to explain the storage request before making it.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back always starts Main explicitly and finishes this screen, whatever activity was below
        // it. The action bar's up button is routed here too, so both leave the screen the same
        // way.
        Intent intent = new Intent(context, Main.class);
        context.startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.billreport);

        // context must be set before anything below, because the database objects, preferences,
        // adapters and dialogs are all created from it.
        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // AppState's fields are assigned through the class name, so these objects are static and
        // outlive this activity. The session is opened here and again in every onStart.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", MODE_PRIVATE);

        // Salesman, branch, path and sync details come from the "Preference" file. Missing keys
        // fall back to empty text, except SYNCDATE, which defaults to "3".
        salesmanName = AppState.preferences.getString("MSalesName",
                "");
        branch = AppState.preferences.getString("Branch", "").trim();
        businessId = AppState.preferences.getString("BusinessId", "").trim();
        salesmanCode = AppState.preferences.getString("MSalesCode",
                "");
        lastDownloadDate = AppState.preferences.getString("DDDATE", "");
        syncDate = AppState.preferences.getString("SYNCDATE", "3");
        storagePath = AppState.preferences.getString("Path", "").trim();

        // Business header printed on the duplicate slips and the model-wise printout and written
        // into the PDF. The defaults are empty, so a missing key prints an empty line rather than
        // failing.
        businessName = AppState.preferences.getString("Mbusiness_name", "");
        businessAddress = AppState.preferences.getString("Maddress", "");
        businessCity = AppState.preferences.getString("Mcity", "");
        businessPincode = AppState.preferences.getString("Mpincode", "");
        businessMobile = AppState.preferences.getString("Mmobile_number", "");
        businessGstin = AppState.preferences.getString("Mgst", "");
        printerType = AppState.preferences.getString("PrinterType", "");
        companyName = AppState.preferences.getString("C_NAME", "");
        trimmedSalesmanName = AppState.preferences.getString("MSalesName", "").trim();

        fromDateButton = (Button) findViewById(R.id.btnfromdate);
        toDateButton = (Button) findViewById(R.id.btntodate);

        // Today as dd-MM-yyyy, the format both date buttons display and the pickers parse back.
        // The stored preference dates use yyyy-MM-dd instead, through storageDateFormat.
        todayDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        recyclerView = (RecyclerView) findViewById(R.id.billwise_view);

        fromDateButton.setText(todayDate);
        toDateButton.setText(todayDate);
        storageDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        printCompanyName = AppState.preferences.getString("C_NAME", "");
        companyGstin = AppState.preferences.getString("C_GSTTIN", "");
        companyCityPin = AppState.preferences.getString("C_CITYPIN", "");
        companyAddress = AppState.preferences.getString("C_ADDRS", "");
        // These defaults decide behaviour on a fresh install. printFormat "2" prints the plain tax
        // invoice from itemLines, and OREPORT "1" makes the model-wise loader use the item summary
        // queries.
        printFormat = AppState.preferences.getString("PRINTDFORMAT", "2");
        reportType = AppState.preferences.getString("OREPORT", "1");

        setTitle(getString(R.string.reports));

        reportSpinner = (Spinner) findViewById(R.id.spiReports);
        choiceSpinner = (Spinner) findViewById(R.id.spiCho);
        billLayout = (LinearLayout) findViewById(R.id.bill);
        productLayout = (LinearLayout) findViewById(R.id.product);
        productMiscLayout = (LinearLayout) findViewById(R.id.productmise);
        collectionLayout = (LinearLayout) findViewById(R.id.collection);
        printButton = (Button) findViewById(R.id.print);
        totalQtyView = (TextView) findViewById(R.id.tqty);
        totalAmountView = (TextView) findViewById(R.id.totamt);
        reportNameView = (TextView) findViewById(R.id.reportname);

        // Printer setup may throw. The exception is only logged and the reports still load, since
        // nothing else in onCreate depends on the printer.
        try {
            BillReport.printer.initializeWithHandler(this, printerHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportNameView.setText(getString(R.string.bill_report));
        // Printing reloads the model-wise report first. printModelWiseReport prints only itemLines
        // and the totals, and only loadModelWiseReport rebuilds those for the current range,
        // filter and OREPORT value.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadModelWiseReport();

                printModelWiseReport();

            }
        });

        // Both ends of the range are reset to today on every creation, so the screen always opens
        // on a one-day range for today. apply() updates the in-memory preferences at once, so the
        // load just below already sees these values.
        final String currentDatepri = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("toDate", currentDatepri);
        editor.putString("Date", currentDatepri);
        editor.apply();

        // First load of the bill report, made before the spinners have their adapters. It runs
        // again after the spinners are set up.
        loadBillReport();
        List<String> reports = new ArrayList<>();
        reports.add("Bill Report");
        reports.add("Model Wise Sales Report");
        reports.add("Collection Report");
        reports.add("Order Report");
        // The report entries live in dataAdapter, but it is not given to reportSpinner here; the
        // choice spinner's listener attaches it. The label strings also act as keys, because the
        // date pickers compare the selected item with these exact texts.
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, reports);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Switching the report kind reloads the matching report. The positions follow the order of
        // the reports list above: bill, model-wise, collection, order.
        reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                parent.getItemAtPosition(position).toString();
                if (position == 0) {
                    loadBillReport();
                    billLayout.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    // OREPORT is written before loading because loadModelWiseReport reads it at
                    // its start to choose between the item and booking summary queries. Here "1"
                    // selects the item summary.
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    editor.putString("OREPORT", "1");
                    editor.apply();
                    loadModelWiseReport();
                    productLayout.setVisibility(View.VISIBLE);
                    productMiscLayout.setVisibility(View.VISIBLE);

                } else if (position == 2) {
                    loadCollectionReport();
                    productLayout.setVisibility(View.GONE);
                    productMiscLayout.setVisibility(View.GONE);
                    billLayout.setVisibility(View.GONE);
                    collectionLayout.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Same model-wise loader as position 1, but OREPORT "2" makes it use the
                    // booking summary queries instead.
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    editor.putString("OREPORT", "2");
                    editor.apply();

                    loadModelWiseReport();
                    productLayout.setVisibility(View.VISIBLE);
                    productMiscLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Filter entries in the order the listener below maps them to reportChoice: ALL, FMCG,
        // CIG.
        List<String> choices = new ArrayList<>();
        choices.add("ALL");
        choices.add("FMCG");
        choices.add("CIG");
        ArrayAdapter<String> choAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choices);
        choAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        choiceSpinner.setAdapter(choAdapter);
        choiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                // Position 0 maps to "3", the value the loaders treat as no filter. Positions 1
                // and 2 map to "1" and "2".
                if (position == 0) {
                    reportChoice = "3";

                } else if (position == 1) {
                    reportChoice = "1";
                } else if (position == 2) {
                    reportChoice = "2";
                } else {
                    return;
                }
                // Re-attaching dataAdapter puts reportSpinner back at its first entry, Bill
                // Report, so every filter change starts over on the bill report under the new
                // filter. Android also reports the initial selection of choiceSpinner, and that is
                // how reportSpinner first receives its entries.
                reportSpinner.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial state: the bill list is shown and the model-wise and collection panels are
        // hidden. The print button stays hidden until a model-wise load shows it.
        loadBillReport();
        productLayout.setVisibility(View.GONE);
        productMiscLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        printButton.setVisibility(View.GONE);
        // Each click builds a new picker, so it opens on today's date rather than on the last date
        // chosen.
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initFromDatePicker();
                fromDatePicker.show();
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initToDatePicker();
                toDatePicker.show();
            }
        });


    }

    /**
     * Builds the From-date dialog. A picked date is written to "Date" and shown on its button at
     * once. The report selected in reportSpinner is reloaded only when that date does not fall
     * after the To date.
     */
    private void initFromDatePicker() {
        Calendar calendar = Calendar.getInstance();
        fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, the same convention Calendar.set uses, so the
                // picked values go in unchanged. The time of day stays at the current time, which
                // the day-level formats below ignore.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                fromDateButton.setText(sdf.format(myCalendar.getTime()));

                // The stored date is written before the range check, so even a From date later
                // than the To date stays in "Date". The else branch below clears only the To side.
                String storedDate = storageDateFormat.format(myCalendar.getTime());

                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("Date", storedDate);
                editor.apply();

                try {
                    // Both buttons are parsed back from their dd-MM-yyyy text. If an earlier
                    // inverted range left the To button empty, parsing it throws ParseException,
                    // which is only logged, so no report reloads until a To date is picked again.
                    Date date1 = sdf.parse(toDateButton.getText().toString());
                    Date date2 = sdf.parse(fromDateButton.getText().toString());
                    long diff = date1.getTime() - date2.getTime();
                    // diff is the To date minus the From date in milliseconds. Zero means the same
                    // day, which counts as a valid range.
                    if (diff >= 0) {
                        fromDateButton.setText(sdf.format(myCalendar.getTime()));
                        editor.putString("Date", storageDateFormat.format(myCalendar.getTime()));
                        editor.apply();

                        // The reload is chosen by the spinner's label text, so these strings must
                        // stay identical to the entries added in onCreate. The model-wise and
                        // order entries rewrite OREPORT before loading, exactly as the spinner
                        // listener does.
                        String choiceType = reportSpinner.getSelectedItem().toString();
                        if (choiceType.equals("Bill Report")) {
                            loadBillReport();
                        } else if (choiceType.equals("Model Wise Sales Report")) {

                            SharedPreferences.Editor editor2 = AppState.preferences.edit();
                            editor2.putString("OREPORT", "1");
                            editor2.apply();
                            loadModelWiseReport();

                        } else if (choiceType.equals("Collection Report")) {
                            loadCollectionReport();
                        } else if (choiceType.equals("Order Report")) {
                            SharedPreferences.Editor editor2 = AppState.preferences.edit();
                            editor2.putString("OREPORT", "2");
                            editor2.apply();
                            loadModelWiseReport();
                        }
                    } else {
                        // An inverted range clears the To date on the button and in the
                        // preference, and leaves the listed rows unchanged.
                        Toast.makeText(context, R.string.choosedate
                                , Toast.LENGTH_SHORT).show();
                        toDateButton.setText("");
                        editor.putString("toDate", "");
                        editor.apply();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Builds the To-date dialog. The picked date becomes "toDate" and the button text before
     * validation. An inverted range then empties both again, and every loader returns early while
     * "toDate" is empty.
     */
    private void initToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, month, day);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
                String storedDate = storageDateFormat.format(myCalendar.getTime());
                toDateButton.setText(sdf2.format(myCalendar.getTime()));
                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("toDate", storedDate);
                editor.apply();
                try {
                    Date date1 = sdf2.parse(toDateButton.getText().toString());
                    Date date2 = sdf2.parse(fromDateButton.getText().toString());
                    long diff = date1.getTime() - date2.getTime();

                    // Same-day ranges are valid here too. The reload mirrors the From picker, so
                    // changing either end of the range refreshes the selected report.
                    if (diff >= 0) {
                        toDateButton.setText(sdf2.format(myCalendar.getTime()));
                        editor.putString("toDate", storageDateFormat.format(myCalendar.getTime()));
                        editor.apply();

                        String choiceType = reportSpinner.getSelectedItem().toString();
                        if (choiceType.equals("Bill Report")) {
                            loadBillReport();
                        } else if (choiceType.equals("Model Wise Sales Report")) {

                            SharedPreferences.Editor editor2 = AppState.preferences.edit();
                            editor2.putString("OREPORT", "1");
                            editor2.apply();
                            loadModelWiseReport();

                        } else if (choiceType.equals("Collection Report")) {
                            loadCollectionReport();
                        } else if (choiceType.equals("Order Report")) {
                            SharedPreferences.Editor editor2 = AppState.preferences.edit();
                            editor2.putString("OREPORT", "2");
                            editor2.apply();
                            loadModelWiseReport();
                        }
                    } else {
                        Toast.makeText(context, R.string.choosedate
                                , Toast.LENGTH_SHORT).show();
                        toDateButton.setText("");
                        editor.putString("toDate", "");
                        editor.apply();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The To picker cannot go past today. The From picker has no such limit, so a future From
        // date is caught only by the inverted-range check.
        toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Lists the collection entries returned by queryCollectionsBetween for the stored range,
     * adding each customer's shop name. It switches to the collection panel and hides the print
     * button before any query. An early return therefore still shows the collection panel while
     * the previous adapter's rows stay in the list.
     */
    private void loadCollectionReport() {
        collectionLayout.setVisibility(View.VISIBLE);
        billLayout.setVisibility(View.GONE);
        productLayout.setVisibility(View.GONE);
        productMiscLayout.setVisibility(View.GONE);

        reportNameView.setText("Collection");
        printButton.setVisibility(View.GONE);
        // Only the quantity total is reset here. The tax, basic and grand totals keep the values
        // of the last model-wise load.
        totalQty = 0;
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fromDate = AppState.preferences.getString("Date", currentDate);
        String toDate = AppState.preferences.getString("toDate", currentDate);
        // An empty toDate is how the date pickers mark an inverted range. Loading stops here and
        // the list keeps showing the previous rows.
        if (toDate.length() == 0) {
            return;
        }

        // The session is reopened on every load because a load that finds rows closes it again at
        // its end.
        AppState.session.openDatabase();
        Cursor collectionCursor = AppState.session.queryCollectionsBetween(fromDate, toDate);
        reportRows = new ArrayList<>();
        // moveToFirst returns false for a cursor with no rows, so both a missing cursor and an
        // empty result take the else branch.
        if (collectionCursor != null && collectionCursor.moveToFirst()) {
            collectionCursor.moveToFirst();

            do {
                // Each collection row triggers its own customer lookup by customer_id. When no
                // customer matches, the shop name stays empty instead of failing.
                String rowCustomerId = collectionCursor.getString(collectionCursor.getColumnIndex("customer_id"));
                Cursor cur = AppState.session.queryCustomerByCode(rowCustomerId);
                String customerName = "";
                if (cur != null && cur.moveToFirst()) {
                    cur.moveToFirst();
                    customerName = cur.getString(cur.getColumnIndex("shop_name"));

                }

                // The eight-argument ProductItem receives, in order, row_id, customer_id,
                // prev_amt, net_amountt, balance_amount, updated_date_fieldnew, the looked-up shop
                // name and bill_time.
                ProductItem productItem = new ProductItem(collectionCursor.getString(collectionCursor.getColumnIndex("row_id")),
                        collectionCursor.getString(collectionCursor.getColumnIndex("customer_id")),
                        collectionCursor.getString(collectionCursor.getColumnIndex("prev_amt")),
                        collectionCursor.getString(collectionCursor.getColumnIndex("net_amountt")),
                        collectionCursor.getString(collectionCursor.getColumnIndex("balance_amount")),
                        collectionCursor.getString(collectionCursor.getColumnIndex("updated_date_fieldnew")), customerName,
                        collectionCursor.getString(collectionCursor.getColumnIndex("bill_time")));
                reportRows.add(productItem);
            }
            while (collectionCursor.moveToNext());
            // A one-column grid lays the items out as a plain vertical list. The layout manager
            // and the adapter are both replaced on every load.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            collectionAdapter = new BillReportAdapter(this, reportRows);
            recyclerView.setAdapter(collectionAdapter);
            collectionAdapter.notifyDataSetChanged();
            // The cursor is closed only after all rows have been copied into ProductItem objects,
            // since the adapter never sees the cursor itself.
            collectionCursor.close();
            AppState.session.closeDatabase();

            AppState.database.close();
        } else {
            // No rows: an empty adapter replaces the old one, so the list goes blank instead of
            // keeping the previous report.
            reportRows = new ArrayList<>();
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            collectionAdapter = new BillReportAdapter(this, reportRows);
            recyclerView.setAdapter(collectionAdapter);
            collectionAdapter.notifyDataSetChanged();
            collectionCursor.close();
        }
    }

    /**
     * Lists the bills for the stored range: all bill types when reportChoice is "3", otherwise
     * only the chosen type. For each bill the tax columns are summed into one rounded figure,
     * which is passed to BillAdapter with the bill's other columns.
     */
    private void loadBillReport() {
        billLayout.setVisibility(View.VISIBLE);
        productLayout.setVisibility(View.GONE);
        productMiscLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);

        reportNameView.setText(getString(R.string.bill_report));
        printButton.setVisibility(View.GONE);
        totalQty = 0;
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fromDate = AppState.preferences.getString("Date", currentDate);
        String toDate = AppState.preferences.getString("toDate", currentDate);
        if (toDate.length() == 0) {
            return;
        }

        AppState.session.openDatabase();
        Cursor cursor;
        if (reportChoice.equals("3")) {
            cursor = AppState.session.queryBillsBetween(fromDate, toDate);
        } else {
            cursor = AppState.session.queryBillsByTypeBetween(fromDate, toDate, reportChoice);
        }

        reportRows = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();

            do {
                // The tax for one bill is the sum of product_sgst, product_cgst, product_igst and
                // vat_total.
                double billTaxSum = cursor.getDouble(cursor.getColumnIndex("product_sgst"))
                        + cursor.getDouble(cursor.getColumnIndex("product_cgst"))
                        + cursor.getDouble(cursor.getColumnIndex("product_igst"))
                        + cursor.getDouble(cursor.getColumnIndex("vat_total"));

                // "##.##" rounds to at most two decimals, has no grouping and drops trailing
                // zeros, so 3.0 formats as "3" and parses back as 3.0. US symbols keep the '.'
                // that Double.parseDouble needs, whatever the device's locale.
                DecimalFormat decim = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // "##.##" with US symbols rounds to at most two decimals and drops trailing zeros,
                // and parsing restores a double. For example, 3.333 + 3.333 = 6.666 formats as
                // "6.67" and stays "6.67". A sum of 4.5 + 4.5 = 9.0 formats as "9" and comes back
                // as "9.0".
                String billTax = String.valueOf(Double.parseDouble(decim.format(billTaxSum)));
                cursor.getDouble(cursor.getColumnIndex("net_amountt"));

                // The twelve-argument ProductItem takes bill_nonew, Total_rateenew, an empty third
                // value, updated_date_fieldnew, cardtype, customer_id, discount, advancae, the
                // rounded tax, par_charge, net_amountt and due_amount, in that order.
                ProductItem productItem = new ProductItem(cursor.getString(cursor.getColumnIndex("bill_nonew")),
                        cursor.getString(cursor.getColumnIndex("Total_rateenew")), "",
                        cursor.getString(cursor.getColumnIndex("updated_date_fieldnew")),
                        cursor.getString(cursor.getColumnIndex("cardtype")),
                        cursor.getString(cursor.getColumnIndex("customer_id")),
                        cursor.getString(cursor.getColumnIndex("discount")),
                        cursor.getString(cursor.getColumnIndex("advancae")), billTax,
                        cursor.getString(cursor.getColumnIndex("par_charge")),
                        cursor.getString(cursor.getColumnIndex("net_amountt")),
                        cursor.getString(cursor.getColumnIndex("due_amount")));
                reportRows.add(productItem);
            }
            while (cursor.moveToNext());
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            billAdapter = new BillAdapter(this, reportRows);
            recyclerView.setAdapter(billAdapter);
            billAdapter.notifyDataSetChanged();
            cursor.close();
            AppState.session.closeDatabase();

            AppState.database.close();
        } else {
            reportRows = new ArrayList<>();
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            billAdapter = new BillAdapter(this, reportRows);
            recyclerView.setAdapter(billAdapter);
            billAdapter.notifyDataSetChanged();
            cursor.close();
        }
    }

    /**
     * Builds the model-wise (or order) summary for the stored range. For each summary row it
     * creates a ProductItem for the list and a fixed-width text line for printing. It keeps
     * running totals of quantity, tax, basic value and grand total, and shows the quantity and
     * grand total on screen.
     */
    private void loadModelWiseReport() {

        // OREPORT is reread on every call, so the caller's last write decides the query. The print
        // button depends on this too, because it reloads with whichever report was chosen last.
        reportType = AppState.preferences.getString("OREPORT", "1");

        // Totals and print lines start over on each load, so printing after a load never includes
        // rows from an earlier range or filter.
        totalQty = 0;
        totalTax = 0;
        totalBasic = 0;
        grandTotal = 0;
        itemLines = new ArrayList<>();
        packLines = new ArrayList<>();

        reportNameView.setText(R.string.modelwise);
        billLayout.setVisibility(View.GONE);
        productLayout.setVisibility(View.VISIBLE);
        productMiscLayout.setVisibility(View.VISIBLE);
        printButton.setVisibility(View.VISIBLE);
        collectionLayout.setVisibility(View.GONE);

        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fromDate = AppState.preferences.getString("Date", currentDate);
        String toDate = AppState.preferences.getString("toDate", currentDate);
        // Returning here leaves the totals at zero and itemLines empty, but the on-screen quantity
        // and amount texts and the list keep their previous values.
        if (toDate.length() == 0) {
            return;
        }

        AppState.session.openDatabase();
        Cursor cursor;
        // There are four query variants. reportChoice picks unfiltered or filtered by type, and
        // reportType picks the booking summary ("2") or the item summary (anything else). Every
        // variant must supply the columns read below, such as abc, e, total and product_ratenew.
        if (reportChoice.equals("3")) {
            if (reportType.equals("2")) {
                cursor = AppState.session.queryOrderBookingSummaryBetween(fromDate, toDate);
            } else {
                cursor = AppState.session.queryOrderItemSummaryBetween(fromDate, toDate);
            }
        } else {
            if (reportType.equals("2")) {
                cursor = AppState.session.queryOrderBookingSummaryByType(fromDate, toDate, reportChoice);
            } else {
                cursor = AppState.session.queryOrderItemSummaryByType(fromDate, toDate, reportChoice);
            }
        }

        reportRows = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            do {
                // total and e are parsed with Double.valueOf, so a null or non-numeric value in
                // either column throws here. For example, total "100" and e "18" give
                // screenRowTotal "118.0", the figure handed to the on-screen row.
                String product_amt = cursor.getString(cursor.getColumnIndex("total"));
                String netamt = cursor.getString(cursor.getColumnIndex("e"));
                Double productAmtValue = Double.valueOf(product_amt);
                Double netAmtValue = Double.valueOf(netamt);
                String screenRowTotal = String.valueOf(Double.valueOf(productAmtValue.doubleValue() + netAmtValue.doubleValue()));

                // The list item carries, in order, cgst, the product id joined directly to the
                // product name, abc, sgst, igst, igstnew, e, the rate and screenRowTotal.
                ProductItem productItem = new ProductItem(cursor.getString(cursor.getColumnIndex("cgst")),
                        cursor.getString(cursor.getColumnIndex("Product_idnew"))
                        + cursor.getString(cursor.getColumnIndex("Product_namenew")),
                        cursor.getString(cursor.getColumnIndex("abc")), cursor.getString(cursor.getColumnIndex("sgst")),
                        cursor.getString(cursor.getColumnIndex("igst")),
                        cursor.getString(cursor.getColumnIndex("igstnew")),
                        cursor.getString(cursor.getColumnIndex("e")),
                        cursor.getString(cursor.getColumnIndex("product_ratenew")), screenRowTotal);

                // The printed name column is exactly seven characters wide. "Tea" is padded to
                // "Tea" plus four spaces, and "Biscuits" is cut to "Biscuit".
                String itemName = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                String itemNameStr = String.valueOf(itemName);
                int lengthItem = itemNameStr.length();
                String space = " ";
                if (lengthItem <= 7) {
                    int spaceNeeded = 7 - lengthItem;
                    for (int i = 0; i < spaceNeeded; i++) {
                        itemName = itemName + space;
                    }
                } else {
                    itemName = itemName.substring(0, 7);
                }
                // Quantity is right-aligned in three characters: "5" becomes "  5" and "12"
                // becomes " 12". A quantity of four or more characters matches no case and prints
                // as empty text, though it still counts in totalQty.
                String itemQtyStr = cursor.getString(cursor.getColumnIndex("abc"));
                String itemQuantity = "";
                if (itemQtyStr.length() == 1) {
                    itemQuantity = "  " + itemQtyStr;
                } else if (itemQtyStr.length() == 2) {
                    itemQuantity = " " + itemQtyStr;
                } else if (itemQtyStr.length() == 3) {
                    itemQuantity = "" + itemQtyStr;
                }

                String itemRate = cursor.getString(cursor.getColumnIndex("product_ratenew"));

                double rowTaxSum = cursor.getDouble(cursor.getColumnIndex("cgst"))
                        + cursor.getDouble(cursor.getColumnIndex("sgst"))
                        + cursor.getDouble(cursor.getColumnIndex("igst"))
                        + cursor.getDouble(cursor.getColumnIndex("igstnew"))
                        + cursor.getDouble(cursor.getColumnIndex("e"));

                DecimalFormat decim = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                double saleTax = Double.parseDouble(decim.format(rowTaxSum));
                // The quantity is parsed from the same text, so a non-numeric abc value throws
                // NumberFormatException here. The rate is rounded to two decimals before any use,
                // and the basic total is built from that rounded rate.
                double itemQty = Double.parseDouble(itemQtyStr);
                double prodRate = Double.parseDouble(decim.format(Double.parseDouble(itemRate)));

                // Rate text is padded according to the length of Java's double string. "12.5" (4)
                // becomes "  12.50", "99.99" (5) becomes "  99.99", and "125.55" (6) gets one
                // space. A rate such as "5.0" (3 characters), or one longer than 7, matches
                // nothing and prints as empty text.
                String prodRateStr = String.valueOf(prodRate);
                String rateText = "";
                if (prodRateStr.length() == 7) {
                    rateText = "" + prodRate;
                } else if (prodRateStr.length() == 6) {
                    rateText = " " + prodRate;
                } else if (prodRateStr.length() == 5) {
                    rateText = "  " + prodRate;
                } else if (prodRateStr.length() == 4) {
                    rateText = "  " + prodRate + "0";
                }

                // The basic value is the rounded rate times the quantity, rounded again. For
                // example, 12.5 for 4 units gives 50.0. It is built from the rounded rate, not
                // from the total column.
                double roundBasicTotal = Double.parseDouble(decim.format(prodRate * itemQty));

                double amtTot = cursor.getDouble(cursor.getColumnIndex("e"));
                double amtTo = cursor.getDouble(cursor.getColumnIndex("total"));
                // The row total is e plus total, rounded to two decimals. This value, not screenRowTotal,
                // feeds grandTotal and the printed line.
                double rowTotal = Double.parseDouble(decim.format(amtTot + amtTo));

                // The tax text follows a similar length rule but is one place wider. "18.5" (4)
                // becomes "    18.50" and "118.25" (6) gets two spaces. The else case also covers
                // short values such as "9.5", which get three spaces and no added zero.
                String taxTotal = String.valueOf(saleTax);
                String taxTot;
                int taxTotalLen = taxTotal.length();

                if (taxTotalLen == 8) {
                    taxTot = "" + saleTax;
                } else if (taxTotalLen == 7) {
                    taxTot = " " + saleTax;
                } else if (taxTotalLen == 6) {
                    taxTot = "  " + saleTax;
                } else if (taxTotalLen == 5) {
                    taxTot = "   " + saleTax;
                } else if (taxTotalLen == 4) {
                    taxTot = "    " + saleTax + "0";
                } else {
                    taxTot = "   " + saleTax;
                }

                // The basic total uses the same padding. "50.0" (4) becomes "   50.00" and
                // "1250.5" (6) becomes "  1250.5".
                String basicTotal = String.valueOf(roundBasicTotal);
                String basicTot;
                if (basicTotal.length() == 8) {
                    basicTot = "" + roundBasicTotal;
                } else if (basicTotal.length() == 7) {
                    basicTot = " " + roundBasicTotal;
                } else if (basicTotal.length() == 6) {
                    basicTot = "  " + roundBasicTotal;
                } else if (basicTotal.length() == 5) {
                    basicTot = "   " + roundBasicTotal;
                } else if (basicTotal.length() == 4) {
                    basicTot = "   " + roundBasicTotal + "0";
                } else {
                    basicTot = "   " + roundBasicTotal;
                }

                // For padding, a total ending in ".0" is measured as if it had two decimals. For
                // example, 118.0 is measured as "118.00" (6) and printed as "  118.0". A total of
                // 118.25 is measured and printed as it is, with two spaces.
                String total = String.valueOf(rowTotal);
                StringTokenizer tok = new StringTokenizer(total, ".");
                String mainLeft = tok.nextToken();
                String mainRight = tok.nextToken();

                if (mainRight.equals("0")) {
                    mainRight = "00";
                }
                String grandTotZero = mainLeft + "." + mainRight;

                int mainStringLen = grandTotZero.length();
                String rowTotalText;

                if (mainStringLen == 8) {
                    rowTotalText = "" + rowTotal;
                } else if (mainStringLen == 7) {
                    rowTotalText = " " + rowTotal;
                } else if (mainStringLen == 6) {
                    rowTotalText = "  " + rowTotal;
                } else if (mainStringLen == 5) {
                    rowTotalText = "   " + rowTotal;
                } else if (mainStringLen == 4) {
                    rowTotalText = "   " + rowTotal + "0";
                } else {
                    rowTotalText = "   " + rowTotal;
                }

                DecimalFormat dec = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // Each running total is re-rounded to two decimals after every addition, so binary
                // error does not build up. For example, 0.1 + 0.2 gives 0.30000000000000004, which
                // formats to "0.3" and parses back as 0.3. totalQty is the only total left
                // unrounded.
                totalQty = itemQty + totalQty;
                totalTax = saleTax + totalTax;
                totalTax = Double.parseDouble(dec.format(totalTax));
                totalBasic = roundBasicTotal + totalBasic;
                totalBasic = Double.parseDouble(dec.format(totalBasic));
                grandTotal = rowTotal + grandTotal;
                grandTotal = Double.parseDouble(dec.format(grandTotal));

                // The on-screen totals are rewritten on every row, so after the loop they show the
                // final sums.
                totalQtyView.setText("" + totalQty);
                totalAmountView.setText("" + grandTotal);

                // One print line per row: name, quantity, rate, tax, basic and total, separated by
                // single spaces and ending in a newline. printModelWiseReport needs that newline
                // because it joins the list without adding line breaks of its own.
                String itemLine = itemName + " " + itemQuantity + " " + rateText + " " + taxTot + " " + basicTot + " " + rowTotalText + "\n";
                itemLines.add(itemLine);
                reportRows.add(productItem);

            }
            while (cursor.moveToNext());
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            modelAdapter = new BillProductAdapter(this, reportRows);
            recyclerView.setAdapter(modelAdapter);
            modelAdapter.notifyDataSetChanged();
            cursor.close();
            AppState.session.closeDatabase();

            AppState.database.close();
        } else {
            // No rows: the list is emptied, the session and helper are closed as in the filled
            // case, and both on-screen totals are set to "0" to match the zeroed fields.
            reportRows = new ArrayList<>();
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            modelAdapter = new BillProductAdapter(this, reportRows);
            recyclerView.setAdapter(modelAdapter);
            modelAdapter.notifyDataSetChanged();
            AppState.session.closeDatabase();

            AppState.database.close();
            totalQtyView.setText("0");
            totalAmountView.setText("0");
        }
    }

    /**
     * Prints the model-wise report held in itemLines and the four totals under a header with
     * business details, the stored range and the salesman. It reads no database rows, so its
     * output is only as current as the last loadModelWiseReport call.
     */
    private void printModelWiseReport() {
        String fromDate = AppState.preferences.getString("Date", todayDate);
        String toDate = AppState.preferences.getString("toDate", todayDate);
        // This changes the default time zone of the whole process to a fixed +05:30 offset. Every
        // date formatted afterwards without an explicit zone, in this activity or elsewhere in the
        // process, uses that offset.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy hh:mm");
        printDateTime = dateFormat.format(calendar.getTime());

        BillReport.printer.printText(companyName + "\n");
        BillReport.printer.printText(businessAddress + "\n");
        BillReport.printer.printText("                 " + businessCity + "\n");
        BillReport.printer.printText("                 " + businessPincode + "\n");
        BillReport.printer.printText("          GSTIN: " + businessGstin + "\n");
        BillReport.printer.printText("----------------------------------------------\n");
        // The range lines print the stored preference text, which is yyyy-MM-dd, while the buttons
        // show dd-MM-yyyy. todayDate is used only when a key is missing.
        BillReport.printer.printText("From DATE     : " + fromDate + "\n");
        BillReport.printer.printText("To DATE       : " + toDate + "\n");
        BillReport.printer.printText("Sales Man     : " + salesmanName + "\n");
        BillReport.printer.printText("            Model wise Report " + "\n");
        BillReport.printer.printLineFeed();
        // The column heading follows the field order of each line built in loadModelWiseReport:
        // name, quantity, rate, tax, basic, total.
        BillReport.printer.printText("Product   Qty  Rate  TotalTax BasicTotal  Total" + "  " + "\n");

        // list text without brackets and separators
        String newI = String.valueOf(itemLines);
        // The list is flattened through its toString form "[a, b]": the last character "]" is
        // dropped, then the leading "[", then every comma. Each ", " separator leaves a space at
        // the start of the following line, and the added leading space gives the first line the
        // same indent. A comma inside a name or number is removed too, and an empty list prints a
        // single space.
        String na = newI.substring(0, newI.length() - 1);

        if (na.startsWith("[")) {
            na = na.substring(1);
        }
        if (na.contains(",")) {
            na = na.replace(",", "");
        }
        String item = " " + na;

        BillReport.printer.printText(item);
        BillReport.printer.printText("----------------------------------------------\n");

        // The totals are printed as Java's default double text, so 50.0 appears as "50.0", without
        // the padding the item columns get.
        BillReport.printer.printText("        " + totalQty + "          " + totalTax + "     " + totalBasic + " " + grandTotal + "\n");


        // Four line feeds end the printout with blank space below the totals.
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
    }

    /**
     * Writes the bill PDF at once when write access to external storage is already granted.
     * Otherwise, from API level M on, it either asks directly or, when
     * shouldShowRequestPermissionRationale is false, shows showMessageDialog first and asks only
     * after OK. Below M it returns without writing. A grant arrives in onRequestPermissionsResult,
     * which calls this method again.
     */
    private void checkStoragePermission() throws com.lowagie.text.DocumentException,
            FileNotFoundException {
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageDialog("You need to allow access to Storage",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                storagePermissionCode);
                                    }
                                }
                            });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionCode);
            }
            // Nothing is written on this path. The PDF is written only when a later call finds the
            // permission granted.
            return;
        }
        writeBillPdf();
    }

    /**
     * Opens pdfFile in an external viewer. It first checks that some activity accepts ACTION_VIEW
     * for "application/pdf", and shows a toast instead when none does.
     */
    private void openGeneratedPdf() {
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent pdfIntent = new Intent();
            pdfIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(pdfFile);
            pdfIntent.setDataAndType(uri, "application/pdf");
            startActivity(pdfIntent);
        } else {
            Toast.makeText(this, "Download a PDF Viewer to see the generated PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for the PDF bill. The arguments go into fields before the permission check,
     * because when access must be requested, writeBillPdf runs later from
     * onRequestPermissionsResult and reads them there. Exceptions from writing are only logged.
     */
    public void generateBillPdf(String billNumber, String billDate, String customerId) {
        this.customerId = customerId;
        this.billNumber = billNumber;
        this.billDate = billDate;
        try {
            checkStoragePermission();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (com.lowagie.text.DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a duplicate collection receipt in the wide layout. The customer is looked up by shop
     * name to get its code and two address lines. That code, together with salesmanCode, the date
     * and the bill number, then selects a collection row, and only the first row found is printed.
     */
    public void printDuplicateCollection(String billnumber, String date, String customer) {
        itemLines = new ArrayList<>();
        String customerAddress1 = "";
        String customerAddress2 = "";


        // customer here is a shop name, not a code. When no shop matches, the address lines print
        // empty.
        Cursor cur = AppState.session.queryCustomersByShop(customer);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();

            // customerCode is a field; it is cleared when no shop matches, so no code is left
            // from an earlier call.
            customerCode = cur.getString(cur.getColumnIndex("customer_code"));
            customerAddress1 = cur.getString(cur.getColumnIndex("address"));
            customerAddress2 = cur.getString(cur.getColumnIndex("address1"));
        } else {
            customerCode = "";
        }
        // When no shop matched, customerCode is empty text, and that empty code is what goes into
        // the collection lookup.
        Cursor cursor = AppState.session.queryCollections(salesmanCode, date, customerCode, billnumber);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            // These are fields too; when no collection row matches, they are cleared so no
            // values from an earlier call are printed.
            previousBalance = cursor.getString(cursor.getColumnIndex("prev_amt"));
            collectedAmount = cursor.getString(cursor.getColumnIndex("net_amountt"));
            balanceAmount = cursor.getString(cursor.getColumnIndex("balance_amount"));
            billTime = cursor.getString(cursor.getColumnIndex("bill_time"));
            updatedDate = cursor.getString(cursor.getColumnIndex("updated_date_fieldnew"));

        } else {
            previousBalance = "";
            collectedAmount = "";
            balanceAmount = "";
            billTime = "";
            updatedDate = "";
        }
        // The printed collected date is the current time at printing, not a stored value. The
        // previous balance line carries the row's own date and bill time.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String collectedDate = df.format(c.getTime());

        // The wide layout uses companyName and companyGstin in the header, and the salesman line
        // uses salesmanName as stored, without trimming.
        BillReport.printer.printText("                  DUPLICATE BILL            \n");
        BillReport.printer.printText(companyName + "\n");
        BillReport.printer.printText(businessAddress + "\n");
        BillReport.printer.printText(businessPincode + "\n");
        BillReport.printer.printText(businessCity + "\n");
        BillReport.printer.printText(companyGstin + "\n");
        BillReport.printer.printText("----------------------------------------------\n");
        BillReport.printer.printText("                 COLLECTION REPORT  \n");
        BillReport.printer.printText("SALESMAN NAME :" + salesmanName + "\n");
        BillReport.printer.printText("Customer Name :" + customer + "\n");
        BillReport.printer.printText(customerAddress1 + "\n");
        BillReport.printer.printText(customerAddress2 + "\n");
        BillReport.printer.printText("----------------------------------------------\n");
        BillReport.printer.printText("Previous Bal     :" + previousBalance + "  " + updatedDate + " " + billTime + "\n");
        BillReport.printer.printText("Collected Amount :" + collectedAmount + "  " + collectedDate + "\n");
        BillReport.printer.printText("Balance Amount   :" + balanceAmount + "\n");
        BillReport.printer.printText("----------------------------------------------\n");
        BillReport.printer.printText("                 THANK YOU                    \n");
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();


    }

    /**
     * Narrow version of printDuplicateCollection with the same lookups. It prints the trimmed
     * business name and salesman name and the business GSTIN instead of the company GSTIN. Each
     * amount and its date go on separate lines, and the current time is formatted without seconds.
     */
    public void printDuplicateCollectionCompact(String billnumber, String date, String customer) {
        itemLines = new ArrayList<>();
        String customerAddress1 = "";
        String customerAddress2 = "";
        Cursor cur = AppState.session.queryCustomersByShop(customer);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();
            customerCode = cur.getString(cur.getColumnIndex("customer_code"));
            customerAddress1 = cur.getString(cur.getColumnIndex("address"));
            customerAddress2 = cur.getString(cur.getColumnIndex("address1"));
        } else {
            customerCode = "";
        }
        Cursor cursor = AppState.session.queryCollections(salesmanCode, date, customerCode, billnumber);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            previousBalance = cursor.getString(cursor.getColumnIndex("prev_amt"));
            collectedAmount = cursor.getString(cursor.getColumnIndex("net_amountt"));
            balanceAmount = cursor.getString(cursor.getColumnIndex("balance_amount"));
            billTime = cursor.getString(cursor.getColumnIndex("bill_time"));
            updatedDate = cursor.getString(cursor.getColumnIndex("updated_date_fieldnew"));

        } else {
            previousBalance = "";
            collectedAmount = "";
            balanceAmount = "";
            billTime = "";
            updatedDate = "";
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String collectedDate = df.format(c.getTime());


        BillReport.printer.printText("           DUPLICATE BILL     \n");
        BillReport.printer.printText(businessName.trim() + "\n");
        BillReport.printer.printText(businessAddress + "\n");
        BillReport.printer.printText(businessCity + "\n");
        BillReport.printer.printText(" GSTIN: " + businessGstin + "\n");
        BillReport.printer.printText("--------------------------------\n");
        BillReport.printer.printText("          COLLECTION REPORT  \n");
        BillReport.printer.printText("SALESMAN NAME :" + trimmedSalesmanName + "\n");
        BillReport.printer.printText("Customer Name :" + customer + "\n");
        BillReport.printer.printText(customerAddress1 + "\n");
        BillReport.printer.printText(customerAddress2 + "\n");
        BillReport.printer.printText("--------------------------------\n");
        BillReport.printer.printText("Pre Bal :" + previousBalance + "\n");
        BillReport.printer.printText(updatedDate + " " + billTime + "\n");
        BillReport.printer.printText("Col Amt :" + collectedAmount + "\n");
        BillReport.printer.printText(collectedDate + "\n");
        BillReport.printer.printText("Bal Amt :" + balanceAmount + "\n");
        BillReport.printer.printText("--------------------------------\n");
        BillReport.printer.printText("          THANK YOU             \n");
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();


    }

    /**
     * Prints a duplicate bill in the wide layout chosen by printFormat. Customer details come from
     * queryCustomerByCode, the header totals from the first row of queryBillByNoAndDate, and the
     * items from queryOrderItemSummary. Each item adds two lines to itemLines, or to packLines
     * with a tax-inclusive rate when the format is "3".
     */
    public void printDuplicateBill(String billnumber, String date, String customer) {
        itemLines = new ArrayList<>();
        packLines = new ArrayList<>();

        String customerAddress = "";
        String customerAddress2 = "";
        String customerMobile = "";
        String customerTin = "";
        String customerName = "";

        // The customer fields stay empty when the code matches nothing, so the printout still runs
        // with blank customer lines.
        Cursor cur = AppState.session.queryCustomerByCode(customer);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();

            customerName = cur.getString(cur.getColumnIndex("shop_name"));
            customerAddress = cur.getString(cur.getColumnIndex("address"));
            customerAddress2 = cur.getString(cur.getColumnIndex("address1"));
            customerMobile = cur.getString(cur.getColumnIndex("mobilenumber"));
            customerTin = cur.getString(cur.getColumnIndex("tin_no"));
        }

        Cursor c = AppState.session.queryBillByNoAndDate(billnumber, date);

        String billTin;
        String subTotal;
        String total_cgst;
        String total_vat;
        String total_igst;
        String total_cess;
        String totalPayable;
        String totalToPay;
        String prevBal;
        String parCharge;
        String conChrge;
        String balDue;
        String sft_dsft;
        String sft_rsft;
        String sft_longs;
        String sft_ksft;
        String billTime;
        // Only the first bill row is used. When none matches, every header value becomes empty
        // text. Most layouts print that as blanks, but the layout that adds up the taxes parses
        // these values.
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            // The value printed as the order or invoice number comes from the due_date column, and
            // Sub Total comes from the shift column.
            billTin = c.getString(c.getColumnIndex("due_date"));
            c.getString(c.getColumnIndex("net_amountt"));
            c.getString(c.getColumnIndex("discount"));
            subTotal = c.getString(c.getColumnIndex("shift"));
            total_cgst = c.getString(c.getColumnIndex("product_cgst"));
            total_vat = c.getString(c.getColumnIndex("product_sgst"));
            total_igst = c.getString(c.getColumnIndex("product_igst"));
            total_cess = c.getString(c.getColumnIndex("product_igstnew"));
            totalPayable = c.getString(c.getColumnIndex("Total_rateenew"));
            totalToPay = c.getString(c.getColumnIndex("product_TOTALPAY"));
            prevBal = c.getString(c.getColumnIndex("prev_amt"));
            parCharge = c.getString(c.getColumnIndex("par_charge"));
            conChrge = c.getString(c.getColumnIndex("con_charge"));
            balDue = c.getString(c.getColumnIndex("due_amount"));
            sft_dsft = c.getString(c.getColumnIndex("product_dsft"));
            sft_rsft = c.getString(c.getColumnIndex("product_rsft"));
            sft_longs = c.getString(c.getColumnIndex("product_longs"));
            sft_ksft = c.getString(c.getColumnIndex("product_ksft"));
            billTime = c.getString(c.getColumnIndex("bill_time"));
        } else {
            subTotal = "";
            total_cgst = "";
            total_vat = "";
            total_igst = "";
            total_cess = "";
            totalPayable = "";
            parCharge = "";
            conChrge = "";
            balDue = "";
            sft_dsft = "";
            sft_rsft = "";
            sft_longs = "";
            sft_ksft = "";
            billTime = "";
            totalToPay = "";
            prevBal = "";
            billTin = "";
        }

        // Item rows for this bill and date. When there are none, both line lists stay empty and
        // each layout prints only its frame and totals.
        Cursor cursor = AppState.session.queryOrderItemSummary(billnumber, date);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            int count = 0;
            // The cursor is advanced partway through the loop body, after all columns of the
            // current row are read, so the isAfterLast check sees that move at the next pass.
            while (!cursor.isAfterLast()) {
                String itemName = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                Double rate = cursor.getDouble(cursor.getColumnIndex("product_ratenew"));
                String itemPack = cursor.getString(cursor.getColumnIndex("product_pack"));
                String itemHsnCode = cursor.getString(cursor.getColumnIndex("product_hsncode"));
                String itemQty = cursor.getString(cursor.getColumnIndex("abc"));
                // billType is overwritten for every item, so the layout choice after the loop uses
                // the type of the last item. With no items it keeps the value it had before this
                // call.
                billType = cursor.getString(cursor.getColumnIndex("type"));
                cursor.getString(cursor.getColumnIndex("product_cgst"));
                cursor.getString(cursor.getColumnIndex("product_sgst"));
                cursor.getString(cursor.getColumnIndex("product_igst"));
                cursor.getString(cursor.getColumnIndex("product_igstnew"));
                cursor.getString(cursor.getColumnIndex("vat_total"));
                String itemId = cursor.getString(cursor.getColumnIndex("Product_idnew"));

                DecimalFormat dec = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // The rate is rounded to two decimals and given a second decimal digit when it has
                // only one. 12.5 becomes "12.50", 12.75 stays "12.75", and 12.0 becomes "12.00".
                Double roundRate = Double.parseDouble(dec.format(rate));
                String itemRate = String.valueOf(roundRate);
                StringTokenizer rateTokens = new StringTokenizer(itemRate, ".");
                String mainLeft1 = rateTokens.nextToken();
                String mainRight1 = rateTokens.nextToken();
                mainRight1 = mainRight1.trim();
                if (mainRight1.length() == 1) {
                    itemRate = mainLeft1 + "." + mainRight1 + "0";
                }

                // The amount is the rounded rate times the quantity, rounded again. For example,
                // rate 12.5 and quantity "3" give 37.5, printed as "37.50" because the rate had
                // one decimal digit.
                Double amount = (roundRate * Double.parseDouble(itemQty));
                String itemAmt = String.valueOf(Double.valueOf(Double.parseDouble(dec.format(amount))));
                StringTokenizer tok = new StringTokenizer(itemAmt, ".");
                String mainLeft = tok.nextToken();
                String mainRight = tok.nextToken();
                mainRight = mainRight.trim();
                // the amount gets its trailing zero only when the rate had a single decimal digit
                if (mainRight1.length() == 1) {
                    itemAmt = mainLeft + "." + mainRight + "0";
                }
                cursor.moveToNext();
                // count numbers the items from 1. Single-digit numbers get a leading space, so the
                // first column is two characters wide up to item 99.
                count = count + 1;
                String num = String.valueOf(count);
                if (num.length() == 1) {
                    num = " " + num;
                }

                String itemNameStr = String.valueOf(itemName);
                int lengthItem = itemNameStr.length() / 23;
                String space = " ";
                // Names shorter than twelve characters are padded to twelve; "Soap" gets eight
                // spaces. Longer names are printed whole on their own line.
                int spaceNeeded = 12 - itemNameStr.length();
                for (int i = 0; i < spaceNeeded; i++) {
                    itemName = itemName + space;
                }

                String itemQuantity = itemQty;
                // Quantity takes two characters: "5" becomes " 5". Longer quantities are left as
                // they are.
                if (itemQuantity.length() == 1) {
                    itemQuantity = " " + itemQuantity;
                } else if (itemQuantity.length() == 2) {
                    itemQuantity = "" + itemQuantity;
                } else if (itemQuantity.length() == 3) {
                    itemQuantity = "" + itemQuantity;
                }

                // The rate is right-aligned to six characters: "9.50" gets two spaces and "12.50"
                // one; longer rates are unchanged. The amount is right-aligned to seven characters
                // in the same way.
                if (itemRate.length() == 4) {
                    itemRate = "  " + itemRate;
                } else if (itemRate.length() == 5) {
                    itemRate = " " + itemRate;
                } else if (itemRate.length() == 6) {
                    itemRate = "" + itemRate;
                }
                if (itemAmt.length() == 4) {
                    itemAmt = "   " + itemAmt;
                } else if (itemAmt.length() == 5) {
                    itemAmt = "  " + itemAmt;
                } else if (itemAmt.length() == 6) {
                    itemAmt = " " + itemAmt;
                } else if (itemAmt.length() == 7) {
                    itemAmt = "" + itemAmt;
                }
                double cess_amount = 0.0;
                // Format "3" recomputes a tax-inclusive unit price. The product row supplies four
                // tax codes. Missing product data sets every code to "0", and each code is then
                // looked up with queryTaxByCode.
                if (printFormat.equals("3")) {
                    String cgstCode;
                    String sgstCode;
                    String cessCode;
                    String adCessCode;
                    Cursor productCursor = AppState.session.queryProductById(itemId);
                    if (productCursor != null && productCursor.moveToFirst()) {
                        productCursor.moveToFirst();
                        cgstCode = productCursor.getString(productCursor.getColumnIndex("product_cgst"));
                        sgstCode = productCursor.getString(productCursor.getColumnIndex("product_sgst"));
                        cessCode = productCursor.getString(productCursor.getColumnIndex("product_cess"));
                        adCessCode = productCursor.getString(productCursor.getColumnIndex("product_adcess"));
                    } else {
                        cessCode = "0";
                        adCessCode = "0";
                        cgstCode = "0";
                        sgstCode = "0";
                    }
                    // The add-cess entry adds its tax_float as a flat amount per unit, not as a
                    // percentage. It stays 0.0 when no tax row matches.
                    Cursor adCessCursor = AppState.session.queryTaxByCode(adCessCode);
                    if (adCessCursor != null && adCessCursor.moveToFirst()) {
                        adCessCursor.moveToFirst();
                        cess_amount = adCessCursor.getDouble(adCessCursor.getColumnIndex("tax_float"));
                    }
                    Cursor cgstCursor = AppState.session.queryTaxByCode(cgstCode);
                    // cgst, sgst and cess come from tax_value. A code with no tax row contributes
                    // 0.
                    float cess = 0;
                    float cgst;
                    if (cgstCursor != null && cgstCursor.moveToFirst()) {
                        cgstCursor.moveToFirst();
                        cgst = cgstCursor.getFloat(cgstCursor.getColumnIndex("tax_value"));
                    } else {
                        cgst = 0;
                    }
                    Cursor sgstCursor = AppState.session.queryTaxByCode(sgstCode);
                    float sgst;
                    if (sgstCursor != null && sgstCursor.moveToFirst()) {
                        sgstCursor.moveToFirst();
                        sgst = sgstCursor.getFloat(sgstCursor.getColumnIndex("tax_value"));
                    } else {
                        sgst = 0;
                    }
                    Cursor cessCursor = AppState.session.queryTaxByCode(cessCode);
                    if (cessCursor != null && cessCursor.moveToFirst()) {
                        cessCursor.moveToFirst();
                        cess = cessCursor.getFloat(cessCursor.getColumnIndex("tax_value"));
                    }
                    // pRate is the rate divided by 100, so each tax equals tax_value percent of
                    // the rate, rounded to three decimals. itemRate may carry padding spaces at
                    // this point, which Double.parseDouble ignores.
                    double pRate = (Double.parseDouble(itemRate)) / 100;
                    DecimalFormat dec3 = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
                    Double C = Double.parseDouble(dec3.format(cgst * pRate));
                    Double S = Double.parseDouble(dec3.format(sgst * pRate));
                    Double Ce = Double.parseDouble(dec3.format(cess * pRate));

                    double CGST = C;
                    double SGST = S;
                    double CE = Ce;
                    // Example: rate 100.00 with cgst 9, sgst 9, cess 0 and no add-cess gives 9.0 +
                    // 9.0, so proPrice is 118.0.
                    double proPrice = roundRate + CGST + SGST + CE + cess_amount;
                    Log.e("product rate", "" + proPrice);

                    // The amount uses the padded quantity text, which Double.parseDouble trims.
                    // Continuing the example, quantity " 2" gives 236.0, formatted as "236.00".
                    double amountX = (Double.parseDouble(itemQuantity) * proPrice);
                    String totaX = String.valueOf(Double.parseDouble(dec.format(amountX)));
                    StringTokenizer tokX = new StringTokenizer(totaX, ".");
                    String mainLeftX = tokX.nextToken();
                    String mainRightX = tokX.nextToken();
                    mainRightX = mainRightX.trim();
                    if (mainRightX.length() == 1) {
                        totaX = mainLeftX + "." + mainRightX + "0";
                    }

                    String itemRateY = String.valueOf(Double.parseDouble(dec.format(proPrice)));
                    StringTokenizer tokY = new StringTokenizer(itemRateY, ".");
                    String mainLeftY = tokY.nextToken();
                    String mainRightY = tokY.nextToken();
                    mainRightY = mainRightY.trim();
                    if (mainRightY.length() == 1) {
                        itemRateY = mainLeftY + "." + mainRightY + "0";
                    }

                    if (itemRateY.length() == 4) {
                        itemRateY = "  " + itemRateY;
                    } else if (itemRateY.length() == 5) {
                        itemRateY = " " + itemRateY;
                    } else if (itemRate.length() == 6) {
                        itemRateY = "" + itemRateY;
                    }

                    if (totaX.length() == 4) {
                        totaX = "   " + totaX;
                    } else if (totaX.length() == 5) {
                        totaX = "  " + totaX;
                    } else if (totaX.length() == 6) {
                        totaX = " " + totaX;
                    } else if (itemAmt.length() == 7) {
                        totaX = "" + totaX;
                    }

                    // Format "3" items go only to packLines: a figures line with the tax-inclusive
                    // rate and amount, then the name indented on a line of its own.
                    packLines.add(num + "  " + itemHsnCode + "            " + itemPack + "   " + itemQuantity + "   " + itemRateY + " " + totaX + "\n");
                    packLines.add("  " + itemName + "\n");
                } else {
                    // Every other format puts the same two lines into itemLines, using the plain
                    // rate and amount.
                    itemLines.add(num + "  " + itemHsnCode + "            " + itemPack + "   " + itemQuantity + "   " + itemRate + " " + itemAmt + "\n");
                    itemLines.add("  " + itemName + "\n");
                }
            }
        }

        // Three layouts follow. "1" prints an order booking from itemLines, "2" prints a tax
        // invoice from itemLines, and any other value prints a tax invoice from packLines with a
        // total-tax line and a tax table. Only format "3" fills packLines, so any other unknown
        // value prints that third layout with no item lines.
        if (printFormat.equals("1")) {

            String sft_dsft_str;
            // The four extra cess values are right-aligned to five characters for this layout:
            // "2.5" becomes "  2.5", and "12.75" is unchanged.
            if (sft_dsft.length() == 1) {
                sft_dsft_str = "    " + sft_dsft;
            } else if (sft_dsft.length() == 2) {
                sft_dsft_str = "   " + sft_dsft;
            } else if (sft_dsft.length() == 3) {
                sft_dsft_str = "  " + sft_dsft;
            } else if (sft_dsft.length() == 4) {
                sft_dsft_str = " " + sft_dsft;
            } else {
                sft_dsft_str = "" + sft_dsft;
            }

            String sft_rsft_str;
            if (sft_rsft.length() == 1) {
                sft_rsft_str = "    " + sft_rsft;
            } else if (sft_rsft.length() == 2) {
                sft_rsft_str = "   " + sft_rsft;
            } else if (sft_rsft.length() == 3) {
                sft_rsft_str = "  " + sft_rsft;
            } else if (sft_rsft.length() == 4) {
                sft_rsft_str = " " + sft_rsft;
            } else {
                sft_rsft_str = "" + sft_rsft;
            }

            String sft_longs_str;
            if (sft_longs.length() == 1) {
                sft_longs_str = "    " + sft_longs;
            } else if (sft_longs.length() == 2) {
                sft_longs_str = "   " + sft_longs;
            } else if (sft_longs.length() == 3) {
                sft_longs_str = "  " + sft_longs;
            } else if (sft_dsft_str.length() == 4) {
                sft_longs_str = " " + sft_longs;
            } else {
                sft_longs_str = "" + sft_longs;
            }

            String sft_ksft_str;
            if (sft_ksft.length() == 1) {
                sft_ksft_str = "    " + sft_ksft;
            } else if (sft_ksft.length() == 2) {
                sft_ksft_str = "   " + sft_ksft;
            } else if (sft_ksft.length() == 3) {
                sft_ksft_str = "  " + sft_ksft;
            } else if (sft_ksft.length() == 4) {
                sft_ksft_str = " " + sft_ksft;
            } else {
                sft_ksft_str = "" + sft_ksft;
            }

            BillReport.printer.printText("                  DUPLICATE BILL            \n");
            BillReport.printer.printText(companyName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("                 " + businessCity + "\n");
            BillReport.printer.printText("                 " + businessPincode + "\n");
            BillReport.printer.printText("          GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("                 ORDER BOOKING  \n");
            BillReport.printer.printText("ORDER NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + "                DT :  " + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "        Previous Bal :" + prevBal + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "       TIN No : " + customerTin + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount" + "\n");
            BillReport.printer.printText("----------------------------------------------\n");

            // list text without brackets and separators
            String newI = String.valueOf(itemLines);
            // This uses the same flattening as printModelWiseReport. The prefix is one space when
            // commas were removed; an empty list, which has no separator, gets two spaces.
            String na = newI.substring(0, newI.length() - 1);

            String item;
            if (na.startsWith("[")) {
                na = na.substring(1);
            }
            if (na.contains(",")) {
                na = na.replace(",", "");
                item = " " + na;
            } else {
                item = "  " + na;
            }
            BillReport.printer.printText(item);

            BillReport.printer.printText("                            --------------------\n");
            BillReport.printer.printText("                          Sub Total   : " + subTotal + "\n");
            // Type "2" prints the four extra cess values beside CGST, SGST and the two CESS
            // totals; any other type prints only CGST and SGST on one line. The percentages in the
            // labels are fixed text and are not read from the data.
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("Addl.CESS  DSFT  " + sft_dsft_str + "     CGST @14%  " + total_cgst + "\n");
                BillReport.printer.printText("Addl.CESS  RSFT  " + sft_rsft_str + "     SGST @14%  " + total_vat + "\n");
                BillReport.printer.printText("Addl.CESS  LONGS " + sft_longs_str + "     CESS @ 5%  " + total_igst + "\n");
                BillReport.printer.printText("Addl.CESS  KSFT  " + sft_ksft_str + "     CESS @36%  " + total_cess + "\n");
            } else {
                BillReport.printer.printText("CGST @14%       :" + total_cgst + "     SGST @14%  " + total_vat + "\n");
            }
            BillReport.printer.printText("----------------------------------------------\n");

            BillReport.printer.printText("Total                       " + parCharge + "         " + totalPayable + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("Total Amount to Pay : " + totalToPay + "      Paid : " + conChrge + "\n");
            // The balance line is skipped only when due_amount is exactly "0.0". "0", "0.00" and
            // the empty text of a missing bill row all still print it.
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }
            BillReport.printer.printText("----------------------------------------------\n");
        } else if (!printFormat.equals("2")) {

            // Layout for formats other than "1" and "2". packLines is printed here, so with format
            // "3" the items show tax-inclusive rates.
            BillReport.printer.printText("                  DUPLICATE BILL            \n");
            BillReport.printer.printText(companyName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("                 " + businessCity + "\n");
            BillReport.printer.printText("                 " + businessPincode + "\n");
            BillReport.printer.printText("          GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("                 TAX INVOICE  \n");
            BillReport.printer.printText("INVOICE NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + "              DT :  " + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "        Previous Bal :" + prevBal + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "       TIN No : " + customerTin + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount" + "\n");
            BillReport.printer.printText("----------------------------------------------\n");

            // list text without brackets and separators
            String newP = String.valueOf(packLines);
            String np = newP.substring(0, newP.length() - 1);

            String pack;
            if (np.startsWith("[")) {
                np = np.substring(1);
            }
            if (np.contains(",")) {
                np = np.replace(",", "");
                pack = " " + np;
            } else {
                pack = "  " + np;
            }

            BillReport.printer.printText(pack);
            // The total tax is the sum of eight header values, each parsed as a number. For a bill
            // with no header row all of them are empty text, so parsing throws
            // NumberFormatException and the rest of the slip is not printed.
            double itemTax = Double.parseDouble(total_cgst) + Double.parseDouble(total_vat) + Double.parseDouble(total_igst)
                    + Double.parseDouble(total_cess) + Double.parseDouble(sft_dsft) + Double.parseDouble(sft_rsft)
                    + Double.parseDouble(sft_longs) + Double.parseDouble(sft_ksft);
            String itemTax2 = String.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(itemTax)));
            StringTokenizer t = new StringTokenizer(itemTax2, ".");
            String l = t.nextToken();
            String r = t.nextToken().trim();
            // Example: taxes adding up to 18.5 give "18.5", padded to "18.50"; 18.25 stays
            // "18.25".
            String taxText = r.length() == 1 ? l + "." + r + "0" : itemTax2;


            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("                          Total Net   : " + subTotal + "\n");
            BillReport.printer.printText("                          Total Tax   : " + taxText + "\n");
            BillReport.printer.printText("----------------------------------------------\n");

            BillReport.printer.printText("Grand Total                 " + parCharge + "         " + totalPayable + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("Total Amount to Pay : " + totalToPay + "      Paid : " + conChrge + "\n");
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }
            BillReport.printer.printText("------------------------------------------------\n");
            // Type "2" prints the taxes as a two-row table of labels and values; any other type
            // prints one line with CGST and SGST.
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("| CGST @14% | SGST @14% | CESS @5% | CESS @36% |\n");
                BillReport.printer.printText("------------------------------------------------\n");
                BillReport.printer.printText("  " + total_cgst + "       " + total_vat + "        " + total_igst + "       " + total_cess + "     \n");
                BillReport.printer.printText("------------------------------------------------\n");
                BillReport.printer.printText("| DSFT      |   RSFT    |   LONGS  | KSFT      |\n");
                BillReport.printer.printText("------------------------------------------------\n");
                BillReport.printer.printText("   " + sft_dsft + "         " + sft_rsft + "           " + sft_longs + "      " + sft_ksft + "     \n");
            } else {
                BillReport.printer.printText("CGST            :" + total_cgst + "     SGST   " + total_vat + "\n");
            }
            BillReport.printer.printText("------------------------------------------------\n");

        } else {
            // Format "2" layout: items from itemLines with plain rates, then the taxes listed one
            // per line under the sub total.
            BillReport.printer.printText("                  DUPLICATE BILL            \n");
            BillReport.printer.printText(companyName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("                 " + businessCity + "\n");
            BillReport.printer.printText("                 " + businessPincode + "\n");
            BillReport.printer.printText("          GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("                 TAX INVOICE  \n");
            BillReport.printer.printText("INVOICE NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + "              DT :  " + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "        Previous Bal :" + prevBal + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "       TIN No : " + customerTin + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("SN    HSNCODE         Pack  Qty  Rate   Amount" + "\n");
            BillReport.printer.printText("----------------------------------------------\n");

            // list text without brackets and separators
            String newI = String.valueOf(itemLines);
            String na = newI.substring(0, newI.length() - 1);

            String item;
            if (na.startsWith("[")) {
                na = na.substring(1);
            }
            if (na.contains(",")) {
                na = na.replace(",", "");
                item = " " + na;
            } else {
                item = "  " + na;
            }

            BillReport.printer.printText(item);
            BillReport.printer.printText("                            --------------------\n");
            BillReport.printer.printText("                          Sub Total   : " + subTotal + "\n");
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("                          CGST @14%   : " + total_cgst + "\n");
                BillReport.printer.printText("                          SGST @14%   : " + total_vat + "\n");
                BillReport.printer.printText("                          CESS @ 5%   :" + total_igst + "\n");
                BillReport.printer.printText("                          CESS @36%   :" + total_cess + "\n");
                BillReport.printer.printText("                     Addl.CESS  DSFT  :" + sft_dsft + "\n");
                BillReport.printer.printText("                     Addl.CESS  RSFT  :" + sft_rsft + "\n");
                BillReport.printer.printText("                     Addl.CESS  LONGS :" + sft_longs + "\n");
                BillReport.printer.printText("                     Addl.CESS  KSFT  :" + sft_ksft + "\n");
            } else {
                BillReport.printer.printText("                          CGST        : " + total_cgst + "\n");
                BillReport.printer.printText("                          SGST        : " + total_vat + "\n");
            }
            BillReport.printer.printText("----------------------------------------------\n");

            BillReport.printer.printText("Total                       " + parCharge + "         " + totalPayable + "\n");

            BillReport.printer.printText("----------------------------------------------\n");
            BillReport.printer.printText("Total Amount to Pay : " + totalToPay + "      Paid : " + conChrge + "\n");
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }
            BillReport.printer.printText("----------------------------------------------\n");
        }
        // Shared footer for all three layouts of the wide slip.
        BillReport.printer.printText("                  Thank You                   \n");
        BillReport.printer.printText("----------------------------------------------\n");
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
    }

    /**
     * Narrow version of printDuplicateBill, with the same queries and number formatting. Each item
     * prints as an unpadded serial number, HSN code, pack, quantity and amount, followed by the
     * name with the rate in parentheses. The layout sections are stacked vertically to fit the
     * narrower width.
     */
    public void printDuplicateBillCompact(String billnumber, String date, String customer) {
        itemLines = new ArrayList<>();
        packLines = new ArrayList<>();

        String customerAddress = "";
        String customerAddress2 = "";
        String customerMobile = "";
        String customerTin = "";
        String customerName = "";

        Cursor cur = AppState.session.queryCustomerByCode(customer);
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();

            customerName = cur.getString(cur.getColumnIndex("shop_name"));
            customerAddress = cur.getString(cur.getColumnIndex("address"));
            customerAddress2 = cur.getString(cur.getColumnIndex("address1"));
            customerMobile = cur.getString(cur.getColumnIndex("mobilenumber"));
            customerTin = cur.getString(cur.getColumnIndex("tin_no"));
        }

        Cursor c = AppState.session.queryBillByNoAndDate(billnumber, date);

        String billTin;
        String subTotal;
        String total_cgst;
        String total_vat;
        String total_igst;
        String total_cess;
        String totalPayable;
        String totalToPay;
        String prevBal;
        String parCharge;
        String conChrge;
        String balDue;
        String sft_dsft;
        String sft_rsft;
        String sft_longs;
        String sft_ksft;
        String billTime;
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            billTin = c.getString(c.getColumnIndex("due_date"));
            c.getString(c.getColumnIndex("net_amountt"));
            c.getString(c.getColumnIndex("discount"));
            subTotal = c.getString(c.getColumnIndex("shift"));
            total_cgst = c.getString(c.getColumnIndex("product_cgst"));
            total_vat = c.getString(c.getColumnIndex("product_sgst"));
            total_igst = c.getString(c.getColumnIndex("product_igst"));
            total_cess = c.getString(c.getColumnIndex("product_igstnew"));
            totalPayable = c.getString(c.getColumnIndex("Total_rateenew"));
            totalToPay = c.getString(c.getColumnIndex("product_TOTALPAY"));
            prevBal = c.getString(c.getColumnIndex("prev_amt"));
            parCharge = c.getString(c.getColumnIndex("par_charge"));
            conChrge = c.getString(c.getColumnIndex("con_charge"));
            balDue = c.getString(c.getColumnIndex("due_amount"));
            sft_dsft = c.getString(c.getColumnIndex("product_dsft"));
            sft_rsft = c.getString(c.getColumnIndex("product_rsft"));
            sft_longs = c.getString(c.getColumnIndex("product_longs"));
            sft_ksft = c.getString(c.getColumnIndex("product_ksft"));
            billTime = c.getString(c.getColumnIndex("bill_time"));
        } else {
            prevBal = "";
            subTotal = "";
            total_cgst = "";
            total_vat = "";
            total_igst = "";
            total_cess = "";
            totalPayable = "";
            parCharge = "";
            conChrge = "";
            balDue = "";
            sft_dsft = "";
            sft_rsft = "";
            sft_longs = "";
            sft_ksft = "";
            billTime = "";
            totalToPay = "";
            billTin = "";
        }

        Cursor cursor = AppState.session.queryOrderItemSummary(billnumber, date);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            int count = 0;
            while (!cursor.isAfterLast()) {
                String itemName = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                Double rate = cursor.getDouble(cursor.getColumnIndex("product_ratenew"));
                String itemPack = cursor.getString(cursor.getColumnIndex("product_pack"));
                String itemHsnCode = cursor.getString(cursor.getColumnIndex("product_hsncode"));
                String itemQty = cursor.getString(cursor.getColumnIndex("abc"));
                billType = cursor.getString(cursor.getColumnIndex("type"));
                cursor.getString(cursor.getColumnIndex("product_cgst"));
                cursor.getString(cursor.getColumnIndex("product_sgst"));
                cursor.getString(cursor.getColumnIndex("product_igst"));
                cursor.getString(cursor.getColumnIndex("product_igstnew"));
                cursor.getString(cursor.getColumnIndex("vat_total"));
                String itemId = cursor.getString(cursor.getColumnIndex("Product_idnew"));

                DecimalFormat dec = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                Double roundRate = Double.parseDouble(dec.format(rate));
                String itemRate = String.valueOf(roundRate);
                StringTokenizer rateTokens = new StringTokenizer(itemRate, ".");
                String mainLeft1 = rateTokens.nextToken();
                String mainRight1 = rateTokens.nextToken();
                mainRight1 = mainRight1.trim();
                if (mainRight1.length() == 1) {
                    itemRate = mainLeft1 + "." + mainRight1 + "0";
                }

                Double amount = (roundRate * Double.parseDouble(itemQty));
                String itemAmt = String.valueOf(Double.valueOf(Double.parseDouble(dec.format(amount))));
                StringTokenizer tok = new StringTokenizer(itemAmt, ".");
                String mainLeft = tok.nextToken();
                String mainRight = tok.nextToken();
                mainRight = mainRight.trim();
                // the amount gets its trailing zero only when the rate had a single decimal digit
                if (mainRight1.length() == 1) {
                    itemAmt = mainLeft + "." + mainRight + "0";
                }
                cursor.moveToNext();
                count = count + 1;
                // Unlike on the wide slip, the serial number is not padded.
                String num = String.valueOf(count);
                num.length();

                String itemNameStr = String.valueOf(itemName);
                int subStringCount = itemNameStr.length() / 23;
                String space = " ";
                int spaceNeeded = 12 - itemNameStr.length();
                for (int i = 0; i < spaceNeeded; i++) {
                    itemName = itemName + space;
                }

                String itemQuantity = itemQty;
                if (itemQuantity.length() == 1) {
                    itemQuantity = " " + itemQuantity;
                } else if (itemQuantity.length() == 2) {
                    itemQuantity = "" + itemQuantity;
                } else if (itemQuantity.length() == 3) {
                    itemQuantity = "" + itemQuantity;
                }

                if (itemRate.length() == 4) {
                    itemRate = "  " + itemRate;
                } else if (itemRate.length() == 5) {
                    itemRate = " " + itemRate;
                } else if (itemRate.length() == 6) {
                    itemRate = "" + itemRate;
                }
                if (itemAmt.length() == 4) {
                    itemAmt = "   " + itemAmt;
                } else if (itemAmt.length() == 5) {
                    itemAmt = "  " + itemAmt;
                } else if (itemAmt.length() == 6) {
                    itemAmt = " " + itemAmt;
                } else if (itemAmt.length() == 7) {
                    itemAmt = "" + itemAmt;
                }
                double cess_amount = 0.0;
                if (printFormat.equals("3")) {
                    String cgstCode;
                    String sgstCode;
                    String cessCode;
                    String adCessCode;
                    Cursor productCursor = AppState.session.queryProductById(itemId);
                    if (productCursor != null && productCursor.moveToFirst()) {
                        productCursor.moveToFirst();
                        cgstCode = productCursor.getString(productCursor.getColumnIndex("product_cgst"));
                        sgstCode = productCursor.getString(productCursor.getColumnIndex("product_sgst"));
                        cessCode = productCursor.getString(productCursor.getColumnIndex("product_cess"));
                        adCessCode = productCursor.getString(productCursor.getColumnIndex("product_adcess"));
                    } else {
                        cessCode = "0";
                        adCessCode = "0";
                        cgstCode = "0";
                        sgstCode = "0";
                    }
                    Cursor adCessCursor = AppState.session.queryTaxByCode(adCessCode);
                    if (adCessCursor != null && adCessCursor.moveToFirst()) {
                        adCessCursor.moveToFirst();
                        cess_amount = adCessCursor.getDouble(adCessCursor.getColumnIndex("tax_float"));
                    }
                    Cursor cgstCursor = AppState.session.queryTaxByCode(cgstCode);
                    float cess = 0;
                    float cgst;
                    if (cgstCursor != null && cgstCursor.moveToFirst()) {
                        cgstCursor.moveToFirst();
                        cgst = cgstCursor.getFloat(cgstCursor.getColumnIndex("tax_value"));
                    } else {
                        cgst = 0;
                    }
                    Cursor sgstCursor = AppState.session.queryTaxByCode(sgstCode);
                    float sgst;
                    if (sgstCursor != null && sgstCursor.moveToFirst()) {
                        sgstCursor.moveToFirst();
                        sgst = sgstCursor.getFloat(sgstCursor.getColumnIndex("tax_value"));
                    } else {
                        sgst = 0;
                    }
                    Cursor cessCursor = AppState.session.queryTaxByCode(cessCode);
                    if (cessCursor != null && cessCursor.moveToFirst()) {
                        cessCursor.moveToFirst();
                        cess = cessCursor.getFloat(cessCursor.getColumnIndex("tax_value"));
                    }
                    double pRate = (Double.parseDouble(itemRate)) / 100;
                    DecimalFormat dec3 = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
                    Double C = Double.parseDouble(dec3.format(cgst * pRate));
                    Double S = Double.parseDouble(dec3.format(sgst * pRate));
                    Double Ce = Double.parseDouble(dec3.format(cess * pRate));

                    double CGST = C;
                    double SGST = S;
                    double CE = Ce;
                    double proPrice = roundRate + CGST + SGST + CE + cess_amount;
                    Log.e("product rate", "" + proPrice);

                    double amountX = (Double.parseDouble(itemQuantity) * proPrice);
                    String totaX = String.valueOf(Double.parseDouble(dec.format(amountX)));
                    StringTokenizer tokX = new StringTokenizer(totaX, ".");
                    String mainLeftX = tokX.nextToken();
                    String mainRightX = tokX.nextToken();
                    mainRightX = mainRightX.trim();
                    if (mainRightX.length() == 1) {
                        totaX = mainLeftX + "." + mainRightX + "0";
                    }

                    String itemRateY = String.valueOf(Double.parseDouble(dec.format(proPrice)));
                    StringTokenizer tokY = new StringTokenizer(itemRateY, ".");
                    String mainLeftY = tokY.nextToken();
                    String mainRightY = tokY.nextToken();
                    mainRightY = mainRightY.trim();
                    if (mainRightY.length() == 1) {
                        itemRateY = mainLeftY + "." + mainRightY + "0";
                    }

                    if (itemRateY.length() == 4) {
                        itemRateY = "  " + itemRateY;
                    } else if (itemRateY.length() == 5) {
                        itemRateY = " " + itemRateY;
                    } else if (itemRate.length() == 6) {
                        itemRateY = "" + itemRateY;
                    }

                    if (totaX.length() == 4) {
                        totaX = "   " + totaX;
                    } else if (totaX.length() == 5) {
                        totaX = "  " + totaX;
                    } else if (totaX.length() == 6) {
                        totaX = " " + totaX;
                    } else if (itemAmt.length() == 7) {
                        totaX = "" + totaX;
                    }

                    // Line pair for format "3": the amount from the tax-inclusive price, then the
                    // padded name with that price in parentheses. For example, "Soap" followed by
                    // eight spaces and "(118.00)".
                    packLines.add(num + " " + itemHsnCode + "  " + itemPack + "   " + itemQuantity + "  " + totaX + "\n");
                    packLines.add(itemName + "(" + itemRateY + ")\n");
                } else {
                    // Other formats use the plain rounded rate in the same two-line shape.
                    itemLines.add(num + " " + itemHsnCode + "  " + itemPack + "   " + itemQuantity + "  " + itemAmt + "\n");
                    itemLines.add(itemName + "(" + itemRate + ")\n");
                }
            }
        }

        // Same three-way choice as the wide slip: "1" gives the order booking, "2" the tax invoice
        // from itemLines, and any other value the tax invoice from packLines.
        if (printFormat.equals("1")) {
            String sft_dsft_str;
            if (sft_dsft.length() == 1) {
                sft_dsft_str = "    " + sft_dsft;
            } else if (sft_dsft.length() == 2) {
                sft_dsft_str = "   " + sft_dsft;
            } else if (sft_dsft.length() == 3) {
                sft_dsft_str = "  " + sft_dsft;
            } else if (sft_dsft.length() == 4) {
                sft_dsft_str = " " + sft_dsft;
            } else {
                sft_dsft_str = "" + sft_dsft;
            }

            String sft_rsft_str;
            if (sft_rsft.length() == 1) {
                sft_rsft_str = "    " + sft_rsft;
            } else if (sft_rsft.length() == 2) {
                sft_rsft_str = "   " + sft_rsft;
            } else if (sft_rsft.length() == 3) {
                sft_rsft_str = "  " + sft_rsft;
            } else if (sft_rsft.length() == 4) {
                sft_rsft_str = " " + sft_rsft;
            } else {
                sft_rsft_str = "" + sft_rsft;
            }

            String sft_longs_str;
            if (sft_longs.length() == 1) {
                sft_longs_str = "    " + sft_longs;
            } else if (sft_longs.length() == 2) {
                sft_longs_str = "   " + sft_longs;
            } else if (sft_longs.length() == 3) {
                sft_longs_str = "  " + sft_longs;
            } else if (sft_dsft_str.length() == 4) {
                sft_longs_str = " " + sft_longs;
            } else {
                sft_longs_str = "" + sft_longs;
            }

            String sft_ksft_str;
            if (sft_ksft.length() == 1) {
                sft_ksft_str = "    " + sft_ksft;
            } else if (sft_ksft.length() == 2) {
                sft_ksft_str = "   " + sft_ksft;
            } else if (sft_ksft.length() == 3) {
                sft_ksft_str = "  " + sft_ksft;
            } else if (sft_ksft.length() == 4) {
                sft_ksft_str = " " + sft_ksft;
            } else {
                sft_ksft_str = "" + sft_ksft;
            }

            // The narrow header uses businessName instead of companyName, and puts mobile number,
            // TIN and previous balance on separate lines.
            BillReport.printer.printText("          DUPLICATE BILL     \n");
            BillReport.printer.printText(businessName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("          " + businessCity + "\n");
            BillReport.printer.printText("          " + businessPincode + "\n");
            BillReport.printer.printText("  GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("          ORDER BOOKING  \n");
            BillReport.printer.printText("INV NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + " DT :" + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "\n");
            BillReport.printer.printText("TIN No : " + customerTin + "\n");
            BillReport.printer.printText("Previous Bal : " + prevBal + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("SN HSNCODE  Pack Qty   Amount" + "\n");
            BillReport.printer.printText("--------------------------------\n");

            // list text without brackets and separators
            String newI = String.valueOf(itemLines);
            String na = newI.substring(0, newI.length() - 1);

            String item;
            if (na.startsWith("[")) {
                na = na.substring(1);
            }
            if (na.contains(",")) {
                na = na.replace(",", "");
                item = " " + na;
            } else {
                item = "  " + na;
            }

            BillReport.printer.printText(item);
            BillReport.printer.printText("            --------------------\n");
            BillReport.printer.printText("             Sub Total   : " + subTotal + "\n");
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("             CGST @14%  " + total_cgst + "\n");
                BillReport.printer.printText("             SGST @14%  " + total_vat + "\n");
                BillReport.printer.printText("             CESS @ 5%  " + total_igst + "\n");
                BillReport.printer.printText("             CESS @36%  " + total_cess + "\n");
                BillReport.printer.printText("       Addl.CESS  DSFT  " + sft_dsft_str + "\n");
                BillReport.printer.printText("       Addl.CESS  RSFT  " + sft_rsft_str + "\n");
                BillReport.printer.printText("       Addl.CESS  LONGS " + sft_longs_str + "\n");
                BillReport.printer.printText("       Addl.CESS  KSFT  " + sft_ksft_str + "\n");
            } else {
                BillReport.printer.printText("             CGST @14%  " + total_cgst + "\n");
                BillReport.printer.printText("             SGST @14%  " + total_vat + "\n");
            }
            BillReport.printer.printText("--------------------------------\n");

            BillReport.printer.printText("Total         " + parCharge + "     " + totalPayable + "\n");

            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("Total Amount to Pay : " + totalToPay + "\n");
            BillReport.printer.printText("               Paid : " + conChrge + "\n");
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }

        } else if (!printFormat.equals("2")) {
            // This layout prints its own totals, tax block and footer and then returns, so the
            // shared footer at the end serves only the other two layouts.
            BillReport.printer.printText("           DUPLICATE BILL     \n");
            BillReport.printer.printText(businessName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("           " + businessCity + "\n");
            BillReport.printer.printText("           " + businessPincode + "\n");
            BillReport.printer.printText(" GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("          TAX INVOICE  \n");
            BillReport.printer.printText("INV NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + " DT :" + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "\n");
            BillReport.printer.printText("TIN No : " + customerTin + "\n");
            BillReport.printer.printText("Previous Bal : " + prevBal + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("SN HSNCODE  Pack Qty   Amount" + "\n");
            BillReport.printer.printText("--------------------------------\n");

            // list text without brackets and separators
            String newP = String.valueOf(packLines);
            String np = newP.substring(0, newP.length() - 1);

            String pack;
            if (np.startsWith("[")) {
                np = np.substring(1);
            }
            if (np.contains(",")) {
                np = np.replace(",", "");
                pack = " " + np;
            } else {
                pack = "  " + np;
            }

            BillReport.printer.printText(pack);
            // Summed and formatted the same way as the wide slip's total tax; a sum of 18.5 prints
            // as "18.50".
            double itemTax = Double.parseDouble(total_cgst) + Double.parseDouble(total_vat) + Double.parseDouble(total_igst)
                    + Double.parseDouble(total_cess) + Double.parseDouble(sft_dsft) + Double.parseDouble(sft_rsft)
                    + Double.parseDouble(sft_longs) + Double.parseDouble(sft_ksft);

            DecimalFormat dec = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
            String itemTax2 = String.valueOf(Double.parseDouble(dec.format(itemTax)));
            StringTokenizer t = new StringTokenizer(itemTax2, ".");
            String l = t.nextToken();
            String r = t.nextToken();
            r = r.trim();
            String total;
            if (r.length() == 1) {
                total = l + "." + r + "0";
            } else {
                total = itemTax2;
            }

            BillReport.printer.printText("--------------------------------\n");

            BillReport.printer.printText("            Total Net   : " + subTotal + "\n");
            BillReport.printer.printText("            Total Tax   : " + total + "\n");
            BillReport.printer.printText("-------------------------------\n");

            BillReport.printer.printText("Grand Total   " + parCharge + "     " + totalPayable + "\n");

            BillReport.printer.printText("-------------------------------\n");
            BillReport.printer.printText("Tot Amt to Pay : " + totalToPay + "\n");
            BillReport.printer.printText("          Paid : " + conChrge + "\n");
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }
            BillReport.printer.printText("-------------------------------\n");
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("             CGST @14%  " + total_cgst + "\n");
                BillReport.printer.printText("             SGST @14%  " + total_vat + "\n");
                BillReport.printer.printText("             CESS @ 5%  " + total_igst + "\n");
                BillReport.printer.printText("             CESS @36%  " + total_cess + "\n");
                BillReport.printer.printText("       Addl.CESS  DSFT  " + sft_dsft + "\n");
                BillReport.printer.printText("       Addl.CESS  RSFT  " + sft_rsft + "\n");
                BillReport.printer.printText("       Addl.CESS  LONGS " + sft_longs + "\n");
                BillReport.printer.printText("       Addl.CESS  KSFT  " + sft_ksft + "\n");
            } else {
                BillReport.printer.printText("          CGST        : " + total_cgst + "\n");
                BillReport.printer.printText("          SGST        : " + total_vat + "\n");
            }
            BillReport.printer.printText("-------------------------------\n");
            BillReport.printer.printText("           Thank You           \n");
            BillReport.printer.printText("-------------------------------\n");
            BillReport.printer.printLineFeed();
            BillReport.printer.printLineFeed();
            return;
        } else {
            // Format "2" narrow layout: items from itemLines, then the sub total and the taxes one
            // per line.
            BillReport.printer.printText("           DUPLICATE BILL     \n");
            BillReport.printer.printText(businessName + "\n");
            BillReport.printer.printText(businessAddress + "\n");
            BillReport.printer.printText("           " + businessCity + "\n");
            BillReport.printer.printText("           " + businessPincode + "\n");
            BillReport.printer.printText(" GSTIN: " + businessGstin + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("          TAX INVOICE  \n");
            BillReport.printer.printText("INV NO :" + billTin + "\n");
            BillReport.printer.printText("SOLD TO," + " DT :" + date + " " + billTime + "\n");
            BillReport.printer.printText("Customer Id :" + customer + "\n");
            BillReport.printer.printText(customerName + "\n");
            BillReport.printer.printText(customerAddress + " " + customerAddress2 + "\n");
            BillReport.printer.printText("Mob No : " + customerMobile + "\n");
            BillReport.printer.printText("TIN No : " + customerTin + "\n");
            BillReport.printer.printText("Previous Bal : " + prevBal + "\n");
            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("SN HSNCODE  Pack Qty   Amount" + "\n");
            BillReport.printer.printText("--------------------------------\n");

            // list text without brackets and separators
            String newI = String.valueOf(itemLines);
            String na = newI.substring(0, newI.length() - 1);

            String item;
            if (na.startsWith("[")) {
                na = na.substring(1);
            }
            if (na.contains(",")) {
                na = na.replace(",", "");
                item = " " + na;
            } else {
                item = "  " + na;
            }

            BillReport.printer.printText(item);
            BillReport.printer.printText("            --------------------\n");
            BillReport.printer.printText("          Sub Total   : " + subTotal + "\n");
            if (billType.trim().equals("2")) {
                BillReport.printer.printText("             CGST @14%  " + total_cgst + "\n");
                BillReport.printer.printText("             SGST @14%  " + total_vat + "\n");
                BillReport.printer.printText("             CESS @ 5%  " + total_igst + "\n");
                BillReport.printer.printText("             CESS @36%  " + total_cess + "\n");
                BillReport.printer.printText("       Addl.CESS  DSFT  " + sft_dsft + "\n");
                BillReport.printer.printText("       Addl.CESS  RSFT  " + sft_rsft + "\n");
                BillReport.printer.printText("       Addl.CESS  LONGS " + sft_longs + "\n");
                BillReport.printer.printText("       Addl.CESS  KSFT  " + sft_ksft + "\n");
            } else {
                BillReport.printer.printText("          CGST        : " + total_cgst + "\n");
                BillReport.printer.printText("          SGST        : " + total_vat + "\n");
            }
            BillReport.printer.printText("--------------------------------\n");

            BillReport.printer.printText("Total         " + parCharge + "     " + totalPayable + "\n");

            BillReport.printer.printText("--------------------------------\n");
            BillReport.printer.printText("Total Amount to Pay : " + totalToPay + "\n");
            BillReport.printer.printText("               Paid : " + conChrge + "\n");
            if (!balDue.equals("0.0")) {
                BillReport.printer.printText("Balance Amount  : " + balDue + "\n");
            }
        }
        // Footer for the order booking and format "2" layouts; the remaining layout has already
        // returned.
        BillReport.printer.printText("--------------------------------\n");
        BillReport.printer.printText("           Thank You            \n");
        BillReport.printer.printText("--------------------------------\n");
        BillReport.printer.printLineFeed();
        BillReport.printer.printLineFeed();
    }

    /**
     * Keeps the menu so printerHandler can swap the connect icon later. Messages that change the
     * icon depend on this method having run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainp, menu);
        optionsMenu = menu;
        return true;
    }

    /**
     * Home goes through onBackPressed and so back to Main. The printer items act on the shared
     * printer: clearing forgets the saved device after confirmation, and connecting calls
     * selectDevice with this activity. Unpairing asks for confirmation and shows its toast only
     * when clearPairing returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_clear_device: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("NGX Bluetooth Printer");
                builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BillReport.printer.clearSavedDevice();
                        Toast.makeText(getApplicationContext(),
                                "Preferred Bluetooth printer cleared", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            }
            case R.id.action_connect_device:
                BillReport.printer.selectDevice(this);
                return true;
            case R.id.action_unpair_device: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Bluetooth Printer unpair");
                builder.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BillReport.printer.clearPairing()) {
                            Toast.makeText(getApplicationContext(),
                                    "All NGX Bluetooth printer(s) unpaired", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pairs with onStop, so the session is reopened whenever the screen becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppState.session.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.session.closeDatabase();
    }

    /**
     * Handles only the storage request code. On a grant it runs checkStoragePermission again,
     * which now passes and writes the PDF for the bill fields stored by generateBillPdf. A denial
     * only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    checkStoragePermission();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (com.lowagie.text.DocumentException e) {
                    e.printStackTrace();
                } catch (FileUriExposedException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "WRITE_EXTERNAL Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Writes the bill to a file named after billNumber in a Documents folder on external storage.
     * The A4 page has a header, customer block, item table and totals, and the file is then
     * opened. The bill is identified by customerId, billNumber and billDate set by
     * generateBillPdf, and each item is also appended to the six per-item lists.
     */
    private void writeBillPdf() throws com.lowagie.text.DocumentException,
            FileNotFoundException {
        // The Documents directory is created when it is missing. The mkdir result is not checked,
        // so a failure shows up as FileNotFoundException when the output stream is opened.
        File documentsDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
        String path = Environment.getExternalStorageDirectory().toString() + "/PDF/Name.pdf";
        if (!documentsDir.exists()) {
            documentsDir.mkdir();
            Log.i("PdfCreatorActivity", "Created a new directory for PDF");
        }
        // The file name is the bill number, so exporting the same bill again overwrites the
        // earlier PDF.
        pdfFile = new File(documentsDir.getAbsolutePath(), billNumber + ".pdf");
        FileOutputStream output = new FileOutputStream(pdfFile);
        // A4 page with margins of 10 points left and right and 12 top and bottom. The writer must
        // be attached before open() so that the document's content reaches the file.
        com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4, 10.0f, 10.0f, 12.0f, 12.0f);
        document.setMargins(10.0f, 10.0f, 12.0f, 12.0f);
        PdfWriter.getInstance(document, output);
        document.open();
        Font bold = new Font(Font.TIMES_ROMAN, 18.0f, Font.BOLD);
        Font bold2 = new Font(Font.TIMES_ROMAN, 22.0f, Font.BOLD | Font.UNDERLINE, Color.GRAY);
        Font bold3 = new Font(Font.TIMES_ROMAN, 12.0f, Font.BOLD);
        Font normalFont = new Font(Font.TIMES_ROMAN, 12.0f, Font.NORMAL);

        Paragraph anchor = new Paragraph();
        anchor.setFont(bold2);
        // A one-column, full-width table with a single empty cell draws as a thin bordered strip.
        // It is added several times below as a horizontal rule.
        PdfPTable dividerTable = new PdfPTable(1);
        dividerTable.setWidthPercentage(100.0f);

        PdfPCell pcell = new PdfPCell(new Paragraph(""));

        dividerTable.addCell(pcell);
        // setFont affects only text added after it, so the business name is 18-point bold and the
        // following lines are 12-point bold. The whole block is centred.
        Paragraph headerParagraph = new Paragraph();
        headerParagraph.setFont(bold);
        headerParagraph.add(businessName + "\n");
        headerParagraph.setFont(bold3);
        headerParagraph.add(businessAddress + "\n");
        headerParagraph.add(businessCity + "-" + businessPincode + ", Ph :" + businessMobile + "\n ");
        headerParagraph.add("GSTIN/UIN : " + businessGstin + "\n\n");
        headerParagraph.setAlignment(Element.ALIGN_CENTER);
        document.add(headerParagraph);

        document.add(dividerTable);
        document.add(dividerTable);
        Paragraph titleParagraph = new Paragraph();
        titleParagraph.setFont(bold3);
        titleParagraph.add("Sales Bill\n");
        titleParagraph.setAlignment(Element.ALIGN_CENTER);
        document.add(titleParagraph);

        // Only the shop name and address reach the PDF. Missing customer data leaves them empty.
        Cursor cur = AppState.session.queryCustomerByCode(customerId);
        String customerName = "";
        String customerAddress = "";
        if (cur != null && cur.moveToFirst()) {
            cur.moveToFirst();

            customerName = cur.getString(cur.getColumnIndex("shop_name"));
            customerAddress = cur.getString(cur.getColumnIndex("address"));
            cur.getString(cur.getColumnIndex("address1"));
            cur.getString(cur.getColumnIndex("mobilenumber"));
            cur.getString(cur.getColumnIndex("tin_no"));
        }

        // The bill header values default to empty text, so the PDF can still be laid out when the
        // bill row is missing.
        Cursor c = AppState.session.queryBillByNoAndDate(billNumber, billDate);
        String billDue = "";
        String netAmount = "";
        String cgst = "", sgst = "";
        String cess = "";
        String sgstNone = "";
        String totalPayable = "";
        String parCharge = "";
        String balAmount = "";
        String vatTot = "";
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            billDue = c.getString(c.getColumnIndex("due_date"));
            netAmount = c.getString(c.getColumnIndex("net_amountt"));
            c.getString(c.getColumnIndex("discount"));
            c.getString(c.getColumnIndex("shift"));
            cgst = c.getString(c.getColumnIndex("product_cgst"));
            sgst = c.getString(c.getColumnIndex("product_sgst"));
            cess = c.getString(c.getColumnIndex("product_igst"));
            sgstNone = c.getString(c.getColumnIndex("product_igstnew"));
            totalPayable = c.getString(c.getColumnIndex("Total_rateenew"));
            c.getString(c.getColumnIndex("product_TOTALPAY"));
            String prevAmount = c.getString(c.getColumnIndex("prev_amt"));
            parCharge = c.getString(c.getColumnIndex("par_charge"));
            c.getString(c.getColumnIndex("con_charge"));
            String dueAmount = c.getString(c.getColumnIndex("due_amount"));
            c.getString(c.getColumnIndex("product_dsft"));
            c.getString(c.getColumnIndex("product_rsft"));
            c.getString(c.getColumnIndex("product_longs"));
            c.getString(c.getColumnIndex("product_ksft"));
            c.getString(c.getColumnIndex("bill_time"));
            // billType comes from the bill row here, unlike the printouts, which take it from the
            // last item row.
            billType = c.getString(c.getColumnIndex("type"));
            // Bal Amount shows due_amount without its first character.
            balAmount = dueAmount.substring(1);
            prevAmount.substring(1);
            vatTot = c.getString(c.getColumnIndex("vat_total"));
        }

        // Six columns with relative widths 20:20:15:20:15:15. The bill number label and value sit
        // on the left, two empty cells in the middle, and the date label and value on the right.
        int[] columnWidths = {20, 20, 15, 20, 15, 15};
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100.0f);
        table.setWidths(columnWidths);

        PdfPCell header1 = new PdfPCell(new Phrase("Bill Number "));
        header1.setBorder(Rectangle.NO_BORDER);
        table.addCell(header1);
        PdfPCell header2 = new PdfPCell(new Phrase(": " + billDue));
        header2.setBorder(Rectangle.NO_BORDER);
        table.addCell(header2);
        PdfPCell header3 = new PdfPCell();
        header3.setBorder(Rectangle.NO_BORDER);
        table.addCell(header3);
        PdfPCell header4 = new PdfPCell();
        header4.setBorder(Rectangle.NO_BORDER);
        table.addCell(header4);
        PdfPCell header5 = new PdfPCell(new Phrase("Bill Date"));
        header5.setBorder(Rectangle.NO_BORDER);
        table.addCell(header5);
        PdfPCell header6 = new PdfPCell(new Phrase(": " + billDate));
        header6.setBorder(Rectangle.NO_BORDER);
        table.addCell(header6);

        // empty spacer row
        PdfPCell insertCell = new PdfPCell();
        insertCell.setColspan(5);
        insertCell.setFixedHeight(3.0f);
        insertCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(insertCell);
        document.add(table);

        Paragraph billedToParagraph = new Paragraph();
        billedToParagraph.setFont(normalFont);
        billedToParagraph.add("Billed To ,\n");
        billedToParagraph.add(customerName + "\n");
        billedToParagraph.add(customerAddress + " \n\n");
        titleParagraph.setFont(bold3);

        document.add(billedToParagraph);
        document.add(dividerTable);

        // Item table with relative widths 10:30:15:10:15:20, so the product name column is the
        // widest. setHeaderRows(1) marks the first row as the header, which repeats when the table
        // breaks across pages.
        int[] columnWidths2 = {10, 30, 15, 10, 15, 20};
        PdfPTable table2 = new PdfPTable(6);
        table2.setWidthPercentage(100.0f);
        table2.setWidths(columnWidths2);
        table2.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell cell1 = new PdfPCell(new Phrase("S.No "));
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell1);
        PdfPCell cell2 = new PdfPCell(new Phrase("PRODUCT NAME"));
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell2);
        PdfPCell cell3 = new PdfPCell(new Phrase("HSN CODE"));
        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell3);
        PdfPCell cell4 = new PdfPCell(new Phrase("QTY"));
        cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell4);
        PdfPCell cell5 = new PdfPCell(new Phrase("RATE"));
        cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell5);
        PdfPCell cell6 = new PdfPCell(new Phrase("AMOUNT"));
        cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.addCell(cell6);

        table2.setHeaderRows(1);
        // Same item query as the duplicate printouts, keyed by the stored bill number and date.
        Cursor cursor = AppState.session.queryOrderItemSummary(billNumber, billDate);
        int count;
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            count = 1;

            // count ends equal to the number of item rows, because it advances to nextCount only
            // after moveToNext succeeds; three rows leave it at 3. With no rows it stays 1, so
            // Total Items shows 1.
            while (true) {
                String name = cursor.getString(cursor.getColumnIndex("Product_namenew"));
                cursor.getString(cursor.getColumnIndex("Total_rateenew"));
                Double itemRate = cursor.getDouble(cursor.getColumnIndex("product_ratenew"));
                String itemPack = cursor.getString(cursor.getColumnIndex("product_pack"));
                String itemHsnCode = cursor.getString(cursor.getColumnIndex("product_hsncode"));
                String itemQty = cursor.getString(cursor.getColumnIndex("abc"));

                DecimalFormat dec = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                Double roundedRate = Double.parseDouble(dec.format(itemRate));
                String rate = String.valueOf(roundedRate);
                StringTokenizer tok = new StringTokenizer(rate, ".");
                tok.nextToken();
                String mainRight = tok.nextToken().trim();

                // The amount follows the same rounding as the printouts: quantity "3" at 12.5
                // gives "37.50". The rate cell shows the rounded Double's own text, such as
                // "12.5", without an added zero.
                Double amount = Double.valueOf(itemQty) * roundedRate;
                String total2 = String.valueOf(Double.valueOf(Double.parseDouble(dec.format(amount))));
                StringTokenizer tok2 = new StringTokenizer(total2, ".");
                String mainLeft2 = tok2.nextToken();
                String mainRight2 = tok2.nextToken().trim();
                // the amount gets its trailing zero only when the rate had a single decimal digit
                if (mainRight.length() == 1) {
                    total2 = mainLeft2 + "." + mainRight2 + "0";
                }

                int nextCount = count + 1;
                productNames.add(name);
                quantities.add(itemQty);
                packs.add(itemPack);
                hsnCodes.add(itemHsnCode);
                rates.add("" + roundedRate);
                amounts.add(total2);
                table2.addCell("" + count);
                table2.addCell(name);
                table2.addCell(itemHsnCode);
                table2.addCell(itemQty);
                table2.addCell("" + roundedRate);
                table2.addCell(total2);
                if (!cursor.moveToNext()) {
                    break;
                }
                count = nextCount;
            }
        } else {
            count = 1;
        }
        document.add(table2);

        Paragraph blank = new Paragraph();
        blank.setFont(bold3);
        blank.add("\n");
        document.add(blank);

        // Three totals tables share these widths. Each row holds a left label and value, a middle
        // pair and a right pair.
        int[] totalTableWidths = {20, 15, 20, 20, 15, 15};
        PdfPTable totalTable = new PdfPTable(6);
        totalTable.setWidthPercentage(100.0f);
        totalTable.setWidths(totalTableWidths);

        PdfPCell totalCell = new PdfPCell(new Phrase("Total Items "));
        totalCell.setBorder(Rectangle.NO_BORDER);
        totalTable.addCell(totalCell);
        PdfPCell totalCell2 = new PdfPCell(new Phrase(": " + count));
        totalCell2.setBorder(Rectangle.NO_BORDER);
        totalTable.addCell(totalCell2);

        // For type "2" the middle pairs of the three totals tables show CESS-5, CESS-36 and ADDL.
        // CESS from product_igst, product_igstnew and vat_total. Any other type gets blank cells
        // there, so the right pairs keep their columns.
        if (billType.trim().equals("2")) {
            PdfPCell emptyCell = new PdfPCell(new Phrase("CESS-5"));
            emptyCell.setBorder(Rectangle.NO_BORDER);
            totalTable.addCell(emptyCell);

            PdfPCell emptyCell2 = new PdfPCell(new Phrase(": " + cess));
            emptyCell2.setBorder(Rectangle.NO_BORDER);
            totalTable.addCell(emptyCell2);
        } else {
            PdfPCell emptyCell = new PdfPCell(new Phrase(""));
            emptyCell.setBorder(Rectangle.NO_BORDER);
            totalTable.addCell(emptyCell);

            PdfPCell totalCell22 = new PdfPCell(new Phrase(" "));
            totalCell22.setBorder(Rectangle.NO_BORDER);
            totalTable.addCell(totalCell22);
        }
        PdfPCell totalCell3 = new PdfPCell(new Phrase("Total Qty"));
        totalCell3.setBorder(Rectangle.NO_BORDER);
        totalTable.addCell(totalCell3);

        // The value beside the Total Qty label is the par_charge column.
        PdfPCell totalCell4 = new PdfPCell(new Phrase(": " + parCharge));
        totalCell4.setBorder(Rectangle.NO_BORDER);
        totalTable.addCell(totalCell4);

        PdfPCell insertCell2 = new PdfPCell();
        insertCell2.setColspan(5);
        insertCell2.setFixedHeight(3.0f);
        insertCell2.setBorder(Rectangle.NO_BORDER);
        totalTable.addCell(insertCell2);
        document.add(totalTable);

        PdfPTable totalTable2 = new PdfPTable(6);
        totalTable2.setWidthPercentage(100.0f);
        totalTable2.setWidths(totalTableWidths);
        PdfPCell totalCell5 = new PdfPCell(new Phrase("CGST"));
        totalCell5.setBorder(Rectangle.NO_BORDER);
        totalTable2.addCell(totalCell5);

        PdfPCell totalCell52 = new PdfPCell(new Phrase(": " + cgst));
        totalCell52.setBorder(Rectangle.NO_BORDER);
        totalTable2.addCell(totalCell52);

        if (billType.trim().equals("2")) {
            PdfPCell emptyCell3 = new PdfPCell(new Phrase("CESS-36"));
            emptyCell3.setBorder(Rectangle.NO_BORDER);
            totalTable2.addCell(emptyCell3);

            PdfPCell emptyCell32 = new PdfPCell(new Phrase(": " + sgstNone));
            emptyCell32.setBorder(Rectangle.NO_BORDER);
            totalTable2.addCell(emptyCell32);
        } else {
            PdfPCell emptyCell3 = new PdfPCell(new Phrase(""));
            emptyCell3.setBorder(Rectangle.NO_BORDER);
            totalTable2.addCell(emptyCell3);

            PdfPCell totalCell22 = new PdfPCell(new Phrase(" "));
            totalCell22.setBorder(Rectangle.NO_BORDER);
            totalTable2.addCell(totalCell22);
        }
        PdfPCell totalCell6 = new PdfPCell(new Phrase("Sub Total "));
        totalCell6.setBorder(Rectangle.NO_BORDER);
        totalTable2.addCell(totalCell6);

        // Sub Total shows net_amountt; Net Total below shows Total_rateenew.
        PdfPCell totalCell7 = new PdfPCell(new Phrase(": " + netAmount));
        totalCell7.setBorder(Rectangle.NO_BORDER);
        totalTable2.addCell(totalCell7);

        PdfPCell insertCell3 = new PdfPCell();
        insertCell3.setColspan(5);
        insertCell3.setFixedHeight(3.0f);
        insertCell3.setBorder(Rectangle.NO_BORDER);
        totalTable2.addCell(insertCell3);
        document.add(totalTable2);

        PdfPTable totalTable3 = new PdfPTable(6);
        totalTable3.setWidthPercentage(100.0f);
        totalTable3.setWidths(totalTableWidths);
        PdfPCell totalCell8 = new PdfPCell(new Phrase("SGST"));
        totalCell8.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell8);

        PdfPCell totalCell82 = new PdfPCell(new Phrase(": " + sgst));
        totalCell82.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell82);

        if (billType.trim().equals("2")) {
            PdfPCell emptyCell4 = new PdfPCell(new Phrase("ADDL. CESS "));
            emptyCell4.setBorder(Rectangle.NO_BORDER);
            totalTable3.addCell(emptyCell4);

            PdfPCell emptyCell42 = new PdfPCell(new Phrase(": " + vatTot));
            emptyCell42.setBorder(Rectangle.NO_BORDER);
            totalTable3.addCell(emptyCell42);
        } else {
            PdfPCell emptyCell4 = new PdfPCell(new Phrase(""));
            emptyCell4.setBorder(Rectangle.NO_BORDER);
            totalTable3.addCell(emptyCell4);

            PdfPCell totalCell22 = new PdfPCell(new Phrase(" "));
            totalCell22.setBorder(Rectangle.NO_BORDER);
            totalTable3.addCell(totalCell22);
        }
        PdfPCell totalCell9 = new PdfPCell(new Phrase("Net Total "));
        totalCell9.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell9);

        PdfPCell totalCell10 = new PdfPCell(new Phrase(": " + totalPayable));
        totalCell10.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell10);

        PdfPCell totalCell11 = new PdfPCell(new Phrase("Bal Amount"));
        totalCell11.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell11);

        PdfPCell totalCell12 = new PdfPCell(new Phrase(": " + balAmount));
        totalCell12.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(totalCell12);

        PdfPCell insertCell4 = new PdfPCell();
        insertCell4.setColspan(5);
        insertCell4.setFixedHeight(3.0f);
        insertCell4.setBorder(Rectangle.NO_BORDER);
        totalTable3.addCell(insertCell4);
        document.add(totalTable3);


        Paragraph blank2 = new Paragraph();
        blank2.setFont(bold3);
        blank2.add("\n");
        document.add(blank2);
        document.add(dividerTable);
        Paragraph thankYouParagraph = new Paragraph();
        thankYouParagraph.setFont(bold3);
        thankYouParagraph.add("THANK YOU \n");
        thankYouParagraph.setAlignment(Element.ALIGN_CENTER);
        document.add(thankYouParagraph);
        // Closing the document finishes the PDF before openGeneratedPdf hands pdfFile to a viewer.
        document.close();
        openGeneratedPdf();
    }
}
