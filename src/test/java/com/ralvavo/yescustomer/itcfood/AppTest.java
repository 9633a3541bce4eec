package com.ralvavo.yescustomer.itcfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.ralvavo.stub.server.BackendServer;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in and writes what a validated device holds (the tests begin behind
 * the activation check), then helps open screens the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected SharedPreferences preferences;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0, BackendServer.DATA_FILE);
        Context context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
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
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen that the given one started last, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the app from its launcher. */
    protected LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in from the launcher with the salesman's name and password and returns Main. */
    protected Main login() {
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
        Settings settings = openFromDrawer(main, R.id.setting, Settings.class);
        settings.findViewById(R.id.download).performClick();
        settings.findViewById(R.id.download1).performClick();
        waitUntil(() -> count("category_table") == 4 && count("product") == 6 && count("price_table") == 12
                && count("tax_table") == 5 && count("customer_table") == 4 && count("beat_table") == 2
                && count("count_table") == 2 && count("price_type_table") == 2);
        return settings;
    }

    protected int count(String table) {
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }
}
