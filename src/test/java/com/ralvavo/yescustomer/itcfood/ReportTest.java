/*
 * Exercises the bill report with its model-wise, order and collection views, duplicate prints, a
 * bill's PDF and the bill summary. The checks cover list columns, totals, toasts and the text sent
 * to the printer. Data goes in directly through AppState.session's insert calls with fixed
 * figures, dated relative to today. That way the default range, which shows only today's entries,
 * and the picked ranges each select known rows. Spinners are driven by entry text and date pickers
 * by day offset, RecyclerView rows are forced into layout before their texts are read, and
 * printing tests wait for the printed buffer to reach a closing line.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * J30-J37, the report screens: bill, model-wise, order and collection reports, duplicate prints, a bill's PDF and
 * the bill summary; then the rules they rest on (date ranges, category filter, printer type).
 * Bills, lines and collections are written with the app's own DataAccess calls, as MainActivity and Main write them.
 */
public class ReportTest extends AppTest {
    @Test
    public void billReportListsTheBillsOfTheRangeAndRefusesAnInvertedOne() {
        Main main = login();
        // Bills from six and five days back fall outside the default range, so only today's bill 3
        // shows, with VAT 9.0 + 9.0 = 18.0.
        saveBill(1, day(-6), "1", "100.0", "6.0", "6.0");
        saveBill(2, day(-5), "1", "200.0", "6.0", "6.0");
        saveBill(3, day(0), "1", "300.0", "9.0", "9.0");
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        assertEquals(Arrays.asList("3"), column(report.recyclerView, R.id.txtbillNo));
        assertEquals(Arrays.asList("18.0"), column(report.recyclerView, R.id.txtVat));

        // With the from-date five days back, bill 2 joins bill 3, and the chosen date is kept in
        // the Date preference.
        pickDate(report, R.id.btnfromdate, -5);
        assertEquals(day(-5), preferences.getString("Date", ""));
        assertEquals(Arrays.asList("2", "3"), column(report.recyclerView, R.id.txtbillNo));

        // A to-date earlier than the from-date is refused: the toast shows, the button is cleared
        // and the list keeps the last valid range.
        pickDate(report, R.id.btntodate, -6);
        assertEquals(report.getString(R.string.choosedate), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) report.findViewById(R.id.btntodate)).getText().toString());
        assertEquals(Arrays.asList("2", "3"), column(report.recyclerView, R.id.txtbillNo));
    }

    @Test
    public void modelWiseReportSumsEachProductAndIsPrinted() throws Exception {
        // The printer is bonded before the screens open and connected only once the report exists,
        // before anything is printed.
        bondPrinter();
        Main main = login();
        saveBill(1, day(0), "1", "100.0", "6.0", "6.0");
        saveBill(2, day(0), "1", "200.0", "6.0", "6.0");
        // Bill 2 gets a second line of 4 SALT CRACKERS at a total of 100.0, so the model-wise view
        // has two products.
        saveLine(2, day(0), "1", "104", "SALT CRACKERS 120G", "25.0", "4", "100.0", "9.0", "9.0");
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        connectPrinter(report);
        choose(report, R.id.spiReports, "Model Wise Sales Report");
        // Lines of the same product are summed: MARIE 10 + 10 = 20, crackers 4, a total quantity
        // of 24 and an amount of 100 + 200 + 100 = 400.
        assertEquals(Arrays.asList("101MARIE 100G", "104SALT CRACKERS 120G"), column(report.recyclerView, R.id.proname));
        assertEquals(Arrays.asList("20", "4"), column(report.recyclerView, R.id.qty));
        assertEquals("24.0", text(report, R.id.tqty));
        assertEquals("400.0", text(report, R.id.totamt));

        report.findViewById(R.id.print).performClick();
        // The test waits for the totals row. Its 42.0 is the taxes of the three lines, 6+6, 6+6
        // and 9+9.
        waitUntil(() -> printed.toString().contains("        24.0          42.0     300.0 400.0\n"));
        String print = printed.toString();
        assertTrue(print, print.contains("From DATE     : " + day(0) + "\nTo DATE       : " + day(0) + "\n"));
        assertTrue(print, print.contains("            Model wise Report \n"));
        // The product name is cut to fit its column, and 24.00 is MARIE's tax of 12.0 on each of
        // its two lines.
        assertTrue(print, print.contains(" MARIE 1  20   10.00     24.00    200.0   300.0\n"));
    }

    @Test
    public void orderReportSumsTheBookedProducts() {
        Main main = login();
        AppState.session.openDatabase();
        for (String quantity : new String[]{"4", "6"}) {
            // There are two bookings of product 104, with quantities 4 and 6, each with a total of
            // 100.0.
            AppState.session.insertOrderBooking("1", "13", "104", "SALT CRACKERS 120G", "25.0", quantity, "100.0", day(0), "1",
                    "1", "0", "C501", "10:30 AM", "9.0", "9.0", "0", "1905", "12", "0", "Order", "1");
        }
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        choose(report, R.id.spiReports, "Order Report");
        // Choosing Order Report stores "2" in OREPORT.
        assertEquals("2", preferences.getString("OREPORT", ""));
        assertEquals(Arrays.asList("104SALT CRACKERS 120G"), column(report.recyclerView, R.id.proname));
        // Bookings of one product are summed: 4 + 6 = 10 units and 100 + 100 = 200.0.
        assertEquals("10.0", text(report, R.id.tqty));
        assertEquals("200.0", text(report, R.id.totamt));
    }

    @Test
    public void collectionReportListsTheRangesCollectionsWithShopNames() {
        Main main = login();
        // The master data supplies the customer list that the collection rows take their shop
        // names from.
        downloadMasterData(main);
        saveCollection("1512E01C1", day(-3));
        saveCollection("1512E01C2", day(0));
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        choose(report, R.id.spiReports, "Collection Report");
        // Only today's collection is in the default range. Its balance goes from -500.0, less
        // 200.0 collected, to -300.0.
        assertEquals(Arrays.asList("1512E01C2"), column(report.recyclerView, R.id.txtbillNo));
        assertEquals(Arrays.asList("Sri Stores"), column(report.recyclerView, R.id.cusid));
        assertEquals(Arrays.asList("-500.0"), column(report.recyclerView, R.id.oldbal));
        assertEquals(Arrays.asList("200.0"), column(report.recyclerView, R.id.paid));
        assertEquals(Arrays.asList("-300.0"), column(report.recyclerView, R.id.newbal));
    }

    @Test
    public void duplicateCollectionReceiptIsPrinted() throws Exception {
        bondPrinter();
        Main main = login();
        downloadMasterData(main);
        saveCollection("1512E01C1", day(0));
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        connectPrinter(report);
        choose(report, R.id.spiReports, "Collection Report");
        // The row's print control reprints the receipt, marked as a duplicate.
        row(report, "1512E01C1").findViewById(R.id.testingincrease).performClick();
        waitUntil(() -> printed.toString().contains("THANK YOU"));
        String receipt = printed.toString();
        assertTrue(receipt, receipt.contains("DUPLICATE BILL"));
        assertTrue(receipt, receipt.contains("                 COLLECTION REPORT  \n"));
        assertTrue(receipt, receipt.contains("Customer Name :Sri Stores\n12 MG Road\n"));
        assertTrue(receipt, receipt.contains("Previous Bal     :-500.0  " + day(0) + " 10:30 AM\n"));
        assertTrue(receipt, receipt.contains("Collected Amount :200.0  "));
        assertTrue(receipt, receipt.contains("Balance Amount   :-300.0\n"));

        // A collection whose customer is not in the customer list: nothing of Sri Stores' receipt is reprinted.
        AppState.session.insertCollection("1512E01C2", "C999", "-90.0", "40.0", "-50.0", day(0), "E01", "bill", "10:30 AM");
        // Switching away and back reloads the collection list so that the new row appears.
        choose(report, R.id.spiReports, "Bill Report");
        choose(report, R.id.spiReports, "Collection Report");
        // The buffer is emptied so the next check sees only the second receipt.
        printed.reset();
        row(report, "1512E01C2").findViewById(R.id.testingincrease).performClick();
        waitUntil(() -> printed.toString().contains("THANK YOU"));
        // C999 is not in the customer list, so the receipt must carry none of the first receipt's
        // balances.
        assertFalse(printed.toString(), printed.toString().contains("-500.0") || printed.toString().contains("-300.0"));
    }

    @Test
    public void duplicateBillIsPrinted() throws Exception {
        bondPrinter();
        Main main = login();
        saveBill(7, day(0), "1", "100.0", "6.0", "6.0");
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        connectPrinter(report);
        // The reprint shows the processing toast first, and the print itself arrives later.
        row(report, "7").findViewById(R.id.testingincrease).performClick();
        assertEquals(report.getString(R.string.procssing), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> printed.toString().contains("Thank You"));
        String bill = printed.toString();
        assertTrue(bill, bill.contains("                  DUPLICATE BILL            \n"));
        assertTrue(bill, bill.contains("INVOICE NO :FSW/Ravi Kumar/0000007\n"));
        // The previous balance printed is the -21.0 that saveBill stores on the bill.
        assertTrue(bill, bill.contains("Customer Id :C501        Previous Bal :-21.0\n"));
        assertTrue(bill, bill.contains("  1  1905            12   10    10.00  100.00\n   MARIE 100G"));
        assertTrue(bill, bill.contains("Total Amount to Pay : 100.0      Paid : 100.0\nBalance Amount  : -21.0\n"));
    }

    @Test
    public void billPdfIsWritten() throws Exception {
        // Storage permission is granted up front, so tapping the card writes the PDF straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = login();
        downloadMasterData(main);
        saveBill(7, day(0), "1", "100.0", "6.0", "6.5");
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        // The PDF is named after the bill number and placed under Documents.
        row(report, "7").findViewById(R.id.cardview).performClick();

        File pdf = new File(Environment.getExternalStorageDirectory(), "Documents/7.pdf");
        assertTrue(pdf.exists());
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Sales Bill"));
        // The extractor breaks lines where the PDF wraps them, so the expected text includes those
        // breaks.
        assertTrue(text, text.contains("Bill Number: FSW/Ravi\n Kumar/0000007"));
        assertTrue(text, text.contains("Billed To ,\n Sri Stores\n 12 MG Road"));
        assertTrue(text, text.contains("1 MARIE 100G19051010.0100.00"));
        // The tax cells show the bill's CGST 6.0 and SGST 6.5 without a trailing zero, and the sub
        // and net totals are the bill's 100.0.
        assertTrue(text, text.contains("CGST : 6Sub Total: 100\n SGST : 6.5Net Total: 100\n Bal Amount: 21.0"));
    }

    @Test
    public void billSummaryTotalsTheDaysBillsAndIsPrinted() throws Exception {
        bondPrinter();
        Main main = login();
        saveBill(1, day(0), "1", "100.0", "6.0", "6.5");
        saveBill(2, day(0), "1", "200.0", "6.0", "6.5");
        Bill summary = openFromDrawer(main, R.id.billsum, Bill.class);
        connectPrinter(summary);
        // Two bills of 100.0 and 200.0 give an amount of 300.00, CGST of 6 + 6 = 12 and SGST of
        // 6.5 + 6.5 = 13.
        assertEquals("2", text(summary, R.id.totalbill));
        assertEquals("300.00", text(summary, R.id.totalnewamount));
        assertEquals("12", text(summary, R.id.cgst));
        assertEquals("13", text(summary, R.id.sgst));

        summary.findViewById(R.id.print).performClick();
        waitUntil(() -> printed.toString().contains("Net Amount             : 300.0\n"));
        String print = printed.toString();
        assertTrue(print, print.contains("                 Bill SUMMARY  \n"));
        assertTrue(print, print.contains("   Total No of Bills      : 2\n   Total No of Quantity   : 20\n"));
        // TAX is CGST plus SGST, 12 + 13 = 25.0, and the quantity of 20 is 10 per bill.
        assertTrue(print, print.contains("   TAX                    : 25.0\n"));
    }

    @Test
    public void reportsAndSummaryReadTheirAmountsBackInACommaLocale() throws Exception {
        bondPrinter();
        Main main = login();
        // Fractional amounts make a comma in the formatting visible: 6.25 + 6.25 = 12.5.
        saveBill(1, day(0), "1", "100.5", "6.25", "6.25");
        Locale locale = Locale.getDefault();
        // Under a German default locale, decimals format with a comma, yet the screens must still
        // show and print 12.5 and 100.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
            assertEquals(Arrays.asList("12.5"), column(report.recyclerView, R.id.txtVat));
            choose(report, R.id.spiReports, "Model Wise Sales Report");
            assertEquals("100.5", text(report, R.id.totamt));

            Bill summary = openFromDrawer(main, R.id.billsum, Bill.class);
            connectPrinter(summary);
            assertEquals("100.5", text(summary, R.id.totalamount));
            summary.findViewById(R.id.print).performClick();
            waitUntil(() -> printed.toString().contains("   TAX                    : 12.5\n"));
        } finally {
            // The locale is restored in finally so a failed assertion does not leave the comma
            // locale for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void billSummaryCountsOnlyTheRangesValidBillsAndRefusesAnInvertedRange() {
        Main main = login();
        saveBill(1, day(-6), "1", "100.0", "6.0", "6.0");
        saveBill(2, day(-5), "1", "200.0", "6.0", "6.0");
        saveBill(3, day(0), "1", "300.0", "6.0", "6.0");
        // Bill 4 is dated today but written with other field values than saveBill uses, and the
        // summary leaves it out of its count.
        AppState.session.insertBill(4, "Cash", "50.0", "0", "50.0", ".00", "FSW/Ravi Kumar/0000004", 50.0, day(0), "0",
                "10:30 AM", "1", "0.0", "5", "50.0", "0.0", "E01", "C501", "3.0", "3.0", "0", "0", "0", "0", "0", "0",
                "50.0", "0.0", "Billing", "1");
        Bill summary = openFromDrawer(main, R.id.billsum, Bill.class);
        // Today holds bill 3 and the excluded bill 4, so the count is 1.
        assertEquals("1", text(summary, R.id.totalbill));

        pickDate(summary, R.id.btnfromdate, -5);
        // With the from-date five days back, bills 2 and 3 count, 200 + 300 = 500.00.
        assertEquals("2", text(summary, R.id.totalbill));
        assertEquals("500.00", text(summary, R.id.totalnewamount));

        // A to-date before the from-date shows the toast, clears the button and keeps the earlier
        // count.
        pickDate(summary, R.id.btntodate, -6);
        assertEquals("Choose Correct Date", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(summary, R.id.btntodate));
        assertEquals("2", text(summary, R.id.totalbill));
    }

    @Test
    public void categoryNarrowsTheBillAndModelWiseReportsAndTheSummary() {
        Main main = login();
        saveBill(1, day(0), "1", "100.0", "6.0", "6.0");
        // Type "2" is what the CIG filter selects and type "1" is what FMCG selects, as the
        // assertions below show.
        saveBill(2, day(0), "2", "400.0", "14.0", "14.0");
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        choose(report, R.id.spiCho, "CIG");
        assertEquals(Arrays.asList("2"), column(report.recyclerView, R.id.txtbillNo));
        choose(report, R.id.spiReports, "Model Wise Sales Report");
        // With CIG chosen, the model-wise view sums only bill 2's 10 units, for 400.0.
        assertEquals("10.0", text(report, R.id.tqty));
        assertEquals("400.0", text(report, R.id.totamt));
        choose(report, R.id.spiCho, "FMCG");
        assertEquals(Arrays.asList("1"), column(report.recyclerView, R.id.txtbillNo));

        Bill summary = openFromDrawer(main, R.id.billsum, Bill.class);
        // The summary has its own category spinner, and CIG leaves only the 400.0 bill.
        choose(summary, R.id.spiCho, "CIG");
        assertEquals("1", text(summary, R.id.totalbill));
        assertEquals("400.00", text(summary, R.id.totalnewamount));
    }

    @Test
    public void printerTypeTwoPrintsTheNarrowDuplicates() throws Exception {
        bondPrinter();
        // PRINTERTYPE is written before login, and with "2" the duplicates print in the narrow
        // layout.
        preferences.edit().putString("PRINTERTYPE", "2").commit();
        Main main = login();
        downloadMasterData(main);
        saveBill(7, day(0), "1", "100.0", "6.0", "6.0");
        saveCollection("1512E01C1", day(0));
        BillReport report = openFromDrawer(main, R.id.bill, BillReport.class);
        connectPrinter(report);
        row(report, "7").findViewById(R.id.testingincrease).performClick();
        waitUntil(() -> printed.toString().contains("Thank You"));
        assertTrue(printed.toString(), printed.toString().contains("           DUPLICATE BILL     \n"));
        // The narrow layout never prints the wide layout's long dashed divider.
        assertFalse(printed.toString(), printed.toString().contains("----------------------------------------------"));

        printed.reset();
        choose(report, R.id.spiReports, "Collection Report");
        row(report, "1512E01C1").findViewById(R.id.testingincrease).performClick();
        waitUntil(() -> printed.toString().contains("THANK YOU"));
        // The narrow collection receipt puts each short label on its own line and the date and
        // time on a line by itself.
        assertTrue(printed.toString(), printed.toString().contains("Pre Bal :-500.0\n" + day(0) + " 10:30 AM\nCol Amt :200.0\n"));
        assertTrue(printed.toString(), printed.toString().contains("Bal Amt :-300.0\n--------------------------------\n"));
    }

    // ---- helpers ----

    /** yyyy-MM-dd of today plus the given days. */
    private String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Dates are written and compared as yyyy-MM-dd text, and the offset counts calendar days,
        // so month ends roll over.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /** A bill to Sri Stores (C501) with one line of 10 MARIE at 10.0, written as MainActivity.saveBill writes it. */
    private void saveBill(int number, String date, String type, String total, String cgst, String sgst) {
        // The invoice number is padded for one-digit bill numbers only, so 7 becomes 0000007 as
        // the duplicate print shows.
        String invoice = "FSW/Ravi Kumar/000000" + number;
        AppState.session.openDatabase();
        // The total is written as both amount and paid, -21.0 as the balance, and the last
        // argument is the category type that the filters use.
        AppState.session.insertBill(number, "Cash", total, "0", total, ".00", invoice, Double.parseDouble(total), date, "0",
                "10:30 AM", "0", "0.0", "10", total, "-21.0", "E01", "C501", cgst, sgst, "0", "0", "0", "0", "0", "0",
                total, "-21.0", "Billing", type);
        // Every bill gets one line of 10 MARIE at 10.0 carrying the bill's total and taxes.
        saveLine(number, date, type, "101", "MARIE 100G", "10.0", "10", total, cgst, sgst);
    }

    /** A line of a bill, written as MainActivity.saveBill writes it. */
    private void saveLine(int number, String date, String type, String product, String name, String rate, String quantity,
                          String total, String cgst, String sgst) {
        // A line is tied to its bill by number and invoice, and carries the same category type.
        AppState.session.insertOrderItem(String.valueOf(number), "12", product, name, rate, quantity, total, date,
                "FSW/Ravi Kumar/000000" + number, "1", "0", "C501", "10:30 AM", cgst, sgst, "0", "1905", "12", "0", "Billing", type);
    }

    /** 200.0 collected from Sri Stores (C501) on a balance of -500.0, written as Main's collection dialog writes it. */
    private void saveCollection(String number, String date) {
        AppState.session.openDatabase();
        // -500.0 less the 200.0 collected leaves the stored -300.0, which the receipts and report
        // columns show.
        AppState.session.insertCollection(number, "C501", "-500.0", "200.0", "-300.0", date, "E01", "bill", "10:30 AM");
    }

    /** Picks today plus offset days in the date picker that the given button opens. */
    private void pickDate(Activity screen, int button, int offset) {
        screen.findViewById(button).performClick();
        // The latest dialog is the picker that the button opened. It is set to the target day,
        // confirmed, and the looper is idled so the screen reloads.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar's months are zero-based, which is also what updateDate expects.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(Activity screen, int spinnerId, String entry) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are matched by their text so the test does not rely on spinner order, and an
            // unknown entry fails the test.
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows the list shows. */
    private List<View> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1080 x 20000 layout makes the RecyclerView create a child for every row that
        // fits. getChildCount only counts laid-out rows, so without this the lists would read as
        // empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            // Every row must hold a TextView with the given id, otherwise the cast or the lookup
            // fails.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private View row(BillReport report, String number) {
        for (View row : rows(report.recyclerView)) {
            // Rows are matched on the bill number text, and if nothing matches the test fails.
            if (((TextView) row.findViewById(R.id.txtbillNo)).getText().toString().equals(number)) {
                return row;
            }
        }
        throw new AssertionError("no row " + number);
    }
}
