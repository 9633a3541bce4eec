/*
 * Checks how the app starts under Robolectric: the setup screen that saves the backend path and
 * business id, the validation screen that sends an activation key, password login with its
 * remembered flag, and logout from two screens. Each test sets or clears shared preferences before
 * launch(), because the first screen decides what to show from VALID, Path, BusinessId, Reme,
 * Mcategory and MNcategory. Server calls go to AppTest's backend stub, whose request log shows
 * what was sent.
 */
package com.ralvavo.yescustomer.itcfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app's start (setup, login, remembered login), J1 validation and J2 logout. */
public class StartTest extends AppTest {

    /**
     * Sets two EditText fields on the given screen; the setup and login forms share the loginfirst
     * and loginsecond ids, so this one helper serves both.
     */
    private void fill(Activity screen, int first, String firstText, int second, String secondText) {
        ((EditText) screen.findViewById(first)).setText(firstText);
        ((EditText) screen.findViewById(second)).setText(secondText);
    }

    @Test
    public void setupSavesServerAndBusinessIdAndOpensValidation() {
        // Without VALID, Path and BusinessId, the launched screen is the setup form titled Setup,
        // not the login.
        preferences.edit().remove("VALID").remove("Path").remove("BusinessId").commit();
        LoginActivity setup = launch();
        assertEquals("Setup", setup.getTitle().toString());

        // An empty business id is refused before anything is saved or any screen is started.
        fill(setup, R.id.loginfirst, server.getPath(), R.id.loginsecond, "");
        setup.findViewById(R.id.btnlogin).performClick();
        assertEquals("Fill in both fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertFalse(preferences.contains("Path"));

        fill(setup, R.id.loginfirst, server.getPath(), R.id.loginsecond, "B1");
        setup.findViewById(R.id.btnlogin).performClick();
        assertEquals(server.getPath(), preferences.getString("Path", ""));
        assertEquals("B1", preferences.getString("BusinessId", ""));
        // Setup opens Validation with the saved business id already filled in.
        Validation validation = next(setup, Validation.class);
        assertEquals("B1", ((EditText) validation.findViewById(R.id.busid)).getText().toString());
    }

    @Test
    public void validationRefusesShortKeyEmptyBusinessIdAndAKeyTheServerRejects() {
        // Removing only VALID sends the app through setup and then validation.
        preferences.edit().remove("VALID").commit();
        LoginActivity setup = launch();
        fill(setup, R.id.loginfirst, server.getPath(), R.id.loginsecond, "B1");
        setup.findViewById(R.id.btnlogin).performClick();
        Validation validation = next(setup, Validation.class);

        // A two-character key and an empty business id each fail the local check with the same
        // toast, and the empty request log shows neither reached the server.
        fill(validation, R.id.busid, "B1", R.id.validate, "AB");
        validation.findViewById(R.id.btnvalidate).performClick();
        assertEquals(validation.getString(R.string.entervalidate), ShadowToast.getTextOfLatestToast());
        fill(validation, R.id.busid, "", R.id.validate, "ABC123");
        validation.findViewById(R.id.btnvalidate).performClick();
        assertEquals(validation.getString(R.string.entervalidate), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        // A well-formed key goes to FYes_Validation.php as ActivationKey; the stub rejects ABC123,
        // so VALID stays unset and no screen opens.
        fill(validation, R.id.busid, "B1", R.id.validate, "ABC123");
        validation.findViewById(R.id.btnvalidate).performClick();
        waitUntil(() -> validation.getString(R.string.invalidkey).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("FYes_Validation.php", server.requests().get(0).file);
        assertEquals("ABC123", server.requests().get(0).params.get("ActivationKey"));
        assertFalse(preferences.contains("VALID"));
        assertNull(shadowOf(validation).getNextStartedActivity());
    }

    @Test
    public void loginOpensMainAndIsRememberedAtTheNextStart() {
        Main main = login();
        // A successful login stores Reme as Yes, and the next launch reads it.
        assertEquals("Yes", preferences.getString("Reme", ""));
        assertTrue(main.findViewById(R.id.nav_view) != null);

        // A food-only business (Mcategory "1") gets the Food division that Main's switch shows untouched.
        assertEquals("1", preferences.getString("MNcategory", ""));

        // With Reme set, LoginActivity forwards to Main and finishes itself at once.
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // At a remembered start, a cigarette-only business gets cigarette; a division the switch set stays.
        preferences.edit().putString("Mcategory", "2").remove("MNcategory").commit();
        // With MNcategory removed, launch derives it from Mcategory 2.
        launch();
        assertEquals("2", preferences.getString("MNcategory", ""));
        // Mcategory is still 2 here, so reading back 1 shows that launch does not overwrite an
        // MNcategory already stored.
        preferences.edit().putString("MNcategory", "1").commit();
        launch();
        assertEquals("1", preferences.getString("MNcategory", ""));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = launch();
        fill(login, R.id.loginfirst, "Ravi Kumar", R.id.loginsecond, "wrong");
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(login.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the login screen open, starts nothing and stores no Reme.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(preferences.contains("Reme"));
    }

    @Test
    public void logoutFromMainAsksForTheLoginAgain() {
        Main main = login();
        // Logout finishes the calling screen and sets Reme to No, so the next start asks for the
        // login again.
        LoginActivity login = openFromDrawer(main, R.id.logout, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("No", preferences.getString("Reme", ""));
        assertEquals("Login", login.getTitle().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutFromTheCartScreenOpensTheLogin() {
        Main main = login();
        // Master data must be downloaded first so that Main's list has a first row to tap.
        Settings settings = downloadMasterData(main);
        settings.onBackPressed();
        main = next(settings, Main.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.myitem);
        // Lets the list bind its rows; without this, getChildAt(0) has no child to return.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.lintouch).performClick();
        MainActivity cart = next(main, MainActivity.class);
        // The food-only business's division shows its product tabs.
        assertTrue(((TabLayout) cart.findViewById(R.id.tabs)).getTabCount() > 0);

        // The cart screen's drawer logs out the same way Main's does.
        LoginActivity login = openFromDrawer(cart, R.id.logout, LoginActivity.class);
        assertTrue(cart.isFinishing());
        assertEquals("No", preferences.getString("Reme", ""));
        assertEquals("Login", login.getTitle().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void stockItemForUserTypeTwoOpensTheBillList() {
        // With UserType 2, the drawer's stock entry opens BillReport instead of the stock screen.
        preferences.edit().putString("UserType", "2").commit();
        Main main = login();
        openFromDrawer(main, R.id.stock, BillReport.class);
        assertTrue(main.isFinishing());
    }
}
