/*
 * Drives the purchase flow under Robolectric against the StoreServer that StoreFixture runs. A
 * logged-in account opens PurchaseItemsActivity, Buy leads to EasyPaisaOTCActivity with an outlet
 * token, and rechecking the order follows whatever status the test has put in orderStatuses. The
 * helpers build on each other: purchaseScreen logs in and waits for the price, and tokenScreen
 * then clicks Buy, starts the next screen and waits for its checking dialog to close. Tests read
 * results from the views, from the preference keys prefixed by PURCHASE_ID and from the server's
 * recorded exchanges, and they wait through MainLooper.idleUntil because the app's requests run
 * off the main thread.
 */
package com.zenlator.easypayas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlator.testing.MainLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends StoreFixture {

    /**
     * Reads a view's text by id; the cast requires the id to name a TextView or a subclass of it,
     * or a ClassCastException is thrown.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the purchase screen only after its price view is filled, which is when the server's
     * product lookup has reached the UI.
     */
    private PurchaseItemsActivity purchaseScreen() throws Exception {
        String token = loggedIn("a@b.com", "secret", "03001234567");
        // The session token from loggedIn goes in as the Token extra, and the same token is
        // already in preferences as PDUT.
        PurchaseItemsActivity purchase = start(PurchaseItemsActivity.class, withPurchaseId(PurchaseItemsActivity.class).putExtra("Token", token));
        // The price text stays empty until the background request returns, so waiting on its
        // length keeps tests from asserting on a half-loaded screen.
        MainLooper.idleUntil(() -> text(purchase, R.id.AppPrice).length() > 0);
        return purchase;
    }

    /** The outlet token screen, once its own silent check is done. */
    private EasyPaisaOTCActivity tokenScreen() throws Exception {
        PurchaseItemsActivity purchase = purchaseScreen();
        purchase.findViewById(R.id.Buy).performClick();
        // next waits until the purchase screen has asked for an activity, and its Intent is then
        // used to build the OTC screen for real, because Robolectric only records started
        // activities.
        EasyPaisaOTCActivity otc = start(EasyPaisaOTCActivity.class, next(purchase));
        // The OTC screen shows a dialog while it checks the order; the dialog is captured before
        // idling so the wait below ends exactly when it closes.
        Dialog checking = ShadowDialog.getLatestDialog();
        MainLooper.idleUntil(() -> !checking.isShowing());
        return otc;
    }

    /**
     * Sets the status the server reports for the order id the app stored under the _PDOI key, so
     * it must run after tokenScreen has saved that id.
     */
    private void markOrder(String status) {
        orderStatuses.put(preferences.getValue(PURCHASE_ID + "_PDOI"), status);
    }

    /**
     * Rebuilds the hashed preference key that a paid purchase is stored under: the device's
     * ANDROID_ID, a dash and the key, passed through the activity's md5Hex.
     */
    private static String hashedKey(Activity screen, String key) {
        return ((EasyPaisaOTCActivity) screen).md5Hex(Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + key);
    }

    @Test
    public void unpaidPurchaseShowsProductAndPrice() throws Exception {
        PurchaseItemsActivity purchase = purchaseScreen();
        assertEquals("Bangla News Full", text(purchase, R.id.AppName));
        assertEquals("Rs.150/-", text(purchase, R.id.AppPrice));
        // Exchanges are kept in server order; the first two are CreateUser and getToken from
        // loggedIn, so index 2 is the screen's own purchase check.
        assertTrue(server.exchanges().get(2).startsWith("CheckUserPurchases") && server.exchanges().get(2).contains("Not Purchased."));
        // An unpaid product keeps the screen open, while a purchase the store knows about finishes
        // it, as the second half of paidRecheckStoresThePurchaseAndTheStoreKnowsIt shows.
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void outletPaymentOpensTheTokenScreenWithTokenExpiryAndPrice() throws Exception {
        EasyPaisaOTCActivity otc = tokenScreen();
        assertEquals(preferences.getValue(PURCHASE_ID + "_PDTK"), text(otc, R.id.tokenNumber));
        assertEquals(8, text(otc, R.id.tokenNumber).length());
        assertTrue(text(otc, R.id.expiryDateDetails).startsWith(app.getString(R.string.ExpiryDate) + " "));
        // The view named orderIdDetails shows the price.
        assertEquals("Rs.150/-", text(otc, R.id.orderIdDetails));
    }

    @Test
    public void mobileAccountNumberNeedsElevenToFourteenDigits() throws Exception {
        PurchaseItemsActivity purchase = purchaseScreen();
        ((Spinner) purchase.findViewById(R.id.spinner)).setSelection(1);
        // Ten and fifteen digits fall just outside the 11 to 14 range and must be turned away;
        // only the eleven-digit number may reach the server.
        for (String number : new String[]{"0300123456", "030012345678901", "03001234567"}) {
            purchase.findViewById(R.id.Buy).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(number);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        MainLooper.idleUntil(() -> calls().contains("EasyPaisaService"));
        // Counting to exactly one shows that the two rejected numbers sent no request at all.
        assertEquals(1, calls().stream().filter("EasyPaisaService"::equals).count());
        assertTrue(server.exchanges().get(server.exchanges().size() - 1).contains("mobileAccountNo=03001234567"));
    }

    @Test
    public void changeAccountSignsOut() throws Exception {
        PurchaseItemsActivity purchase = purchaseScreen();
        purchase.findViewById(R.id.ChangeAccount).performClick();
        assertEquals(AddAccountActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
        // Joining the three values checks with one assertion that the email, encoded password and
        // session token are all cleared.
        assertEquals("", preferences.getValue("PDU") + preferences.getValue("PDP") + preferences.getValue("PDUT"));
    }

    @Test
    public void storedTokenOrNoSessionOpenTheirScreensAtOnce() {
        Intent intent = withPurchaseId(PurchaseItemsActivity.class).putExtra("Token", "t");
        // No PDUT is stored yet, so the screen opens LoginActivity during setup and the test needs
        // no wait.
        assertEquals(LoginActivity.class.getName(), shadowOf(start(PurchaseItemsActivity.class, intent)).getNextStartedActivity().getComponent().getClassName());

        // A session together with a stored token and order id for this product makes the screen
        // skip the product view and open the OTC screen.
        preferences.putValue("PDUT", "t");
        preferences.putValue(PURCHASE_ID + "_PDTK", "12345678");
        preferences.putValue(PURCHASE_ID + "_PDOI", "order");
        assertEquals(EasyPaisaOTCActivity.class.getName(), shadowOf(start(PurchaseItemsActivity.class, intent)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingRecheckUpdatesTheExpiryAndToasts() throws Exception {
        EasyPaisaOTCActivity otc = tokenScreen();
        otc.findViewById(R.id.btnPaidToken).performClick();
        // The recheck runs in the background and the toast marks its end; with no markOrder the
        // server's own status applies, and the toast reports it as PENDING.
        MainLooper.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("transactionStatus : PENDING"));
        assertEquals(app.getString(R.string.ExpiryDate) + " " + preferences.getValue(PURCHASE_ID + "_PDEDE") + ".", text(otc, R.id.expiryDateDetails));
        // The stored display date must be a word, a comma, two digits, a space, a month word and a
        // four-digit year.
        assertTrue(preferences.getValue(PURCHASE_ID + "_PDEDE").matches("[A-Za-z]+,\\d\\d [A-Za-z]+ \\d{4}"));
    }

    @Test
    public void paidRecheckStoresThePurchaseAndTheStoreKnowsIt() throws Exception {
        EasyPaisaOTCActivity otc = tokenScreen();
        markOrder("PAID");
        otc.findViewById(R.id.btnPaidToken).performClick();
        MainLooper.idleUntil(otc::isFinishing);
        // A PAID answer finishes the screen and stores the purchase twice: the plain EP_PB flag
        // and a flag under the device-hashed key.
        assertEquals("1", preferences.getValue("EP_PB"));
        assertEquals("1", preferences.getValue(hashedKey(otc, PURCHASE_ID + "_PB")));
        assertTrue(calls().contains("saveTransection"));

        // A fresh install asks the store, which now knows the purchase.
        preferences.putValue("EP_PB", "");
        // With no stored token the screen cannot jump to the OTC screen, so only the server's
        // purchase check can set EP_PB back to 1.
        preferences.putValue(PURCHASE_ID + "_PDTK", "");
        PurchaseItemsActivity purchase = start(PurchaseItemsActivity.class, withPurchaseId(PurchaseItemsActivity.class));
        MainLooper.idleUntil(purchase::isFinishing);
        assertEquals("1", preferences.getValue("EP_PB"));
    }

    @Test
    public void cancelledReversedOrExpiredOrdersLogOut() throws Exception {
        // Each round builds a fresh purchase through tokenScreen; the status is passed as the
        // assertion message so a failure names the case.
        for (String status : new String[]{"CANCELLED", "REVERSED", "EXPIRED"}) {
            EasyPaisaOTCActivity otc = tokenScreen();
            markOrder(status);
            otc.findViewById(R.id.btnPaidToken).performClick();
            assertEquals(status, LoginActivity.class.getName(), next(otc).getComponent().getClassName());
            // Besides opening LoginActivity, each of these statuses clears the stored outlet
            // token.
            assertEquals("", preferences.getValue(PURCHASE_ID + "_PDTK"));
        }
    }

    @Test
    public void cancelButtonLogsOut() throws Exception {
        EasyPaisaOTCActivity otc = tokenScreen();
        otc.findViewById(R.id.btnCancelToken).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(otc).getNextStartedActivity().getComponent().getClassName());
        // Cancel clears the stored order id as well as opening the login screen.
        assertEquals("", preferences.getValue(PURCHASE_ID + "_PDOI"));
    }

    @Test
    public void expiredStoredTokenLogsOutAtOnce() {
        preferences.putValue(PURCHASE_ID + "_PDTK", "12345678");
        preferences.putValue(PURCHASE_ID + "_PDEDE", "Monday 01 Jan 2024 10:00 AM");
        // The deadline is written one minute in the past in the pattern with milliseconds and a
        // numeric zone offset, so the token counts as expired as soon as the OTC screen is
        // created.
        preferences.putValue(PURCHASE_ID + "_PDED", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(System.currentTimeMillis() - 60000)));
        EasyPaisaOTCActivity otc = start(EasyPaisaOTCActivity.class, withPurchaseId(EasyPaisaOTCActivity.class).putExtra("Token", "t"));
        // The logout happens during setup, so the started activity is already recorded without
        // idling.
        assertEquals(LoginActivity.class.getName(), shadowOf(otc).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", preferences.getValue(PURCHASE_ID + "_PDTK"));
    }
}
