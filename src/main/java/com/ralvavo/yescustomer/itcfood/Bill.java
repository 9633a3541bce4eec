/*
 * Shows and prints a bill summary for a chosen date range and product category. The from and to
 * date pickers and the category spinner store their choices: dates go as yyyy-MM-dd under the
 * "Date" and "toDate" preferences, and the category goes in categoryCode. Each then calls
 * refreshSummary, which queries AppState.session and writes the totals both to the screen and to
 * string fields. printSummary later reads those same fields and sends plain text to the shared
 * Bluetooth printer, so it prints whatever the last refresh produced. The printer reports
 * connection changes through a Handler that swaps the menu icon, and the database session is
 * opened in onCreate and onStart and closed in onStop.
 */
package com.ralvavo.yescustomer.itcfood;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.printer.bluetooth.BluetoothPrinter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Bill extends AppCompatActivity {
    Context context;
    Spinner categorySpinner;
    Button fromDateButton, toDateButton;
    private DatePickerDialog fromDatePicker, toDatePicker;
    private SimpleDateFormat dateFormat;
    TextView totalBillView,discountView,roundOffView,totalAmountView, totalNewAmountView, cgstView,sgstView,cessView,exciseView,
             dcftView,rsftView,longsView,ksftView,cessNewView;
    Button printButton;
    LinearLayout cess1Layout,cess2Layout;
    LinearLayout dsftLayout,rsftLayout,longsLayout,ksftLayout,exciseLayout;
    String salesCode,todayDate,merchantName,merchantAddress,merchantCity,merchantPincode,merchantMobile, merchantGst,
            companyName,companyGstin,companyCityPin,companyAddress;
    /**
     * Summary values are kept as strings between refreshSummary and printSummary. They start at
     * "0", so a print before any refresh shows zeros, and a refresh that returns early leaves the
     * previous values in place.
     */
    String billCount = "0",quantityCount = "0",netAmount = "0",grossAmount = "0",discountAmount = "0",vat = "0",cgstAmount="0",
    sgstAmount="0",igstAmount="0",roundOff = "0",cessAmount="0";
    /**
     * Query selector: "3" means all categories and uses the queries without a type filter, while
     * "1" and "2" are passed as the bill type to the filtered queries. The spinner maps positions
     * 0, 1 and 2 to "3", "1" and "2".
     */
    String categoryCode = "3";

    private String deviceName = "";
    /**
     * Static reference to the library's single INSTANCE. onCreate binds it to this activity and
     * its handler each time the screen is created.
     */
    public static BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
    /**
     * Kept from onCreateOptionsMenu so the handler can change the connect icon.
     */
    private Menu menu;


    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed: 3 = connected, 0 = not connected
                case 1:
                    switch (msg.arg1) {
                        case 3:
                            menu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_enabled);
                            break;
                        case 0:
                            menu.findItem(R.id.action_connect_device).setIcon(R.drawable.bluetooth_disables);
                            break;
                    }
                    break;
                // name of the connected device
                case 4:
                    // Stored from the printer's device-name message.
                    deviceName = msg.getData().getString("device_name");
                    break;
            }
        }
    };


    /**
     * Builds a fresh dialog on every click, so it always opens at the current date rather than the
     * last choice. The listener shows the pick as dd-MM-yyyy on the button and stores it as
     * yyyy-MM-dd, the format the queries use. It then checks the range against the to-date
     * button's text.
     */
    private void createFromDatePicker() {
        Calendar calendar = Calendar.getInstance();
        fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                Calendar newDate = Calendar.getInstance();
                newDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                fromDateButton.setText(sdf.format(newDate.getTime()));
                String selectedDate = dateFormat.format(newDate.getTime());
                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("Date", selectedDate);
                editor.apply();

                // If the to-date button is empty after an earlier reversed range, parse throws
                // ParseException and the catch only logs it. No refresh then runs until a new
                // to-date is picked.
                try {
                    Date toDate = sdf.parse(toDateButton.getText().toString());
                    Date fromDate = sdf.parse(fromDateButton.getText().toString());
                    // diff >= 0 means to >= from.
                    long diff = toDate.getTime() - fromDate.getTime();

                    // Equal dates give a diff of 0 and count as a valid one-day range.
                    if (diff >= 0){

                        // Repeats the writes made above with the same values, then refreshes.
                        fromDateButton.setText(sdf.format(newDate.getTime()));
                        editor.putString("Date", dateFormat.format(newDate.getTime()));
                        editor.apply();
                        refreshSummary();

                    }else{
                        // The from-date was already saved above; the to-date is cleared on the
                        // button and in the preference, so no refresh runs on the reversed range.
                        Toast.makeText(context,"Choose Correct Date",Toast.LENGTH_SHORT).show();
                        toDateButton.setText("");
                        editor.putString("toDate", "");
                        editor.apply();
                    }
                }catch (ParseException e){
                   e.printStackTrace();
                }

            }

        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Mirror of the from-date picker for the "toDate" preference. When the new to-date is earlier
     * than the from-date, it clears its own button and preference and skips the refresh.
     */
    private void createToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                String selectedDate = dateFormat.format(newDate.getTime());
                toDateButton.setText(sdf.format(newDate.getTime()));

                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("toDate", selectedDate);
                editor.apply();

                try {
                    Date toDate = sdf.parse(toDateButton.getText().toString());
                    Date fromDate = sdf.parse(fromDateButton.getText().toString());
                    long diff = toDate.getTime() - fromDate.getTime();

                    if (diff >= 0){

                        toDateButton.setText(sdf.format(newDate.getTime()));
                        editor.putString("toDate", dateFormat.format(newDate.getTime()));
                        editor.apply();
                        refreshSummary();
                    }else{
                        Toast.makeText(context,"Choose Correct Date",Toast.LENGTH_SHORT).show();
                        toDateButton.setText("");
                        editor.putString("toDate", "");
                        editor.apply();
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

            }

        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        // Only the to-date is capped at today. The from-date dialog has no limit, so a future
        // from-date is caught only by the range check.
        toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Reads the saved range, falling back to today as yyyy-MM-dd, and runs two queries: one whose
     * row count is the bill count, and one aggregate row holding the totals. Status "0" is passed
     * to all four query calls. An empty "toDate" means the last range was rejected, so the method
     * returns before touching the database or views.
     */
    private void refreshSummary(){
        Cursor cursor;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String selectedFromDate = AppState.preferences.getString("Date", today);
        String selectedToDate = AppState.preferences.getString("toDate", today);

        if (selectedToDate.length() == 0) {
            return;
        }
        // Opens the session before each set of queries; onStop closes it.
        AppState.session.openDatabase();

        // FMCG ("1") hides the excise and both cess rows; every other code shows them.
        if (categoryCode.equals("1")){
            exciseLayout.setVisibility(View.GONE);
            cess1Layout.setVisibility(View.GONE);
            cess2Layout.setVisibility(View.GONE);

        }else {
            exciseLayout.setVisibility(View.VISIBLE);
            cess1Layout.setVisibility(View.VISIBLE);
            cess2Layout.setVisibility(View.VISIBLE);
        }

        if (categoryCode.equals("3")){
            cursor = AppState.session.queryBillsByStatusBetween(selectedFromDate,selectedToDate,"0");
        }else{
            cursor = AppState.session.queryBillsByStatusAndTypeBetween(selectedFromDate,selectedToDate,"0",categoryCode);
        }

        // The bill count is the number of rows the first query returns, not a summed column.
        if(cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            billCount= "0";
            billCount = String.valueOf(cursor.getCount());
        } else {
            billCount = "0";
        }
        cursor.close();
        totalBillView.setText(billCount);

        if (categoryCode.equals("3")){
            cursor = AppState.session.queryBillSummaryByStatus(selectedFromDate,selectedToDate,"0");
        }else {
            cursor = AppState.session.queryBillSummary(selectedFromDate,selectedToDate,"0",categoryCode);
        }

       // Column names below must match the names the summary query returns. getColumnIndex gives
       // -1 for a name it cannot find.
       if(cursor != null && cursor.moveToFirst()) {
           cursor.moveToFirst();

           // The total is kept raw for printing, so 12.5 stays "12.5", while the screen shows it
           // through 0.00 as "12.50".
           netAmount = String.valueOf(cursor.getDouble(cursor.getColumnIndex("total")));

           double labelValue = Double.parseDouble(netAmount);
           DecimalFormat df = new DecimalFormat("0.00");
           totalNewAmountView.setText(df.format(labelValue));

           Double netAmountSum = cursor.getDouble(cursor.getColumnIndex("netAmount"));
           // Rounds to at most two decimals: 1234.567 formats as "1234.57", and 100.0 formats as
           // "100" and comes back as "100.0". Locale.US keeps a dot as the separator so
           // parseDouble can read the text in any device locale.
           grossAmount = String.valueOf(Double.valueOf(Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(netAmountSum))));

           totalAmountView.setText(grossAmount);

           discountAmount = cursor.getString(cursor.getColumnIndex("discountAmount"));
           discountView.setText(discountAmount);

           vat = cursor.getString(cursor.getColumnIndex("vat"));
           exciseView.setText(vat);

           roundOff = cursor.getString(cursor.getColumnIndex("roundoff"));
           roundOffView.setText(""+roundOff);

           cgstAmount = cursor.getString(cursor.getColumnIndex("c"));
           cgstView.setText(""+cgstAmount);

           sgstAmount = cursor.getString(cursor.getColumnIndex("s"));
           sgstView.setText(""+sgstAmount);

           // The i column is shown in cessView and m in cessNewView. printSummary adds both into
           // its tax total.
           igstAmount = cursor.getString(cursor.getColumnIndex("i"));
           cessView.setText(""+igstAmount);

           cessAmount = cursor.getString(cursor.getColumnIndex("m"));
           cessNewView.setText(""+cessAmount);
       }
       else{
           totalNewAmountView.setText("0");
           totalAmountView.setText("0");
           discountView.setText("0");
           exciseView.setText("0");
           roundOffView.setText("0");
           cgstView.setText("0");
           sgstView.setText("0");
           cessView.setText("0");
           cessNewView.setText("0");
       }
       cursor.close();

       // This call takes only the date range, so the quantity does not change with the category.
       // It is printed but not shown on screen.
       quantityCount = String.valueOf(AppState.session.getOrderQuantitySum(selectedFromDate,selectedToDate));
    }

    /**
     * Prints the figures from the last refresh without querying again. The printed dates are the
     * saved yyyy-MM-dd strings, because onCreate always stores both keys; the dd-MM-yyyy todayDate
     * default applies only if a key is missing.
     */
    private void printSummary(){
        String selectedFromDate = AppState.preferences.getString("Date", todayDate);
        String selectedToDate = AppState.preferences.getString("toDate", todayDate);

        printer.printText("                 "+ merchantName+"\n");
        printer.printText(merchantAddress + "\n");
        printer.printText("                 "+ merchantCity+"\n");
        printer.printText("                 "+ merchantPincode+"\n");
        printer.printText("          GSTIN: "+ merchantGst+"\n");
        printer.printLineFeed();
        printer.printText("----------------------------------------------\n");
        printer.printText("                 Bill SUMMARY  \n");
        printer.printLineFeed();
        printer.printText("From DATE     : "+selectedFromDate+"\n");
        printer.printText("To DATE       : "+selectedToDate+"\n");
        printer.printText("   Total No of Bills      : " +billCount+"\n");
        printer.printText("   Total No of Quantity   : " +quantityCount+"\n");

        // Adds the five tax fields. For example, cgst 9, sgst 9, igst 0, vat 0 and cess 1.5 give
        // 19.5. A null field, from a null database value, makes valueOf throw NullPointerException
        // and leaves taxSum at 0.
        double taxSum = 0;
        try {
            taxSum = Double.valueOf(cgstAmount) + Double.valueOf(sgstAmount) + Double.valueOf(igstAmount) + Double.valueOf(vat)+ Double.valueOf(cessAmount);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Same two-decimal rounding as the gross amount, so 19.456 prints as 19.46 and 19.5 prints
        // as 19.5.
        double roundedTax = Double.parseDouble(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(taxSum));

        printer.printText("   TAX                    : " + roundedTax+"\n");
        printer.printText("   Gross Amount           : " +grossAmount+"\n");
        printer.printText("   Discount               : " +discountAmount+"\n");
        printer.printText("   RoundOFF               : " +roundOff+"\n");
        printer.printText("   Net Amount             : " +netAmount+"\n");
        printer.printLineFeed();
        printer.printLineFeed();
        printer.printLineFeed();
        printer.printLineFeed();
        printer.printLineFeed();
    }

    @Override
    public void onBackPressed() {
        // Starts Main and finishes this activity instead of returning through the back stack, so
        // the Up button and Back both land on Main.
        Intent i = new Intent(context, Main.class);
        context.startActivity(i);
        (this).finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sets up the AppState session, database helper and preferences here, before any other
        // method in this activity reads them.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", MODE_PRIVATE);
        fromDateButton = (Button)findViewById(R.id.btnfromdate);
        toDateButton = (Button)findViewById(R.id.btntodate);
        // Both buttons start at today in dd-MM-yyyy, the format the pickers parse when checking
        // the range.
        todayDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        this.setTitle(this.getString(R.string.bill_summary));
        fromDateButton.setText(todayDate);
        toDateButton.setText(todayDate);
        salesCode = AppState.preferences.getString("MSalesCode","");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        companyName = AppState.preferences.getString("C_NAME","");
        companyGstin = AppState.preferences.getString("C_GSTTIN","");
        companyCityPin = AppState.preferences.getString("C_CITYPIN","");
        companyAddress = AppState.preferences.getString("C_ADDRS","");
        merchantName = AppState.preferences.getString("Mbusiness_name","");
        merchantAddress = AppState.preferences.getString("Maddress","");
        merchantCity = AppState.preferences.getString("Mcity","");
        merchantPincode = AppState.preferences.getString("Mpincode","");
        merchantMobile = AppState.preferences.getString("Mmobile_number","");
        merchantGst = AppState.preferences.getString("Mgst","");
        totalBillView = (TextView)findViewById(R.id.totalbill);
        discountView = (TextView)findViewById(R.id.discount);
        roundOffView = (TextView)findViewById(R.id.roundiff);
        totalAmountView = (TextView)findViewById(R.id.totalamount);
        totalNewAmountView = (TextView)findViewById(R.id.totalnewamount);
        cgstView = (TextView)findViewById(R.id.cgst);
        cessNewView = (TextView)findViewById(R.id.cessnew);
        sgstView = (TextView)findViewById(R.id.sgst);
        cessView = (TextView)findViewById(R.id.cess);
        dcftView = (TextView)findViewById(R.id.dcft);
        rsftView = (TextView)findViewById(R.id.rsft);
        longsView = (TextView)findViewById(R.id.longs);
        ksftView = (TextView)findViewById(R.id.ksft);
        exciseView = (TextView)findViewById(R.id.excise);
        categorySpinner = (Spinner)findViewById(R.id.spiCho);
        cess1Layout = (LinearLayout) findViewById(R.id.cess1);
        cess2Layout = (LinearLayout) findViewById(R.id.cess2);
        dsftLayout = (LinearLayout) findViewById(R.id.linDsft);
        rsftLayout = (LinearLayout) findViewById(R.id.linRsft);
        longsLayout = (LinearLayout) findViewById(R.id.linLongs);
        ksftLayout = (LinearLayout) findViewById(R.id.linKsft);
        exciseLayout = (LinearLayout) findViewById(R.id.linExcise);
        printButton = (Button) findViewById(R.id.print);

        // A failure to set up the printer is only logged, so the screen still opens and shows
        // totals.
        try {
            printer.initializeWithHandler(this, handler);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both saved dates are reset to today on every create, so a range never carries over from
        // an earlier visit.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("toDate",  today);
        editor.putString("Date",  today);
        editor.apply();

        List<String> categorylist = new ArrayList<>();
        categorylist.add("ALL");
        categorylist.add("FMCG");
        categorylist.add("CIG");
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter <String>(context, android.R.layout.simple_spinner_item, categorylist);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        // Each valid choice sets categoryCode and refreshes the summary. The else branch returns
        // without a refresh for any position beyond the three entries.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                String st = parent.getItemAtPosition(position).toString();
                if (position == 0) {
                    categoryCode = "3";

                } else if (position == 1) {
                    categoryCode = "1";

                } else if (position == 2) {
                    categoryCode = "2";

                } else {
                    return;
                }
                refreshSummary();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFromDatePicker();
                fromDatePicker.show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createToDatePicker();
                toDatePicker.show();
            }
        });

        // Prints without refreshing first, so the receipt matches what the screen last computed.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printSummary();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainp, menu);
        this.menu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.action_connect_device:
                printer.selectDevice(this);
                return true;

            case R.id.action_clear_device:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("NGX Bluetooth Printer");
                builder.setMessage("Are you sure you want to delete your preferred Bluetooth printer ?");
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        printer.clearSavedDevice();
                        Toast.makeText(getApplicationContext(), "Preferred Bluetooth printer cleared", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

                builder.show();
                return true;

            case R.id.action_unpair_device:
                AlertDialog.Builder vAlertDialog = new AlertDialog.Builder(this);
                vAlertDialog.setTitle("Bluetooth Printer unpair");
                vAlertDialog.setMessage("Are you sure you want to unpair all Bluetooth printers ?");
                vAlertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast appears only when clearPairing returns true; a false result
                        // shows no message.
                        if (printer.clearPairing()) {
                            Toast.makeText(getApplicationContext(), "All NGX Bluetooth printer(s) unpaired", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                vAlertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                vAlertDialog.show();
                return true;
        }

        // Items not handled above get the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reopens the session that onStop closed, so refreshes work again after the screen
        // returns.
        AppState.session.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppState.session.closeDatabase();
    }
}
