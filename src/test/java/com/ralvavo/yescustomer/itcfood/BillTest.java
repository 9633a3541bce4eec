/*
 * Drives the cart and pay dialog of MainActivity end to end. Each test starts from the prepared
 * Main of CartTest, opens customer C501, adds products by code and quantity, then saves through
 * the dialog. It checks the local tables, the bill counters in preferences, the bytes the printer
 * received and the rows the backend got. pay idles the main looper after saving, so the save has
 * finished before the tables are read. The same rates run through every test: 101 at 10.00 and 104
 * at 25.00.
 */
package com.ralvavo.yescustomer.itcfood;

import static com.ralvavo.yescustomer.itcfood.CartTest.addProduct;
import static com.ralvavo.yescustomer.itcfood.CartTest.openCustomer;
import static com.ralvavo.yescustomer.itcfood.CartTest.readyMain;
import static com.ralvavo.yescustomer.itcfood.CartTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.printer.bluetooth.BluetoothPrinter;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

/**
 * Saving a bill from the cart, printing it on the Bluetooth printer, the printer's connect, forget
 * and unpair, the bill's sync, and the pay dialog's amounts and checks.
 */
@Config(qualifiers = "h2000dp")
public class BillTest extends AppTest {
    /**
     * The printer from bondPrinter; the unpair test reads its bond state.
     */
    private BluetoothDevice device;

    @Before
    public void bothDivisionsAndBondedPrinter() throws Exception {
        // A business with both divisions: Main shows the division switch.
        preferences.edit().putString("Mcategory", "3").commit();
        // Bonded before any screen opens, so every picker lists this printer.
        device = bondPrinter();
    }

    @Test
    public void saveBill() throws IOException {
        // The state levy differs from the central one here, so SGST must come from its own column.
        CartTest.restartBackend(this, "B1\t3\tSGST 6\t6\t0\t1", "B1\t3\tSGST 9\t9\t0\t1");
        // Three of 101 at 10.00 and two of 104 at 25.00 give a net of 80.0.
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        pay(screen, "90");
        Main main = next(screen, Main.class);
        assertEquals(main.getString(R.string.savedsuccess), ShadowToast.getTextOfLatestToast());
        String invoice = "FSW/Ravi Kumar/0000001";
        // 101 line: 30.00 + CGST 6% 1.80 + SGST 9% 2.70 = 34.5.
        assertEquals("1|" + invoice + "|34.5|1.8|2.7", value("SELECT bill_nonew||'|'||product_status||'|'||Total_rateenew||'|'||product_cgst||'|'||product_sgst FROM orderitemTable WHERE Product_idnew=?", "101"));
        // 104 line: 50.00 + 4.50 + 4.50 at 9% each = 59.0.
        assertEquals("1|" + invoice + "|59.0|4.5|4.5", value("SELECT bill_nonew||'|'||product_status||'|'||Total_rateenew||'|'||product_cgst||'|'||product_sgst FROM orderitemTable WHERE Product_idnew=?", "104"));
        // Bill: 80.0 + CGST 6.3 + SGST 7.2 = 93.5, rounded up to 94 to pay. The 90 paid leaves
        // -4.0, negative because the customer still owes 4.
        assertEquals(invoice + "|C501|80.0|6.3|7.2|93.5|94|90|-4.0", value("SELECT due_date||'|'||customer_id||'|'||net_amountt||'|'||product_cgst||'|'||product_sgst||'|'||Total_rateenew||'|'||product_TOTALPAY||'|'||con_charge||'|'||due_amount FROM bill_table"));
        assertEquals("21|10|20|30", value("SELECT group_concat(stock, '|') FROM (SELECT stock FROM product_stock_table ORDER BY Product_idnew)"));
        // The collection row is keyed by the invoice number, with a previous balance of 0 for a
        // customer's first bill.
        assertEquals("C501|0|90|-4.0|Bill", value("SELECT customer_id||'|'||prev_amt||'|'||net_amountt||'|'||balance_amount||'|'||remark FROM collectiont_table WHERE row_id=?", invoice));
        // The customer's balance takes the bill's due amount.
        assertEquals("-4.0", value("SELECT balance_amount FROM customer_table WHERE customer_code=?", "C501"));
        // Both counters advance once for a first ordinary bill.
        assertEquals("1|1", preferences.getInt("Billno", 0) + "|" + preferences.getInt("Bil", 0));
    }

    @Test
    public void saveCigaretteBill() {
        Main main = readyMain(this);
        // The switch moves billing to the other division, which has its own invoice prefix and
        // counter.
        CartTest.menuSwitch(main, R.id.myNewSwitch).performClick();
        MainActivity screen = openCustomer(this, main, "C501");
        // 201: CGST/SGST 14, CESS 36 and DSFT 2.10 a unit; 202: CGST/SGST 14, CESS 5 and RSFT 0.90 a unit.
        addProduct(screen, "201", "2");
        addProduct(screen, "202", "3");
        pay(screen, "800");
        next(screen, Main.class);
        // CGST and SGST at 14% of the 540.0 net are 75.6 each; DSFT 2 × 2.10 = 4.2 and RSFT 3 ×
        // 0.90 = 2.7.
        assertEquals("MSW/Ravi Kumar/0000001|540.0|75.6|75.6|12.0|108.0|4.2|2.7", value("SELECT due_date||'|'||net_amountt||'|'"
                + "||product_cgst||'|'||product_sgst||'|'||product_igst||'|'||product_igstnew||'|'||product_dsft||'|'||product_rsft FROM bill_table"));
        assertEquals("24|12|18|27", value("SELECT group_concat(stock, '|') FROM (SELECT stock FROM product_stock_table ORDER BY Product_idnew)"));
        // Only the cigarette counter advances, so Billno stays 0, while Bil counts this bill too.
        assertEquals("0|1|1", preferences.getInt("Billno", 0) + "|" + preferences.getInt("CigNo", 0) + "|" + preferences.getInt("Bil", 0));
    }

    @Test
    public void connectForgetAndUnpairPrinter() throws Exception {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        connectPrinter(screen);
        // Picking the printer saves its address as the preferred device.
        assertEquals(PRINTER, PreferenceManager.getDefaultSharedPreferences(screen).getString("mBtpDevice", ""));
        // An acknowledgement with no print waiting, then the printer's switched-off report.
        shadowOf(printerSocket).getInputStreamFeeder().write(0xAA);
        // Waits until the printer object has read the fed byte off the socket, before the next
        // report is sent.
        waitUntil(() -> available(printerSocket) == 0);
        shadowOf(printerSocket).getInputStreamFeeder().write(new byte[] {0x1B, 0x00, 0x55, 0x00});
        waitUntil(() -> BluetoothPrinter.INSTANCE.getState() == 0);
        shadowOf(screen).clickMenuItem(R.id.action_clear_device);
        // Clearing asks for confirmation; the positive button leaves an empty address in the
        // preference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preferred Bluetooth printer cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("mBtpDevice", null));
        shadowOf(screen).clickMenuItem(R.id.action_unpair_device);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All NGX Bluetooth printer(s) unpaired", ShadowToast.getTextOfLatestToast());
        // Unpairing drops the bond of the printer set up by bondPrinter.
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        assertEquals(0, BluetoothPrinter.INSTANCE.getState());
    }

    @Test
    public void scanListsThePrinterFoundAfterAnEmptyFinish() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        shadowOf(screen).clickMenuItem(R.id.action_connect_device);
        ViewGroup lists = (ViewGroup) findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).getParent();
        // The picker holds the paired list, the found list (3) and the scan button (5).
        lists.getChildAt(5).performClick();
        BluetoothDevice scanned = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:DD");
        shadowOf(scanned).setName("BTP-58");
        // The finish of an earlier, empty scan comes before the printer is found.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanned));
        shadowOf(Looper.getMainLooper()).idle();
        // The found list holds the device even though a finish arrived before it.
        ListView found = (ListView) lists.getChildAt(3);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        // Picking from the found list saves the scanned address, not the bonded one.
        assertEquals("00:11:22:AA:BB:DD", PreferenceManager.getDefaultSharedPreferences(screen).getString("mBtpDevice", ""));
    }

    @Test
    public void connectWithBluetoothOffFailsAndListensAgain() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        // Bluetooth goes off after the screen opened: no socket can be made to the printer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(screen).clickMenuItem(R.id.action_connect_device);
        findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        waitUntil(() -> BluetoothPrinter.INSTANCE.getState() == 1);
    }

    @Test
    public void printBill() throws Exception {
        // The options picked in Main before opening the customer include dupswitch, and the
        // printout then holds a second copy marked DUPLICATE BILL.
        MainActivity screen = openCustomer(this, readyMain(this, R.id.radioButton, R.id.radiodetail, R.id.dupswitch), "C501");
        connectPrinter(screen);
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        pay(screen, "90");
        // Splitting on two "Thank You" lines with limit -1 gives three parts, so the wait ends
        // once both copies are printed.
        waitUntil(() -> printed.toString().split("Thank You", -1).length == 3);
        String bill = printed.toString();
        int duplicate = bill.indexOf("DUPLICATE BILL");
        // The print is cut at the duplicate marker, and each half is checked for the same lines.
        for (String copy : new String[] {bill.substring(0, duplicate), bill.substring(duplicate)}) {
            assertTrue(copy, copy.contains("TAX INVOICE  \nINVOICE NO :FSW/Ravi Kumar/0000001\n"));
            assertTrue(copy, copy.contains("Customer Id :C501        Previous Bal :0\nSri Stores\n"));
            assertTrue(copy, copy.contains(" 1  1905        12    3    10.00   30.00\n   MARIE 100G  \n"
                    + " 2  1905        12    2    25.00   50.00\n   SALT CRACKERS 120G\n                            ---"));
            // CGST 6.3 = 1.80 for 101 at 6% plus 4.50 for 104 at 9%; SGST is the same, so the
            // total is 80.0 + 12.6 = 92.60 for 5 units.
            assertTrue(copy, copy.contains("Sub Total   : 80.0\n                          CGST        : 6.3\n"));
            assertTrue(copy, copy.contains("Total                       5         92.60\n"));
            // 92.60 rounds up to 93 to pay; the 90 paid leaves -3.0.
            assertTrue(copy, copy.contains("Total Amount to Pay : 93      Paid : 90\nBalance Amount  : -3.0\n"));
        }
    }

    @Test
    public void printTaxInclusiveBillOnNarrowPaper() throws Exception {
        // Other print options: the shorter INV NO header and rates that include tax.
        MainActivity screen = openCustomer(this, readyMain(this, R.id.radioButton2, R.id.radioSum), "C501");
        connectPrinter(screen);
        addProduct(screen, "101", "3");
        addProduct(screen, "104", "2");
        pay(screen, "93");
        waitUntil(() -> printed.toString().contains("Thank You"));
        String bill = printed.toString();
        assertTrue(bill, bill.contains("INV NO :FSW/Ravi Kumar/0000001\n"));
        // Rates and amounts include CGST and SGST: 10.00 + 6% + 6% = 11.20, 25.00 + 9% + 9% = 29.50.
        assertTrue(bill, bill.contains(" 1  1905 12   3   33.60\n MARIE 100G  ( 11.20)\n 2  1905 12   2   59.00\n SALT CRACKERS 120G( 29.50)\n"));
        // 101's amount is 3 × 11.20 = 33.60 and 104's is 2 × 29.50 = 59.00; tax 12.60 is CGST 6.3
        // plus SGST 6.3.
        assertTrue(bill, bill.contains("Total Net     : 80.0\n        Total Tax     : 12.60\n"));
        assertTrue(bill, bill.contains("Grand Total   5     92.60\n"));
        assertTrue(bill, bill.contains("Tot Amt to Pay : 93\n          Paid : 93\n---"));
        // An exact payment prints no balance line, and no duplicate is printed without dupswitch.
        assertTrue(bill, !bill.contains("Balance") && !bill.contains("DUPLICATE"));
    }

    @Test
    public void syncBills() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        pay(screen, "34");
        // Waits until the backend holds the bill and its line and the local row is flagged 1.
        waitUntil(() -> server.rows("sales_bills").size() == 1 && server.rows("sales_bill_lines").size() == 1
                && "1".equals(value("SELECT updatedflagnew FROM bill_table")));
        Map<String, String> bill = server.rows("sales_bills").get(0);
        // Three of 101 with 6% CGST and 6% SGST come to 33.6, and 34 was received; the customer
        // code goes up without its letter, so C501 becomes 501.
        assertEquals("E01|FSW/Ravi Kumar/0000001|501|33.6|34", bill.get("sales_code") + "|" + bill.get("InvoiceNo") + "|"
                + bill.get("CustomerCode") + "|" + bill.get("TotalAmount") + "|" + bill.get("AmountRecived"));
        Map<String, String> line = server.rows("sales_bill_lines").get(0);
        assertEquals("FSW/Ravi Kumar/0000001|101|3|33.6", line.get("InvoiceNo") + "|" + line.get("ProductCode") + "|"
                + line.get("SoldQty") + "|" + line.get("TotalAmount"));
        // A bill saved offline goes with a tap on the sync button once the network is back.
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the next bill is saved but not sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen = openCustomer(this, next(screen, Main.class), "C501");
        addProduct(screen, "104", "1");
        pay(screen, "30");
        screen = openCustomer(this, next(screen, Main.class), "C501");
        // A sync tap without a network only shows the network toast, and the backend still has one
        // bill.
        screen.findViewById(R.id.sync).performClick();
        assertEquals(screen.getString(R.string.networkcon), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.rows("sales_bills").size());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.sync).performClick();
        waitUntil(() -> server.rows("sales_bills").size() == 2 && server.rows("sales_bill_lines").size() == 2);
        // The bill saved offline carries the next invoice number.
        assertEquals("FSW/Ravi Kumar/0000002", server.rows("sales_bills").get(1).get("InvoiceNo"));
    }

    @Test
    public void unpaidBalanceAddsToNextBill() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        addProduct(screen, "101", "3");
        // 33.6 rounds up to 34 to pay, so paying 30 leaves -4.0.
        pay(screen, "30");
        screen = openCustomer(this, next(screen, Main.class), "C501");
        addProduct(screen, "104", "1");
        Dialog dialog = openPayDialog(screen);
        // One 104 at 25.00 plus 9% CGST and 9% SGST is 29.50.
        assertEquals(" 29.50", text(dialog, R.id.totalamount));
        assertEquals("-4.0", text(dialog, R.id.previous));
        // 29.50 + 4.00 owed = 33.50, rounded up to 34.
        assertEquals("34", text(dialog, R.id.totalnewamt));
        ((EditText) dialog.findViewById(R.id.amountgiven)).setText("31");
        // 31 paid against 34 to pay leaves -3.0.
        assertEquals(screen.getString(R.string.rps) + " -3.0", text(dialog, R.id.balamount));
        dialog.findViewById(R.id.save).performClick();
        // The second bill keeps the previous -4.0 next to the total to pay, the amount paid and
        // the new due amount.
        assertEquals("2|FSW/Ravi Kumar/0000002|-4.0|34|31|-3.0", value("SELECT bill_nonew||'|'||due_date||'|'||prev_amt||'|'||product_TOTALPAY||'|'||con_charge||'|'||due_amount FROM bill_table WHERE bill_nonew=2"));
        // The customer's balance is replaced by -3.0, not added to the old -4.0.
        assertEquals("-3.0", value("SELECT balance_amount FROM customer_table WHERE customer_code=?", "C501"));
        // Both counters now stand at 2, one step for each ordinary bill.
        assertEquals("2|2", preferences.getInt("Billno", 0) + "|" + preferences.getInt("Bil", 0));
    }

    @Test
    public void billTakesThisSalesmansStockRow() {
        Main main = readyMain(this);
        // Salesman 18's MARIE row comes before salesman 17's.
        AppState.database.getWritableDatabase().execSQL("UPDATE product_stock_table SET spcode='18' WHERE Product_idnew='101'");
        // The session's database is opened before inserting through it.
        AppState.session.openDatabase();
        // The new 101 row for salesman 17, the Salesid from startBackend, holds 9 and comes after
        // salesman 18's row.
        AppState.session.insertProductStock("101", "9", "17", "0");
        String other = value("SELECT stock FROM product_stock_table WHERE Product_idnew=? AND spcode='18'", "101");
        MainActivity screen = openCustomer(this, main, "C501");
        addProduct(screen, "101", "2");
        pay(screen, "10");
        next(screen, Main.class);
        // 9 - 2 sold = 7 on salesman 17's row, while salesman 18's row keeps its value.
        assertEquals("7", value("SELECT stock FROM product_stock_table WHERE Product_idnew=? AND spcode='17'", "101"));
        assertEquals(other, value("SELECT stock FROM product_stock_table WHERE Product_idnew=? AND spcode='18'", "101"));
    }

    @Test
    public void payDialogChecks() {
        MainActivity screen = openCustomer(this, readyMain(this), "C501");
        // Pay with an empty cart only shows the quantity toast.
        screen.findViewById(R.id.pay).performClick();
        assertEquals(screen.getString(R.string.entqty), ShadowToast.getTextOfLatestToast());
        addProduct(screen, "101", "3");
        Dialog dialog = openPayDialog(screen);
        EditText paid = (EditText) dialog.findViewById(R.id.amountgiven);
        // Saving with no amount typed is refused.
        dialog.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.givenamt), ShadowToast.getTextOfLatestToast());
        paid.setText("35");
        // 35 is more than the 34 to pay (33.6 rounded up) and is refused with another message.
        dialog.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.entamt), ShadowToast.getTextOfLatestToast());
        paid.setText("");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.givenamt), ShadowToast.getTextOfLatestToast());
        // A decimal point typed first is no amount yet.
        paid.setText(".");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.givenamt), ShadowToast.getTextOfLatestToast());
        // Every refusal keeps the dialog open and saves no bill.
        assertTrue(dialog.isShowing());
        assertEquals(0, count("bill_table"));
    }

    /** Taps Pay, types the amount paid and saves the pay dialog. */
    private void pay(MainActivity screen, String paid) {
        Dialog dialog = openPayDialog(screen);
        ((EditText) dialog.findViewById(R.id.amountgiven)).setText(paid);
        dialog.findViewById(R.id.save).performClick();
        // Runs what the save posted, so the next screen's intent and the toast are there when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int available(BluetoothSocket socket) {
        try {
            // Counts bytes fed to the socket that the printer object has not read yet.
            return socket.getInputStream().available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Dialog openPayDialog(MainActivity screen) {
        screen.findViewById(R.id.pay).performClick();
        // The dialog the Pay tap just opened is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }
}
