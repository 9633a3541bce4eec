/*
 * Drives the Settings screen under Robolectric against AppTest's backend stub and checks the
 * SQLite tables, shared preferences, toasts and files that each action leaves behind. The download
 * tests read single values back through value(). The backup and restore tests first call
 * phoneDataDirectory so the app's data directory can be reached under a temporary Environment data
 * root, and the @After method puts the real root back. The re-send test writes bill lines straight
 * into orderitemTable through insertBillLine, so it does not depend on the billing screens.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Settings: J3/J4 downloads, J5 print settings, J6 language, J7 backup, J8 restore, J9 bill-line re-send. */
public class SettingsTest extends AppTest {
    /**
     * Captured when the test object is built, before any test swaps the static data root, so
     * restoreDataDirectory has the real value to put back.
     */
    private final File hostData = Environment.getDataDirectory();

    /**
     * Environment's data root is a static field, so without this reset a test that called
     * phoneDataDirectory would leave later tests in the same JVM pointed at its temporary
     * directory.
     */
    @After
    public void restoreDataDirectory() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", hostData);
    }

    /**
     * Returns the first column of the first matching row as text, or null when the query matches
     * no row; callers compare strings, so numeric columns come back in their stored text form.
     */
    private String value(String sql, String... args) {
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery(sql, args);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    /** Lays the host out as a phone keeps it: the data directory holds data/<package>, the app's own directory. */
    private void phoneDataDirectory(Settings settings) throws Exception {
        // The symlink makes <temp>/data/<package> resolve to the real application data directory,
        // so a path built from Environment.getDataDirectory() plus data/<package> reaches the same
        // database file the app uses. It needs a running activity for its package name and
        // dataDir.
        File data = Files.createTempDirectory("phone-data").toFile();
        new File(data, "data").mkdir();
        Files.createSymbolicLink(new File(data, "data/" + settings.getPackageName()).toPath(),
                new File(settings.getApplicationInfo().dataDir).toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
    }

    /**
     * Assumes the backup button opens a dialog and that this dialog is the latest one ShadowDialog
     * saw; the password goes into its dialquan field before save is pressed.
     */
    private void backup(Settings settings, String password) {
        settings.findViewById(R.id.backup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialquan)).setText(password);
        dialog.findViewById(R.id.save).performClick();
    }

    /**
     * Only the bill number, product id and date vary, and the invoice text is built from the bill
     * number, so bill 7 yields the FSW/Ravi Kumar/7 checked in the re-send test.
     */
    private void insertBillLine(String bill, String product, String date) {
        AppState.session.insertOrderItem(bill, "12", product, "MARIE 100G", "10.0", "2", "22.4", date,
                "FSW/Ravi Kumar/" + bill, "12", "0.0", "C501", "10:15", "1.2", "1.2", "0.0", "1905", "12",
                "0.0", "Billing", "1");
    }

    @Test
    public void downloadsFillTheMasterTables() {
        downloadMasterData(login());
        assertEquals("SALT BISCUITS", value("SELECT Category_name FROM category_table WHERE Main_Catid=?", "13"));
        assertEquals("25.00", value("SELECT basic_rate FROM price_table WHERE price_typeid=? AND Product_idnew=?", "2", "104"));
        assertEquals("MARIE 100G", value("SELECT Product_namenew FROM product WHERE PID=?", "101"));
        // The tax value can come back with a decimal part, so "9.0" is cut to "9" before
        // comparing.
        assertEquals("9", value("SELECT tax_value FROM tax_table WHERE tax_code=?", "4").replace(".0", ""));
        assertEquals("WholeSale", value("SELECT price_type FROM price_type_table WHERE price_typeid=?", "3"));
        assertEquals("901", value("SELECT beat FROM customer_table WHERE customer_code=?", "C503"));
        assertEquals("E01", value("SELECT spcode FROM customer_table WHERE customer_code=?", "C503"));
        assertEquals("Indiranagar", value("SELECT beat_name FROM beat_table WHERE beat_id=?", "901"));
        assertEquals("17", value("SELECT count_fmcg FROM count_table WHERE _id=? AND count_cig=?", "71", "901"));
    }

    @Test
    public void secondDownloadUpdatesRowsInPlace() {
        Settings settings = downloadMasterData(login());
        // Each entry gives the table, the column, the key column, the key and the value the
        // download must bring back.
        String[][] rows = {{"category_table", "Category_name", "Main_Catid", "12", "SWEET BISCUITS"},
                {"price_table", "basic_rate", "price_id", "5004", "25.00"},
                {"product", "Product_namenew", "PID", "103", "CREAM BISCUIT 75G"},
                {"customer_table", "beat", "customer_code", "C503", "901"},
                {"beat_table", "beat_name", "beat_id", "900", "MG Road"},
                {"count_table", "count_cig", "_id", "71", "901"}};
        // One known column per table is overwritten with OLD, so the waits below only finish if
        // the second download updates the existing row. Table and column names are spliced in from
        // the fixed array; only the key is bound.
        for (String[] row : rows) {
            AppState.database.getWritableDatabase().execSQL(
                    "UPDATE " + row[0] + " SET " + row[1] + "='OLD' WHERE " + row[2] + "=?", new Object[] {row[3]});
        }
        // Rows 0 to 2 are awaited after this click alone; the customer, beat and count rows are
        // awaited only after download1 is also pressed.
        settings.findViewById(R.id.download).performClick();
        for (int i = 0; i < rows.length; i++) {
            // Index 3 is the first customer_table entry, so download1 is pressed exactly once,
            // just before the waits for the customer, beat and count tables.
            if (i == 3) {
                settings.findViewById(R.id.download1).performClick();
            }
            String[] row = rows[i];
            // Polls until the column holds the expected value again; for example, Main_Catid 12
            // must go from OLD back to SWEET BISCUITS.
            waitUntil(() -> row[4].equals(value("SELECT " + row[1] + " FROM " + row[0] + " WHERE " + row[2] + "=?", row[3])));
        }
        // An untouched row keeps its value, and the fixed counts pin each table's size after two
        // downloads, so repeated inserts would fail here.
        assertEquals("BISCUITS", value("SELECT Category_name FROM category_table WHERE Main_Catid=?", "11"));
        assertEquals(8, count("category_table"));
        assertEquals(9, count("product"));
        assertEquals(18, count("price_table"));
        assertEquals(4, count("customer_table"));
        assertEquals(2, count("beat_table"));
        assertEquals(2, count("count_table"));
    }

    @Test
    public void printSettingsAreSavedAndShownAgain() {
        Settings settings = openFromDrawer(login(), R.id.setting, Settings.class);
        // Each choice is written to preferences on the click itself, with no save step: printer
        // type 2, then format 1 for radiosummary, then 3 for radioSum, then DUPLICATE set to YES.
        settings.findViewById(R.id.radioButton2).performClick();
        assertEquals("2", preferences.getString("PRINTERTYPE", ""));
        settings.findViewById(R.id.radiosummary).performClick();
        assertEquals("1", preferences.getString("PRINTDFORMAT", ""));
        settings.findViewById(R.id.radioSum).performClick();
        assertEquals("3", preferences.getString("PRINTDFORMAT", ""));
        settings.findViewById(R.id.dupswitch).performClick();
        assertEquals("YES", preferences.getString("DUPLICATE", ""));

        // Back returns to Main, and the drawer builds a fresh Settings, so the checked states
        // below can only come from the saved preferences.
        settings.onBackPressed();
        Settings again = openFromDrawer(next(settings, Main.class), R.id.setting, Settings.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radioSum)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.dupswitch)).isChecked());
        // The switch toggles, so a second click stores NO.
        again.findViewById(R.id.dupswitch).performClick();
        assertEquals("NO", preferences.getString("DUPLICATE", ""));
    }

    @Test
    public void languageChoiceIsSavedAndApplied() {
        Settings settings = openFromDrawer(login(), R.id.setting, Settings.class);
        settings.findViewById(R.id.lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Child 1 of the group is the Tamil choice; picking it stores "ta" and changes the default
        // locale before Save is pressed.
        group.getChildAt(1).performClick();
        assertEquals("ta", preferences.getString("Language", ""));
        assertEquals("ta", Locale.getDefault().getLanguage());
        dialog.findViewById(R.id.save).performClick();
        // Save restarts Settings, and the new instance shows the chosen language's name in
        // sellang.
        Settings again = next(settings, Settings.class);
        assertEquals(settings.getString(R.string.tamil), ((TextView) again.findViewById(R.id.sellang)).getText().toString());
        // Saving without picking keeps the language in use.
        again.findViewById(R.id.lang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("ta", preferences.getString("Language", ""));
        assertEquals("ta", Locale.getDefault().getLanguage());
    }

    @Test
    public void backupNeedsTheDayPasswordAndCopiesTheDatabase() throws Exception {
        Settings settings = openFromDrawer(login(), R.id.setting, Settings.class);
        // Must run before the backup clicks so the copy step finds the database through the
        // temporary data root.
        phoneDataDirectory(settings);
        File copy = new File(Environment.getExternalStorageDirectory(), "yescustomer.db");
        // An empty password is refused with the fill-in toast before the password itself is
        // checked.
        backup(settings, "");
        assertEquals(settings.getString(R.string.filldetail), ShadowToast.getTextOfLatestToast());
        Calendar now = Calendar.getInstance();
        // The day password is the year, the fixed text, the 1-based month (Calendar.MONTH counts
        // from 0, hence +1), E01 and the day of the month. On 3 May 2024 the right value ends in
        // 5E013; the trailing 0 here turns it into 5E0130, which is refused.
        backup(settings, now.get(Calendar.YEAR) + "acme" + (now.get(Calendar.MONTH) + 1) + "E01" + now.get(Calendar.DAY_OF_MONTH) + "0");
        assertEquals(settings.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        // A refused password writes no copy to external storage.
        assertTrue(!copy.exists());

        backup(settings, now.get(Calendar.YEAR) + "acme" + (now.get(Calendar.MONTH) + 1) + "E01" + now.get(Calendar.DAY_OF_MONTH));
        assertEquals(settings.getString(R.string.dbexported), ShadowToast.getTextOfLatestToast());
        // The copy on external storage must match the app's database file byte for byte.
        assertArrayEquals(Files.readAllBytes(settings.getDatabasePath("yescustomer.db").toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void restoreBringsBackTheBackup() throws Exception {
        Settings settings = openFromDrawer(login(), R.id.setting, Settings.class);
        phoneDataDirectory(settings);
        // Only this first line is in the backup; the second line is added afterwards, so a restore
        // must drop the count back to one.
        insertBillLine("1", "101", "2024-05-03");
        Calendar now = Calendar.getInstance();
        backup(settings, now.get(Calendar.YEAR) + "acme" + (now.get(Calendar.MONTH) + 1) + "E01" + now.get(Calendar.DAY_OF_MONTH));
        insertBillLine("2", "102", "2024-05-03");
        assertEquals(2, count("orderitemTable"));

        // Restoring replaces the live tables with the backed-up ones, so the line added after the
        // backup disappears.
        settings.findViewById(R.id.restore).performClick();
        assertEquals("Database Restored successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("orderitemTable"));
    }

    @Test
    public void resendSendsTheBillLinesOfThePickedDay() throws Exception {
        Settings settings = openFromDrawer(login(), R.id.setting, Settings.class);
        // Bill 7 has two lines on 3 May 2024 and bill 8 has one line on the 4th; only bill 7's
        // lines belong to the picked day.
        insertBillLine("7", "101", "2024-05-03");
        insertBillLine("7", "104", "2024-05-03");
        insertBillLine("8", "102", "2024-05-04");
        settings.findViewById(R.id.synproduct).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May and this picks 2024-05-03.
        picker.updateDate(2024, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send runs asynchronously, so the test polls the stub's request log until a
        // BillSync.php request arrives.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.file.equals("BillSync.php")));

        // The button's label becomes the picked date in yyyy-MM-dd form.
        assertEquals("2024-05-03", ((Button) settings.findViewById(R.id.synproduct)).getText().toString());
        Map<String, String> sent = server.requests().stream().filter(r -> r.file.equals("BillSync.php")).findFirst().get().params;
        assertEquals("E01", sent.get("SalesCode"));
        // The Deatils parameter holds a JSON array with one entry per bill line of that day, which
        // is 2 here.
        assertEquals(2, new JSONArray(sent.get("Deatils")).length());
        // The stub keeps its stored rows in insertion order, so row 0 is bill 7 with product 101
        // and row 1 is product 104.
        List<Map<String, String>> stored = server.rows("sales_bill_lines").stream()
                .filter(row -> "2024-05-03".equals(row.get("BillDate"))).collect(Collectors.toList());
        assertEquals(2, stored.size());
        assertEquals("7", stored.get(0).get("BillNo"));
        assertEquals("104", stored.get(1).get("ProductCode"));
        assertEquals("FSW/Ravi Kumar/7", stored.get(1).get("InvoiceNo"));
    }
}
