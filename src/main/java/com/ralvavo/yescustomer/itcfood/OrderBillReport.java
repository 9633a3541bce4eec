/*
 * Lists saved order bills for a stored date range, renders one order as an A4 sales-order PDF and
 * opens it in a viewer, and posts unsent bill headers and booking lines to a server. The static
 * AppState session, helper and preferences are created in onCreate and reused by every later
 * method and both sync tasks. onCreate reads preference fields, resets the stored range to today
 * and calls loadBillList. A PDF goes setOrderDetails, then requestStoragePermission (via
 * onRequestPermissionsResult when access must be asked for), then createBillPdf and openPdfViewer.
 * The sync button starts OrderHeaderSyncTask and then OrderLineSyncTask; each builds its JSON
 * payload on the UI thread, posts it as form data in the background, then reloads the list or
 * flags bills and recreates the activity.
 */
package com.ralvavo.yescustomer.itcfood;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import java.awt.Color;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields below are filled from preferences in onCreate and read later by the PDF and
 * sync code, so onCreate must run before either of those.
 */
public class OrderBillReport extends AppCompatActivity {
    Context context;
    Button syncButton;
    public OrderAdapter billAdapter;
    public RecyclerView billRecyclerView;
    /**
     * Replaced by a new list on every loadBillList call, so the adapter always gets a fresh list
     * rather than an edited one.
     */
    public List<ProductItem> billList;
    ArrayList<String> names = new ArrayList();
    ArrayList<String> codes = new ArrayList();
    String shopName;
    String orderNumber, orderDate, customerId;
    /**
     * Flag value given to every sync query to pick which bills and lines are sent; the header
     * task, the line task and the header task's re-query all use this same value.
     */
    String syncStatus = "1";
    String reportFlag = "0";
    String branchCode;
    String businessId, salesCode, ddDate, syncDate, serverPath;
    private String message = "";
    /**
     * category picks the query: "3" selects the unfiltered query in loadBillList and both sync
     * tasks, and any other value is passed on as a type filter. It starts as the Mcategory
     * preference, and the spinner then overwrites it.
     */
    String merchantName, merchantAddress, merchantCity, merchantPincode, merchantMobile,
            merchantGstin, category; //SharedPreferences
    String companyName, companyGstin, companyCityPin, companyAddress, printFormat;
    Spinner reportSpinner;
    double totalAmount = 0.0;
    double netTotal = 0.0;
    double taxTotal = 0.0;
    double discountTotal = 0.0;
    Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat;
    private ProgressDialog progressDialog;
    /**
     * Set by createBillPdf and read by openPdfViewer, so the viewer always opens the file that was
     * written last.
     */
    private File pdfFile;
    /**
     * Request code for the storage request. Because it is a final field with a constant
     * initializer, it can be used as a case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 111;

    /**
     * createBillPdf appends to these six lists once per item row, in table order. Nothing shown
     * clears them, so a second PDF in the same activity instance adds its rows after the first
     * PDF's rows.
     */
    ArrayList<String> productNames = new ArrayList();
    ArrayList<String> hsnCodes = new ArrayList();
    ArrayList<String> quantities = new ArrayList();
    ArrayList<String> packs = new ArrayList();
    ArrayList<String> unitPrices = new ArrayList();
    ArrayList<String> lineAmounts = new ArrayList();

    /**
     * OK runs the given listener. Cancel passes a null listener, so it only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderBillReport.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Rebuilds the list from bills between the stored Date and toDate preferences. Each bill row
     * becomes a ProductItem holding the shop name found by customer id and a combined, rounded
     * tax. The session is opened at the start; after a non-empty load the cursor, the session and
     * AppState.database are closed, so any later query outside this method has to open the session
     * again first.
     */
    private void loadBillList() {
        totalAmount = 0;
        // Today in yyyy-MM-dd, the same format onCreate stores, is the fallback for both ends of
        // the range.
        String selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fromDate = AppState.preferences.getString("Date", selectedDate);
        String toDate = AppState.preferences.getString("toDate", selectedDate);
        // An empty toDate skips the whole reload and leaves the current list on screen.
        if (toDate.length() != 0) {
            Cursor bill;
            AppState.session.openDatabase();
            // Exact match with "3", the value the spinner's ALL entry sets. Every other value goes
            // to the type-filtered query.
            if (category.equals("3")) {
                bill = AppState.session.queryOrderBillsBetween(fromDate, toDate, category);
            } else {
                bill = AppState.session.queryOrderBillsByTypeBetween(fromDate, toDate, category);
            }
            billList = new ArrayList();
            // No rows: install an empty adapter so the list is cleared instead of keeping the
            // previous rows, then return early.
            if (bill == null || !bill.moveToFirst()) {
                billList = new ArrayList();
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
                billRecyclerView.setLayoutManager(layoutManager);
                billRecyclerView.setHasFixedSize(true);
                billAdapter = new OrderAdapter(OrderBillReport.this, billList);
                billRecyclerView.setAdapter(billAdapter);
                billAdapter.notifyDataSetChanged();
                bill.close();
                return;
            }
            // Visits every bill row from first to last. The cursor is already on the first row,
            // and moveToFirst repositions it there.
            for (bill.moveToFirst(); !bill.isAfterLast(); bill.moveToNext()) {
                String billPrice = bill.getString(bill.getColumnIndex("Total_rateenew"));
                String shop = "";
                String billDate = bill.getString(bill.getColumnIndex("updated_date_fieldnew"));
                String billNumber = bill.getString(bill.getColumnIndex("bill_nonew"));
                String dueDate = bill.getString(bill.getColumnIndex("due_date"));
                String updatedFlag = bill.getString(bill.getColumnIndex("updatedflagnew"));
                // Tax is the sum of SGST, CGST, IGST and vat_total read as doubles, then turned
                // into text so it can be rounded below.
                String tax = "" + (bill.getDouble(bill.getColumnIndex("product_sgst")) + bill.getDouble(bill.getColumnIndex("product_cgst")) + bill.getDouble(bill.getColumnIndex("product_igst")) + bill.getDouble(bill.getColumnIndex("vat_total")));
                // US symbols always give a dot as the decimal separator, so the formatted text
                // parses back with Double.parseDouble in any device locale. The pattern has no
                // grouping, so no thousands commas appear either.
                DecimalFormat twoDecimals = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // Rounds to at most two decimals. For example, 5.4 + 3.333 = 8.733 formats to
                // "8.73" and becomes 8.73, while a whole 9.0 formats to "9" and comes back as 9.0.
                double roundedTax = Double.parseDouble(twoDecimals.format(Double.parseDouble("" + tax)));
                tax = String.valueOf(roundedTax);
                String customerId = bill.getString(bill.getColumnIndex("customer_id"));
                String disc = bill.getString(bill.getColumnIndex("discount"));
                String adv = bill.getString(bill.getColumnIndex("advancae"));
                // shop stays an empty string when no customer row matches the bill's customer_id.
                Cursor cursor = AppState.session.queryCustomerByCode(customerId);
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    shop = cursor.getString(cursor.getColumnIndex("shop_name"));
                }
                String customer_id = bill.getString(bill.getColumnIndex("customer_id"));
                String net_amountt = bill.getString(bill.getColumnIndex("net_amountt"));
                String due_amount = bill.getString(bill.getColumnIndex("due_amount"));
                ProductItem item = new ProductItem(billNumber, billPrice, dueDate, billDate, updatedFlag, shop, disc, adv, tax, customer_id, net_amountt, due_amount);
                billList.add(item);
            }
            // Same adapter set-up as the empty case, now with the filled list: a single-column
            // grid with a fixed size.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
            billRecyclerView.setLayoutManager(layoutManager);
            billRecyclerView.setHasFixedSize(true);
            billAdapter = new OrderAdapter(OrderBillReport.this, billList);
            billRecyclerView.setAdapter(billAdapter);
            billAdapter.notifyDataSetChanged();
            bill.close();
            // Closing here is why confirmDeleteOrder and both sync tasks call openDatabase before
            // they touch the session.
            AppState.session.closeDatabase();
            AppState.database.close();
        }
    }

    /**
     * Builds the PDF at once when write access is already granted (0 is PERMISSION_GRANTED).
     * Otherwise it asks for access and leaves the PDF to onRequestPermissionsResult, which calls
     * this method again after a grant and then reaches the else branch.
     */
    private void requestStoragePermission() throws DocumentException, FileNotFoundException {
        final int permissionCheck = ActivityCompat.checkSelfPermission(OrderBillReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != 0) {
            // Runtime requests exist only from API 23. Below that, a missing permission leads to
            // no action and no PDF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the system says a rationale should be shown, the request goes out straight
                // away. Otherwise the explanation dialog comes first, and only its OK button sends
                // the request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } else {
                    showConfirmDialog("You need to allow access to Storage", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }
                    });
                }
            }
        } else {
            // Access already held: write the file and open the viewer now.
            createBillPdf();
        }
    }

    /**
     * Writes the sales order for orderNumber, orderDate and customerId to
     * Documents/<orderNumber>.pdf on external storage, then opens it. setOrderDetails must have
     * set those three fields first. The merchant block comes from preferences, Order From from the
     * customer table, the totals from the bill header row and the items from the booking rows.
     * Throws if the file cannot be created or iText rejects content. An existing file for the same
     * order number is overwritten.
     */
    private void createBillPdf() throws DocumentException, FileNotFoundException {
        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/Documents");
        String path = Environment.getExternalStorageDirectory().toString() + "/PDF/Name.pdf";
        // mkdir creates only the last folder level. If it fails, the FileOutputStream below throws
        // FileNotFoundException out of this method.
        if (!docsFolder.exists()) {
            docsFolder.mkdir();
            Log.i("PdfCreatorActivity", "Created a new directory for PDF");
        }
        // The order number is the file name, so every order gets its own file and building it
        // again replaces the old one.
        pdfFile = new File(docsFolder.getAbsolutePath(), orderNumber + ".pdf");
        OutputStream output = new FileOutputStream(pdfFile);
        // A4 with 10pt left and right margins and 12pt top and bottom margins.
        Document document = new Document(PageSize.A4, 10, 10, 12, 12);
        document.setMargins(10, 10, 12, 12);
        // The writer has to be attached before open(); otherwise nothing reaches the output
        // stream.
        PdfWriter.getInstance(document, output);
        document.open();

        Font merchantNameFont = new Font(Font.TIMES_ROMAN, 18, Font.BOLD);
        Font headingFont = new Font(Font.TIMES_ROMAN, 22, Font.BOLD | Font.UNDERLINE, Color.GRAY);
        Font fontCompanyName = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
        Font fontCompanyNamelight = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL);
        Paragraph heading = new Paragraph();
        heading.setFont(headingFont);

        // One full-width cell holding an empty paragraph. It is added several times below, where
        // it draws as a thin bordered strip that separates the blocks.
        PdfPTable topTable = new PdfPTable(1);
        topTable.setWidthPercentage(100);
        Paragraph paragraph = new Paragraph("");
        PdfPCell ruleCell = new PdfPCell(paragraph);
        topTable.addCell(ruleCell);

        // A Paragraph gives each added string its font at the moment of adding. So the merchant
        // name gets the 18pt bold font and the lines after the second setFont get the 12pt bold
        // font.
        Paragraph merchantHeader = new Paragraph();
        merchantHeader.setFont(merchantNameFont);
        merchantHeader.add(merchantName + "\n");

        merchantHeader.setFont(fontCompanyName);
        merchantHeader.add(merchantAddress + "\n");
        // None of these fields is null, because every merchant preference is read with an
        // empty-string default in onCreate; a missing one prints as blank text.
        merchantHeader.add(merchantCity + "-" + merchantPincode + ", Ph :" + merchantMobile + "\n ");
        merchantHeader.add("GSTIN/UIN : " + merchantGstin + "\n\n");
        // Alignment applies to the whole paragraph, so every line of the merchant block is
        // centred.
        merchantHeader.setAlignment(Element.ALIGN_CENTER);
        document.add(merchantHeader);
        document.add(topTable);
        // Added twice, so two strips stack under the merchant block.
        document.add(topTable);



        Paragraph salesOrderTitle= new Paragraph();
        salesOrderTitle.setFont(fontCompanyName);
        salesOrderTitle.add("Sales Order\n");
        salesOrderTitle.setAlignment(Element.ALIGN_CENTER);
        document.add(salesOrderTitle);


        // This local shopName hides the field of the same name. It and shopAddress stay empty when
        // no customer row matches customerId, which leaves the Order From block with blank lines.
        String shopName = "";
        String shopAddress = "";
        String shopId = customerId;
        Cursor cursor = AppState.session.queryCustomerByCode(shopId);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            shopName = cursor.getString(cursor.getColumnIndex("shop_name"));
            shopAddress = cursor.getString(cursor.getColumnIndex("address"));
            cursor.getString(cursor.getColumnIndex("address1"));
            cursor.getString(cursor.getColumnIndex("mobilenumber"));
            cursor.getString(cursor.getColumnIndex("tin_no"));
        }

        // Relative widths. PdfPTable shares the full page width in proportion to their sum,
        // 20+20+15+20+15+15 = 105, so a 20 column gets 20/105 of the width.
        int orderCols[] = {20, 20, 15, 20, 15, 15};
        PdfPTable orderTable = new PdfPTable(6);
        orderTable.setWidthPercentage(100);
        orderTable.setWidths(orderCols);
        // The six cells make one row: label, value, two empty cells, label, value. All are
        // borderless, so the row reads as plain text.
        PdfPCell orderCell = new PdfPCell(new Phrase("Order Number "));
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell(new Phrase(": " + orderNumber));
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell();
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell();
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell(new Phrase("Ordered Date"));
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell(new Phrase(": " + orderDate));
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        orderCell = new PdfPCell();
        orderCell.setColspan(5);
        orderCell.setFixedHeight(3);
        orderCell.setBorder(Rectangle.NO_BORDER);
        orderTable.addCell(orderCell);
        document.add(orderTable);

        // Order From uses the normal-weight 12pt font, and another separator strip follows it.
        Paragraph orderFrom = new Paragraph();
        orderFrom.setFont(fontCompanyNamelight);
        orderFrom.add("Order From ,\n");
        orderFrom.add(shopName + "\n");
        orderFrom.add(shopAddress + " \n\n");
        salesOrderTitle.setFont(fontCompanyName);
        document.add(orderFrom);
        document.add(topTable);

        // Item columns are S.No, product name, HSN, quantity, rate and amount, in widths of
        // 10:30:15:10:15:20 out of 100.
        int itemCols[] = {10, 30, 15, 10, 15, 20};
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100);
        table.setWidths(itemCols);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        // Header cells are centred. Item cells added later with addCell(String) take the table's
        // default cell, so they keep borders and default alignment.
        PdfPCell headerCell = new PdfPCell(new Phrase("S.No "));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        headerCell = new PdfPCell(new Phrase("PRODUCT NAME"));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        headerCell = new PdfPCell(new Phrase("HSN CODE"));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        headerCell = new PdfPCell(new Phrase("QTY"));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        headerCell = new PdfPCell(new Phrase("RATE"));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        headerCell = new PdfPCell(new Phrase("AMOUNT"));
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(headerCell);
        // Marks the first row as a header, so iText repeats it at the top of every page the table
        // runs onto.
        table.setHeaderRows(1);

        // totalAmount here hides the double field. All of these stay empty strings when the header
        // row is missing, and the totals tables then print just ": ".
        String amount = "", totalAmount = "", cgst = "", sgst = "", igst = "", cgstNew = "", totalQty = "", vat = "", division = "";
        //invoice header
        Log.e("DebugLog", orderNumber + orderDate);

        // Header row for this order, matched on order number and date. Only the tax parts,
        // net_amountt, Total_rateenew, par_charge (used as total quantity) and type (used as
        // division) are kept.
        Cursor invoice = AppState.session.queryOrderBillByDueDateAndDate(orderNumber, orderDate);
        if (invoice != null && invoice.moveToFirst()) {
            invoice.moveToFirst();
            invoice.getString(invoice.getColumnIndex("due_date"));
            amount = invoice.getString(invoice.getColumnIndex("net_amountt"));
            invoice.getString(invoice.getColumnIndex("discount"));
            invoice.getString(invoice.getColumnIndex("shift"));
            cgst = invoice.getString(invoice.getColumnIndex("product_cgst"));
            sgst = invoice.getString(invoice.getColumnIndex("product_sgst"));
            igst = invoice.getString(invoice.getColumnIndex("product_igst"));
            cgstNew = invoice.getString(invoice.getColumnIndex("product_igstnew"));
            totalAmount = invoice.getString(invoice.getColumnIndex("Total_rateenew"));
            invoice.getString(invoice.getColumnIndex("product_TOTALPAY"));
            invoice.getString(invoice.getColumnIndex("prev_amt"));
            totalQty = invoice.getString(invoice.getColumnIndex("par_charge"));
            invoice.getString(invoice.getColumnIndex("con_charge"));
            invoice.getString(invoice.getColumnIndex("due_amount"));
            invoice.getString(invoice.getColumnIndex("product_dsft"));
            invoice.getString(invoice.getColumnIndex("product_rsft"));
            invoice.getString(invoice.getColumnIndex("product_longs"));
            invoice.getString(invoice.getColumnIndex("product_ksft"));
            invoice.getString(invoice.getColumnIndex("bill_time"));
            vat = invoice.getString(invoice.getColumnIndex("vat_total"));
            // A division of "2" turns on the three extra cess cells in the totals tables below.
            division = invoice.getString(invoice.getColumnIndex("type"));
        }

        // serial number of the current row; after the loop it holds the item count (0 when empty)
        int i = 0;

        // The for header sets i to 1 on the first row and adds one per pass. The only way out is
        // the moveToNext check at the bottom.
        Cursor product = AppState.session.queryOrderBookingSummary(orderNumber, orderDate);
        if (product != null && product.moveToFirst()) {
            for (product.moveToFirst(), i = 1; ; i++) {
                String productId = product.getString(product.getColumnIndex("Product_idnew"));
                Cursor productCursor = AppState.session.queryProductById(productId);
                if (productCursor != null && productCursor.moveToFirst()) {
                    productCursor.moveToFirst();
                    productCursor.getString(productCursor.getColumnIndex("product_desc"));
                }
                String prodName = product.getString(product.getColumnIndex("Product_namenew"));
                product.getString(product.getColumnIndex("Total_rateenew"));
                double rate = product.getDouble(product.getColumnIndex("product_ratenew"));

                String productpack = product.getString(product.getColumnIndex("product_pack"));
                String hsn = product.getString(product.getColumnIndex("product_hsncode"));
                // Quantity is read as text from column abc and parsed with Double.valueOf below. A
                // non-numeric or null value throws out of this method, and no file is finished.
                String quantity = product.getString(product.getColumnIndex("abc"));
                DecimalFormat twoDecimals = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                // The rate is rounded to two decimals with the same locale-fixed format as the tax
                // in loadBillList.
                double unitPrice = Double.parseDouble(twoDecimals.format(rate));
                String price = String.valueOf(unitPrice);

                // Double.toString gives a dot for ordinary magnitudes, so there are two tokens.
                // For example, 12.5 splits into "12" and "5", and 12.0 into "12" and "0".
                StringTokenizer priceParts = new StringTokenizer("" + price, ".");
                priceParts.nextToken();
                String priceDecimals = priceParts.nextToken();
                priceDecimals = priceDecimals.trim();

                // Line amount is quantity times the rounded rate, rounded again. For example, 3 ×
                // 12.5 = 37.5 splits into "37" and "5".
                double lineTotal = Double.valueOf(quantity) * unitPrice;
                lineTotal = Double.parseDouble(twoDecimals.format(lineTotal));
                String lineTotalText = String.valueOf(lineTotal);
                StringTokenizer amountParts = new StringTokenizer("" + lineTotalText, ".");
                String wholePart = amountParts.nextToken();
                String decimalPart = amountParts.nextToken();
                decimalPart = decimalPart.trim();

                // pad the amount with a trailing zero when the unit price has one decimal digit
                if (priceDecimals.length() == 1) {
                    // The padding follows the rate's decimal count, not the amount's. Rate 12.5
                    // with quantity 3 prints "37.50". Rate 12.25 with quantity 4 gives 49.0, and
                    // since the rate has two decimals it is rebuilt unchanged as "49.0".
                    price = wholePart + "." + decimalPart + "0";
                } else {
                    price = wholePart + "." + decimalPart;
                }

                // All six field lists are appended in the same order as the table cells, so index
                // i-1 refers to the same item in every list.
                this.productNames.add(prodName);
                this.quantities.add(quantity);
                this.packs.add(productpack);
                this.hsnCodes.add(hsn);
                this.unitPrices.add("" + unitPrice);
                this.lineAmounts.add(price);

                // The serial number comes from the loop counter, so rows are numbered 1, 2, 3 in
                // cursor order.
                table.addCell("" + i);
                table.addCell(prodName);
                table.addCell(hsn);
                table.addCell(quantity);
                table.addCell(unitPrice + "");
                table.addCell(price);
                // The exit test sits at the bottom because the cursor is already on the first row
                // when the loop starts. Leaving it when moveToNext fails leaves i equal to the row
                // count.
                if (!product.moveToNext()) {
                    break;
                }
            }
        }
        document.add(table);

        Paragraph spacerAfterItems = new Paragraph();
        spacerAfterItems.setFont(fontCompanyName);
        spacerAfterItems.add("\n");
        document.add(spacerAfterItems);

        // The totals are three six-column borderless tables. Each holds a label and value, an
        // optional cess label and value, then a second label and value.
        int cols2[] = {20, 15, 20, 20, 15, 15};
        table = new PdfPTable(6);
        table.setWidthPercentage(100);
        table.setWidths(cols2);
        PdfPCell totalsCell = new PdfPCell(new Phrase("Total Items "));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        // Total Items is the loop counter. It is independent of the par_charge quantity printed
        // further right.
        totalsCell = new PdfPCell(new Phrase(": " + i));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);

        // For division "2", the third and fourth cells show CESS-5 with the igst value. Otherwise
        // both cells are blank, so the row still has six cells. The fourth cell is created in the
        // branch and added just after it.
        if (division.trim().equals("2")) {
            totalsCell = new PdfPCell(new Phrase("CESS-5"));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(": " + igst));
        } else  {
            totalsCell = new PdfPCell(new Phrase(""));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(" "));
        }

        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);

        totalsCell = new PdfPCell(new Phrase("Total Qty"));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        // Total Qty is the header row's par_charge column, shown as stored.
        totalsCell = new PdfPCell(new Phrase(": " + totalQty));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        totalsCell = new PdfPCell();
        totalsCell.setColspan(5);
        totalsCell.setFixedHeight(3);
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        document.add(table);


        int cols[] = {20, 15, 20, 20, 15, 15};
        table = new PdfPTable(6);
        table.setWidthPercentage(100);
        table.setWidths(cols);
        totalsCell = new PdfPCell(new Phrase("CGST"));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        totalsCell = new PdfPCell(new Phrase(": " + cgst));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);

        // Division "2" adds CESS-36 with product_igstnew. Other divisions fill the slot with
        // blanks.
        if (division.trim().equals("2")) {
            totalsCell = new PdfPCell(new Phrase("CESS-36"));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(": " + cgstNew));
        } else  {

            totalsCell = new PdfPCell(new Phrase(""));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(" "));
        }
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);


        totalsCell = new PdfPCell(new Phrase("Sub Total "));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        // Sub Total prints the header row's net_amountt value.
        totalsCell = new PdfPCell(new Phrase(": " + amount));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        totalsCell = new PdfPCell();
        totalsCell.setColspan(5);
        totalsCell.setFixedHeight(3);
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        document.add(table);

        int netTotalCols[] = {20, 15, 20, 20, 15, 15};
        table = new PdfPTable(6);
        table.setWidthPercentage(100);
        table.setWidths(netTotalCols);
        totalsCell = new PdfPCell(new Phrase("SGST"));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);

        totalsCell = new PdfPCell(new Phrase(": " + sgst));

        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);

        // Division "2" adds ADDL. CESS with the vat_total value.
        if (division.trim().equals("2")) {
            totalsCell = new PdfPCell(new Phrase("ADDL. CESS "));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(": " + vat));
        } else  {
            totalsCell = new PdfPCell(new Phrase(""));
            totalsCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(totalsCell);
            totalsCell = new PdfPCell(new Phrase(" "));
        }

        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);


        totalsCell = new PdfPCell(new Phrase("Net Total "));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        // Net Total prints Total_rateenew, the same column loadBillList shows as the bill's price.
        totalsCell = new PdfPCell(new Phrase(": " + totalAmount));
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        totalsCell = new PdfPCell();
        totalsCell.setColspan(5);
        totalsCell.setFixedHeight(3);
        totalsCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(totalsCell);
        document.add(table);

        Paragraph spacerAfterTotals = new Paragraph();
        spacerAfterTotals.setFont(fontCompanyName);
        spacerAfterTotals.add("\n");
        document.add(spacerAfterTotals);

        document.add(topTable);

        Paragraph thankyou = new Paragraph();
        thankyou.setFont(fontCompanyName);
        thankyou.add("THANK YOU FOR YOUR ORDER\n");
        thankyou.setAlignment(Element.ALIGN_CENTER);

        document.add(thankyou);

        // Closing the document flushes the writer and closes the output stream, so the file is
        // complete before the viewer starts.
        document.close();
        openPdfViewer();
    }

    private void openPdfViewer() {

        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // The probe intent has a type but no data, so it only checks that some PDF viewer exists,
        // not that it can read this particular file.
        List list = packageManager.queryIntentActivities(testIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(pdfFile);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } else {
            Toast.makeText(this, "Download a PDF Viewer to see the generated PDF", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Joins the entries as key=value pairs with &, URL-encoding both sides as UTF-8. For example,
     * {"a":"x y"} gives "a=x+y". Pair order follows HashMap iteration, not insertion order, and an
     * empty map gives an empty string. A null key or value makes URLEncoder.encode throw.
     */
    public String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // first keeps the separator off the front, so two entries give "k1=v1&k2=v2".
            if (first)
                first = false;
            else result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Entry point for one order's PDF. It stores the three values the PDF code reads, then runs
     * the permission check, which builds the PDF now or after a grant. PDF failures only reach the
     * log.
     */
    public void setOrderDetails(String order, String date, String customerId1) {
        customerId = customerId1;
        orderNumber = order;
        orderDate = date;

        try {
            requestStoragePermission();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports itself connected. The sync button does
     * nothing otherwise.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Asks before deleting. On Yes it opens the session, removes the bill rows and then the
     * booking rows for orderNumber, and reloads the list. The session is reopened first because
     * loadBillList closes it after a non-empty load.
     */
    public void confirmDeleteOrder(final String orderNumber, String date, String customerId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure to Want to delete  this Order ?.");
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppState.session.openDatabase();
                                AppState.session.deleteOrderBill(orderNumber);
                                AppState.session.deleteOrderBooking(orderNumber);
                                OrderBillReport.this.loadBillList();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder
                .create();

        alertDialog.show();

    }

    /**
     * Goes to Main instead of the default back behaviour, after storing LogS as "No". commit
     * writes synchronously, so the value is saved before Main starts. super is not called, so the
     * back press does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, Main.class);
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("LogS", "No");
        editor.commit();
        context.startActivity(intent);
    }

    /**
     * Set-up order matters. The layout and context come first, then the shared AppState objects
     * and preferences, then the fields read from them, then the date reset, and only then
     * loadBillList, which needs the recycler view, category and the stored range.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderbillreport);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);
        // The static session, helper and preferences are created fresh on every create, including
        // the recreate after line sync. Every other method and both sync tasks reach them through
        // AppState.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(OrderBillReport.this.context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        shopName = AppState.preferences.getString("SNAME", "");


        //invoice header sync
        branchCode = AppState.preferences.getString("Branch", "").trim();
        // Values for the sync tasks. SYNCDATE defaults to "3" and is passed as the first argument
        // of every sync query; Path becomes the host part of both endpoints.
        businessId = AppState.preferences.getString("BusinessId", "").trim();
        salesCode = AppState.preferences.getString("MSalesCode", "");
        ddDate = AppState.preferences.getString("DDDATE", "");
        syncDate = AppState.preferences.getString("SYNCDATE", "3");
        serverPath = AppState.preferences.getString("Path", "").trim();
        //merchant details
        merchantName = AppState.preferences.getString("Mbusiness_name", "");
        merchantAddress = AppState.preferences.getString("Maddress", "");
        merchantCity = AppState.preferences.getString("Mcity", "");
        merchantPincode = AppState.preferences.getString("Mpincode", "");
        merchantMobile = AppState.preferences.getString("Mmobile_number", "");
        merchantGstin = AppState.preferences.getString("Mgst", "");
        category = AppState.preferences.getString("Mcategory", "");


        syncButton = (Button) findViewById(R.id.ordersync);
        billRecyclerView = (RecyclerView) findViewById(R.id.billwise_view);
        salesCode = AppState.preferences.getString("MSalesCode", "");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        companyName = AppState.preferences.getString("C_NAME", "Sample Traders");
        companyGstin = AppState.preferences.getString("C_GSTTIN", "");
        companyCityPin = AppState.preferences.getString("C_CITYPIN", "");
        companyAddress = AppState.preferences.getString("C_ADDRS", "");
        printFormat = AppState.preferences.getString("PRINTDFORMAT", "2");
        AppState.session.openDatabase();
        AppState.session.clearCart();
        setTitle(getString(R.string.orderbooking));
        // Both range preferences are reset to today on every create, so the list always opens on
        // today's bills. apply updates the in-memory values at once, so loadBillList reads them
        // straight away even before the disk write ends.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("toDate", today);
        editor.putString("Date", today);
        editor.apply();
        reportSpinner = (Spinner) findViewById(R.id.spiReports);
        // The filter spinner appears only when the stored category, trimmed, is "3". Other
        // categories keep their fixed filter and never see it.
        if (category.trim().equals("3")) {
            reportSpinner.setVisibility(View.VISIBLE);
        } else {
            reportSpinner.setVisibility(View.GONE);
        }

        loadBillList();

        // Spinner positions map to category values: 0 (ALL) to "3", 1 (FMCG) to "1", 2 (CIG) to
        // "2".
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("ALL");
        spinnerArray.add("FMCG");
        spinnerArray.add("CIG");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportSpinner.setAdapter(spinnerArrayAdapter);

        reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                // Changing category also changes which rows the next sync sends, not only what the
                // list shows.
                switch (position) {
                    case 0:
                        category = "3";
                        loadBillList();
                        break;
                    case 1:
                        category = "1";
                        loadBillList();
                        break;
                    case 2:
                        category = "2";
                        loadBillList();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both tasks start together. Each onPreExecute runs at once on the UI thread, header task
        // first. execute() queues the background posts on AsyncTask's default serial executor, so
        // the header post runs before the line post.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status = isNetworkAvailable(context);
                if (status) {
                    new OrderHeaderSyncTask().execute(new String[0]);
                    new OrderLineSyncTask().execute(new String[0]);
                }
            }
        });

    }

    /**
     * The toolbar up arrow behaves like back and goes to Main.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only this activity's storage request code is handled here; any other code goes to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // An empty result array, which can happen when the request is interrupted, counts
                // as a denial and only shows a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(OrderBillReport.this, "WRITE_EXTERNAL Permission Denied", Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        // Calling the check again now finds the permission granted and builds the
                        // PDF for the order stored by setOrderDetails.
                        requestStoragePermission();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    } catch (FileUriExposedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs after onCreate and each time the activity becomes visible again, reopening the session
     * that loadBillList or onStop closed.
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
     * Sends bill headers. onPreExecute builds the payload on the UI thread from bills matching
     * syncDate and syncStatus, doInBackground posts it, and onPostExecute reloads the list on a
     * Success reply. endpointUrl is fixed when the task is constructed, so the task must be
     * created after onCreate has read Path.
     */
    private class OrderHeaderSyncTask extends AsyncTask {
        String payload = "";
        String endpointUrl = "http://" + serverPath + "/Fso_header.php";
        HashMap<String, String> paramss = new HashMap<String, String>();

        /**
         * POSTs Deatils (the payload), SalesCode, BranchCode and BusinessId as form data. It
         * returns the body with a line break after each line on HTTP 200, an empty string on any
         * other status, and null when anything throws.
         */
        String postOrderHeaders(String... params) {
            String response = null;
            paramss.put("Deatils", payload);
            paramss.put("SalesCode", salesCode);
            paramss.put("BranchCode", branchCode);
            paramss.put("BusinessId", businessId);
            Log.e("businessid", businessId);
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(endpointUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");

                // connect() comes before writing the body; getOutputStream would otherwise open
                // the connection itself.
                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(paramss));
                // The body is flushed and the writer closed before the status is read, which
                // completes the request.
                writer.flush();
                writer.close();
                os.close();

                StringBuffer sb = new StringBuffer();
                // getResponseCode blocks until the server answers the posted body.
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == 200) {
                    inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    // Lines are joined again with \r\n, so even a one-line reply ends with a line
                    // break, and callers trim before comparing.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + "\r\n");
                    }

                    inputStream.close();
                }
                urlConnection.disconnect();
                response = sb.toString();
                return response;


            } catch (Throwable tr) {
                // Any failure, from URL building to reading, falls through to the return null
                // below.
                tr.printStackTrace();
            } finally {
                // The finally block closes again whatever is still open. On the success path both
                // were already closed, and the catch blocks absorb any error from the repeat
                // calls.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable th) {
                }
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                } catch (Throwable th) {
                }

            }
            return null;
        }

        /**
         * Runs off the UI thread. The button passes an empty array, so params carries nothing.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return postOrderHeaders((String[]) params);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            AppState.session.openDatabase();
            Log.e("DebugLog", endpointUrl);
            Cursor cursor;
            // Same category rule as loadBillList: "3" sends all matching bills, and other values
            // send only bills of that type.
            if (category.equals("3")) {
                cursor = AppState.session.queryOrderBillByDaysFlag(syncDate, syncStatus);
            } else {
                cursor = AppState.session.queryOrderBillByDaysFlagType(syncDate, syncStatus, category);
            }
            Log.e("Cursor", "" + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        // The bill's customer_id is looked up in the customer table, and that
                        // row's customer_id column is sent as CustomerCode. It is empty when no
                        // row matches.
                        String billCustomerId = cursor.getString(cursor.getColumnIndex("customer_id"));
                        String customerCode = "";
                        Cursor customerCursor = AppState.session.queryCustomerByCode(billCustomerId);
                        if (customerCursor != null && customerCursor.moveToFirst()) {
                            customerCursor.moveToFirst();
                            customerCode = customerCursor.getString(customerCursor.getColumnIndex("customer_id"));
                        }

                        String cgst = cursor.getString(cursor.getColumnIndex("product_cgst"));
                        String sgst = cursor.getString(cursor.getColumnIndex("product_sgst"));
                        String igst = cursor.getString(cursor.getColumnIndex("product_igst"));
                        String cgstNew = cursor.getString(cursor.getColumnIndex("product_igstnew"));
                        String vat = cursor.getString(cursor.getColumnIndex("vat_total"));
                        String billNo = cursor.getString(cursor.getColumnIndex("bill_nonew"));
                        // TotalTax is cgst + sgst + igst + product_igstnew + vat_total as text.
                        // For example, 9 + 9 + 0 + 0 + 2 gives "20.0".
                        String totaltax = "" + ((Double.parseDouble(cgst) + Double.parseDouble(sgst) + Double.parseDouble("0") + Double.parseDouble(igst) + Double.parseDouble(cgstNew) + Double.parseDouble(vat)));
                        String qty = "";
                        // qty comes from the booking count query for this bill number, and is
                        // empty when that query returns no row.
                        Cursor qtyCursor = AppState.session.queryOrderBookingCount(billNo);
                        if (qtyCursor != null && qtyCursor.moveToFirst()) {
                            qtyCursor.moveToFirst();
                            qty = qtyCursor.getString(qtyCursor.getColumnIndex("qty"));
                            Log.e("qty", qty);
                        }
                        JSONObject jsonObject = new JSONObject();
                        // Several JSON keys take columns with other names: DueDate from cardtype,
                        // InvoiceNo from due_date, Latitude from prev_amt, Longitude from
                        // bill_type. Changing a column here changes what is sent under that key.
                        jsonObject.put("SyncId", cursor.getString(cursor.getColumnIndex("row_id")));
                        jsonObject.put("BillNo", cursor.getString(cursor.getColumnIndex("bill_nonew")));
                        jsonObject.put("DueDate", cursor.getString(cursor.getColumnIndex("cardtype")));
                        jsonObject.put("TotalAmount", cursor.getString(cursor.getColumnIndex("Total_rateenew")));
                        jsonObject.put("BillDate", cursor.getString(cursor.getColumnIndex("updated_date_fieldnew")));
                        jsonObject.put("Discount", cursor.getString(cursor.getColumnIndex("discount")));
                        jsonObject.put("NetAmount", cursor.getString(cursor.getColumnIndex("net_amountt")));
                        jsonObject.put("BillTime", cursor.getString(cursor.getColumnIndex("bill_time")));
                        jsonObject.put("Vat", cursor.getString(cursor.getColumnIndex("vat_total")));
                        jsonObject.put("CustomerCode", customerCode);
                        jsonObject.put("AmountRecived", cursor.getString(cursor.getColumnIndex("con_charge")));
                        jsonObject.put("BalanceAmount", cursor.getString(cursor.getColumnIndex("due_amount")));
                        jsonObject.put("CGST", cursor.getString(cursor.getColumnIndex("product_cgst")));
                        jsonObject.put("SGST", cursor.getString(cursor.getColumnIndex("product_sgst")));
                        jsonObject.put("CESS", cursor.getString(cursor.getColumnIndex("product_igst")));
                        jsonObject.put("CESSNEW", cursor.getString(cursor.getColumnIndex("product_igstnew")));
                        jsonObject.put("InvoiceNo", cursor.getString(cursor.getColumnIndex("due_date")));
                        jsonObject.put("SalesAmount", cursor.getString(cursor.getColumnIndex("shift")));
                        jsonObject.put("units", cursor.getString(cursor.getColumnIndex("product_longs")));
                        jsonObject.put("cases", cursor.getString(cursor.getColumnIndex("product_ksft")));
                        jsonObject.put("StartTime", cursor.getString(cursor.getColumnIndex("product_dsft")));
                        jsonObject.put("EndTime", cursor.getString(cursor.getColumnIndex("product_rsft")));
                        jsonObject.put("Latitude", cursor.getString(cursor.getColumnIndex("prev_amt")));
                        jsonObject.put("Longitude", cursor.getString(cursor.getColumnIndex("bill_type")));
                        jsonObject.put("Division", cursor.getString(cursor.getColumnIndex("type")));
                        jsonObject.put("TotalTax", totaltax);
                        jsonObject.put("qty", qty);
                        jsonarray.put(jsonObject);

                    } catch (JSONException e) {
                        // A JSON error drops only this bill, and the loop goes on with the rest.
                        e.printStackTrace();
                    }
                }
                try {
                    jsonobject.put("data", jsonarray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The posted payload is the bare array, "[]" when no bill matches, not the object that
            // wraps it under data.
            payload = jsonarray.toString();
        }

        /**
         * Runs on the UI thread. A reply such as "Success\r\n" trims to a match and reloads the
         * list. A null result from a failed post throws NullPointerException at trim, which the
         * catch only logs.
         */
        @Override
        protected void onPostExecute(Object result) {
            {
                Log.e("DebugLog", "" + result);
                try {
                    // Dismissing can throw if the dialog's window is already gone, for example
                    // after the activity was destroyed, so the call is guarded.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (((String) result).trim().equals("Success")) {
                        // This re-query always uses the unfiltered day-and-flag query, whatever
                        // the current category.
                        Cursor cursor = AppState.session.queryOrderBillByDaysFlag(syncDate, syncStatus);
                        if (cursor != null && cursor.moveToFirst()) {
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                cursor.getInt(cursor.getColumnIndex("row_id"));
                                cursor.getInt(cursor.getColumnIndex("updatedflagnew"));
                            }
                        }
                        loadBillList();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends booking lines the same way as the header task, but without a progress dialog. Its
     * reply lists invoice numbers whose bills are then flagged, and the activity is recreated
     * whatever the outcome.
     */
    private class OrderLineSyncTask extends AsyncTask {
        String payload = "";
        String endpointUrl = "http://" + serverPath + "/FSo_line.php";
        HashMap<String, String> paramss = new HashMap<String, String>();

        /**
         * Same request and return rules as postOrderHeaders, without BranchCode; the status code
         * is also logged.
         */
        String postOrderLines(String... params) {
            String response = null;
            paramss.put("Deatils", payload);
            paramss.put("SalesCode", salesCode);
            paramss.put("BusinessId", businessId);
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(endpointUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);

                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");

                urlConnection.connect();

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(paramss));
                writer.flush();
                writer.close();
                os.close();

                StringBuffer sb = new StringBuffer();
                int statusCode = urlConnection.getResponseCode();
                Log.e("DebugLog", "" + statusCode);
                if (statusCode == 200) {
                    inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line + "\r\n");
                    }

                    inputStream.close();
                }
                urlConnection.disconnect();
                response = sb.toString();
                return response;


            } catch (Throwable tr) {
                tr.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable th) {
                }
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                } catch (Throwable th) {
                }

            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postOrderLines((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("DebugLog", endpointUrl);
            JSONObject jsonobject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Closing and then opening gives an open session even if loadBillList closed it just
            // before.
            AppState.session.closeDatabase();
            AppState.session.openDatabase();
            Cursor cursor;
            // Same category rule as the header task, this time for booking rows.
            if (category.equals("3")) {
                cursor = AppState.session.queryOrderBookingByDaysFlag(syncDate, syncStatus);
            } else {
                cursor = AppState.session.queryOrderBookingByDays(syncDate, syncStatus, category);
            }
            if (cursor != null && cursor.moveToFirst()) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        String cgst, sgst, cess, cgstNew;
                        String billCustomerId = cursor.getString(cursor.getColumnIndex("customer_id"));
                        String customerCode = "";
                        Cursor customerCursor = AppState.session.queryCustomerByCode(billCustomerId);
                        if (customerCursor != null && customerCursor.moveToFirst()) {
                            customerCursor.moveToFirst();
                            customerCode = customerCursor.getString(customerCursor.getColumnIndex("customer_id"));
                        }
                        cgst = cursor.getString(cursor.getColumnIndex("product_cgst"));
                        sgst = cursor.getString(cursor.getColumnIndex("product_sgst"));
                        cgstNew = cursor.getString(cursor.getColumnIndex("product_igstnew"));
                        cess = cursor.getString(cursor.getColumnIndex("product_igst"));

                        String vat = cursor.getString(cursor.getColumnIndex("vat_total"));
                        // total_tax adds cgst, sgst, product_igst, product_igstnew and vat_total.
                        // net_amount subtracts that sum from Total_rateenew, so 118 − (9 + 9)
                        // gives "100.0".
                        String totaltax = "" + (Double.parseDouble(cgst) + Double.parseDouble(sgst) + Double.parseDouble("0") + Double.parseDouble(cess) + Double.parseDouble(cgstNew) + Double.parseDouble(vat));
                        String netamount = String.valueOf(Double.parseDouble(cursor.getString(cursor.getColumnIndex("Total_rateenew"))) - Double.parseDouble(totaltax));


                        JSONObject object = new JSONObject();
                        object.put("SyncId", cursor.getString(cursor.getColumnIndex("row_id")));
                        object.put("BillNo", cursor.getString(cursor.getColumnIndex("bill_nonew")));
                        object.put("CatCode", cursor.getString(cursor.getColumnIndex("Main_Catid")));
                        object.put("ProductCode", cursor.getString(cursor.getColumnIndex("Product_idnew")));
                        object.put("Price", cursor.getString(cursor.getColumnIndex("product_ratenew")));
                        object.put("SoldQty", cursor.getString(cursor.getColumnIndex("prd_quantitynew")));
                        object.put("TotalAmount", cursor.getString(cursor.getColumnIndex("Total_rateenew")));
                        object.put("BillTime", cursor.getString(cursor.getColumnIndex("bill_time")));
                        object.put("CustomerOutlet", customerCode);
                        object.put("BillDate", cursor.getString(cursor.getColumnIndex("updated_date_fieldnew")));
                        // PayMode is always sent as Cash, InvoiceNo comes from product_status and
                        // sub_total from vat_rate.
                        object.put("PayMode", "Cash");
                        object.put("InvoiceNo", cursor.getString(cursor.getColumnIndex("product_status")));
                        object.put("CGST", cursor.getString(cursor.getColumnIndex("product_cgst")));
                        object.put("SGST", cursor.getString(cursor.getColumnIndex("product_sgst")));
                        object.put("CESS", cursor.getString(cursor.getColumnIndex("product_igst")));
                        object.put("CESSNEW", cursor.getString(cursor.getColumnIndex("product_igstnew")));
                        object.put("sub_total", cursor.getString(cursor.getColumnIndex("vat_rate")));
                        object.put("Vat", cursor.getString(cursor.getColumnIndex("vat_total")));
                        object.put("total_tax", totaltax);
                        object.put("net_amount", netamount);

                        jsonArray.put(object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonobject.put("data", jsonArray);
                    Log.e("Data", "" + jsonArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Again the bare array, "[]" when no line matches.
            payload = jsonArray.toString();
        }

        /**
         * The reply must be a JSON array of objects, each with an invno field. For example,
         * [{"invno":" 12 "}] flags "12" after trimming. An empty or non-array reply, such as the
         * empty string from a non-200 status, throws JSONException, which is logged. Rows handled
         * before a bad element stay flagged.
         */
        @Override
        protected void onPostExecute(Object result) {
            // A null result, meaning the post threw, skips flagging but still reaches the recreate
            // below.
            if (result != null) {
                JSONArray jsonarray = null;
                try {
                    jsonarray = new JSONArray((String) result);
                    for (int i = 0; i < jsonarray.length(); ++i) {
                        JSONObject row = jsonarray.getJSONObject(i);
                        String invoice = row.getString("invno");
                        invoice = invoice.trim();
                        // openDatabase runs on every pass, just before updateOrderBillFlag is
                        // called with that invoice value.
                        AppState.session.openDatabase();
                        AppState.session.updateOrderBillFlag(invoice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // recreate runs onCreate again. That resets the date range to today, re-reads
            // preferences including category, and reloads the list, even when the post failed.
            OrderBillReport.this.recreate();
        }
    }
}
