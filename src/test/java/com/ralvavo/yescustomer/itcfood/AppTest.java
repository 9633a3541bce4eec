/*
 * Base class for the Robolectric tests. Before each test it resets the process-wide printer
 * object, starts a backend and commits the preferences of a validated, logged-in salesman that
 * point the app at that backend. After each test it stops both and restores the default time zone.
 * Helpers drive the app the way a user would: launch and login open screens, next turns the last
 * started intent into the next screen, and downloadMasterData fills the local tables. bondPrinter
 * and connectPrinter set up a paired printer whose output collects in printed, and tests wait for
 * background work with waitUntil.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.printer.bluetooth.BluetoothPrinter;

import com.ralvavo.stub.server.BackendServer;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in and writes what a validated device holds (the tests begin behind
 * the activation check), then helps open screens the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected SharedPreferences preferences;
    /**
     * Address of the bonded printer; tests compare the saved preferred device against it.
     */
    protected static final String PRINTER = "00:11:22:AA:BB:CC";
    /** What the printer received since connectPrinter. */
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** The link to the printer since connectPrinter: its input stream is what the printer sends. */
    protected BluetoothSocket printerSocket;
    /**
     * Kept so stopBackend can close the stream that the reader thread of connectPrinter blocks on,
     * which ends that thread.
     */
    private InputStream printerSink;
    /**
     * Default zone at test start, restored in stopBackend.
     */
    private TimeZone timeZone;

    @Before
    public void startBackend() throws Exception {
        // The printer object lives as long as the process: each test starts with it unset.
        setPrinterField("handler", null);
        BluetoothPrinter.INSTANCE.disconnect();
        setPrinterField("initialized", 0);
        // Printing a bill sets the process's time zone.
        timeZone = TimeZone.getDefault();
        // A backend is started for every test from its data file and stopped in stopBackend.
        server = BackendServer.start(0, BackendServer.DATA_FILE);
        Context context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // commit, not apply, so the values are written before any screen reads them; Path points
        // the app at this test's server.
        preferences.edit()
                .putString("VALID", "YES")
                .putString("MSalesCode", "E01")
                .putString("MSalesName", "Ravi Kumar")
                .putString("Mpassword", "secret")
                .putString("Salesid", "17")
                .putString("UserType", "1")
                .putString("Mbusiness_name", "Sri Foods")
                .putString("Maddress", "1 Market Road")
                .putString("Mcity", "Bengaluru")
                .putString("Mpincode", "560001")
                .putString("Mgst", "29AAAAA0000A1Z5")
                .putString("Mmobile_number", "9000000000")
                .putString("Mwebsite", "")
                .putString("Mcategory", "1")
                .putString("C_NAME", "Sri Foods")
                .putString("Path", server.getPath())
                .putString("BusinessId", "B1")
                .commit();
    }

    @After
    public void stopBackend() throws Exception {
        // The sink is closed after the printer disconnects, so the reader thread leaves its
        // blocking read through the exception it ignores.
        server.stop();
        BluetoothPrinter.INSTANCE.disconnect();
        if (printerSink != null) {
            printerSink.close();
        }
        // Undoes the zone change left behind by a printed bill.
        TimeZone.setDefault(timeZone);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds of wall time, because background tasks run on real threads, not
        // on the paused looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs anything already posted, so a condition that already holds returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A short pause lets worker threads post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent or another class fails the test, with the intent in the message.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        // setup runs create, start, postCreate, resume and visible, so the screen is ready for
        // clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the app from its launcher. */
    protected LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in from the launcher with the salesman's name and password and returns Main. */
    protected Main login() {
        // The typed name and password match MSalesName and Mpassword from startBackend.
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.loginfirst)).setText("Ravi Kumar");
        ((EditText) login.findViewById(R.id.loginsecond)).setText("secret");
        login.findViewById(R.id.btnlogin).performClick();
        return next(login, Main.class);
    }

    /** Picks a drawer item of Main or MainActivity and opens the screen it starts. */
    protected <T extends Activity> T openFromDrawer(Activity from, int item, Class<T> screen) {
        NavigationView navigation = (NavigationView) from.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) from).onNavigationItemSelected(navigation.getMenu().findItem(item));
        return next(from, screen);
    }

    /** Runs Settings' two downloads, as a salesman does once, and waits until the tables hold them. */
    protected Settings downloadMasterData(Main main) {
        // The counts below must match what the backend serves; a count that is never reached fails
        // after 15 seconds.
        Settings settings = openFromDrawer(main, R.id.setting, Settings.class);
        settings.findViewById(R.id.download).performClick();
        // Both buttons post the screen's one parameter map: the second tap comes once the first's requests are done.
        waitUntil(() -> count("category_table") == 8 && count("product") == 9 && count("price_table") == 18
                && count("tax_table") == 11 && count("price_type_table") == 2);
        settings.findViewById(R.id.download1).performClick();
        waitUntil(() -> count("customer_table") == 4 && count("beat_table") == 2 && count("count_table") == 2);
        return settings;
    }

    protected int count(String table) {
        // COUNT(*) returns one row even for an empty table, so moveToFirst always finds a row.
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /** A paired, switched-on BTP printer, as the phone holds it before the screen opens. */
    protected BluetoothDevice bondPrinter() {
        // Bluetooth is on and the printer bonded before any screen opens, so the screen finds it
        // among the paired devices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("BTP-80");
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** The screen's connect menu item, then the printer picked from the device list; copies what it receives into printed. */
    protected void connectPrinter(Activity screen) throws Exception {
        // Opens the device picker; the first list with rows is the paired list, and its item 0 is
        // the printer from bondPrinter.
        shadowOf(screen).clickMenuItem(R.id.action_connect_device);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        findList(picker.getWindow().getDecorView()).performItemClick(null, 0, 0);
        waitUntil(() -> BluetoothPrinter.INSTANCE.getState() == 3);
        // The socket is reached through private fields of the printer object and of its connection
        // thread.
        Field threadField = BluetoothPrinter.class.getDeclaredField("connectedThread");
        threadField.setAccessible(true);
        Object thread = threadField.get(BluetoothPrinter.INSTANCE);
        Field socketField = thread.getClass().getDeclaredField("mmSocket");
        socketField.setAccessible(true);
        printerSocket = (BluetoothSocket) socketField.get(thread);
        // The shadow socket gives the bytes written to it back as an input stream.
        InputStream sink = shadowOf(printerSocket).getOutputStreamSink();
        printerSink = sink;
        // A daemon thread copies bytes as they arrive, so tests can poll printed through
        // waitUntil. The loop ends at end of stream, and as a daemon the thread never keeps the
        // JVM alive.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    printed.write(buffer, 0, n);
                }
            } catch (Exception closed) {
                // the socket closes when the test disconnects
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Depth-first search for the first ListView that has rows, so an empty list in the picker is
     * passed over; null when there is none.
     */
    protected ListView findList(View view) {
        if (view instanceof ListView && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a private field of the shared printer instance; an unknown name throws and fails the
     * setup.
     */
    private static void setPrinterField(String name, Object value) throws ReflectiveOperationException {
        Field field = BluetoothPrinter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(BluetoothPrinter.INSTANCE, value);
    }
}
