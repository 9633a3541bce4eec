package com.ralvavo.yescustomer.itcfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ralvavo.stub.server.BackendServer;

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
}
