/*
 * Robolectric tests of Google sign-in on AddAccountActivity against the fixture's test server.
 * They check which server calls are made, what ends up in preferences and which screen opens next.
 * signIn fakes the sign-in result, while numberDialog and answer drive the mobile number prompt.
 * Tests idle the main looper until the expected dialog or state shows.
 */
package com.zenlator.easypayas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zenlator.testing.MainLooper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest extends StoreFixture {

    private AddAccountActivity signIn(String id, String email) {
        // Starts the screen with the purchase id it needs, then presses the sign-in button.
        AddAccountActivity add = start(AddAccountActivity.class, withPurchaseId(AddAccountActivity.class));
        add.findViewById(R.id.sign_in_button).performClick();
        Intent signInIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        // Takes the next plain started activity off the queue, so later reads on this screen see
        // only what the sign-in result starts.
        shadowOf(add).getNextStartedActivity();
        Intent answer = new Intent();
        // Without an email the result carries no account, which stands for a failed sign-in.
        if (email != null) {
            answer.putExtra(GoogleSignInApi.EXTRA_ACCOUNT, new GoogleSignInAccount(id, email, "A User"));
        }
        shadowOf(add).receiveResult(signInIntent, Activity.RESULT_OK, answer);
        return add;
    }

    private static AlertDialog numberDialog(AlertDialog previous) {
        // ProgressDialog is itself an AlertDialog, so waiting only for a new latest dialog could
        // stop at the progress dialog.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, String number) {
        ((EditText) shadowOf(dialog).getView()).setText(number);
        // Types into the dialog's own EditText and presses its positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newGoogleAccountIsCreatedThenStored() throws Exception {
        Intent restart = next(signIn("g-1", "new@gmail.com"));
        assertEquals(AddAccountActivity.class.getName(), restart.getComponent().getClassName());
        // The token request comes first, then the name check and the account creation.
        assertEquals(Arrays.asList("getToken", "CheckUserName", "CreateUser"), calls());
        assertEquals("new@gmail.com", preferences.getValue("PDU"));

        // Started again, the stored account goes on to log in.
        Intent login = next(start(AddAccountActivity.class, restart));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(PurchaseItemsActivity.class.getName(), next(start(LoginActivity.class, login)).getComponent().getClassName());
    }

    @Test
    public void knownEmailGetsTheGooglePassword() throws Exception {
        // An account made with isGoogle 0 and the password old.
        post("CreateUser", "name", "known@gmail.com", "email", "known@gmail.com", "password", "old", "contact", "03001234567", "isGoogle", "0");
        next(signIn("g-2", "known@gmail.com"));
        assertEquals(Arrays.asList("CreateUser", "getToken", "CheckUserName", "UpdateUserPassword"), calls());
        // After the Google sign-in, the Google id g-2 works as the password.
        assertEquals("Success", post("getToken", "username", "known@gmail.com", "password", "g-2").getString("status"));
    }

    @Test
    public void takenContactAsksForTheMobileNumberUntilItIsValid() throws Exception {
        // This account already holds the empty contact, so the second sign-in must ask for a
        // number.
        post("CreateUser", "name", "first@gmail.com", "email", "first@gmail.com", "password", "g-1", "contact", "", "isGoogle", "1");
        AddAccountActivity add = signIn("g-3", "second@gmail.com");
        AlertDialog dialog = numberDialog(null);
        // 12345 is refused and the dialog is shown again; 3001234567 is then accepted and posted.
        answer(dialog, "12345");
        dialog = numberDialog(dialog);
        answer(dialog, "3001234567");

        assertEquals(AddAccountActivity.class.getName(), next(add).getComponent().getClassName());
        assertTrue(server.exchanges().get(server.exchanges().size() - 1).contains("contact=3001234567"));
    }

    @Test
    public void failedSignInPostsNothing() {
        AddAccountActivity add = signIn(null, null);
        // Waits for the progress dialog to close before checking that nothing was posted or
        // started.
        MainLooper.idleUntil(() -> !add.progressDialog.isShowing());
        assertTrue(server.exchanges().isEmpty());
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void existingAccountOpensLoginOrPurchaseAsTheTokenSays() throws Exception {
        AddAccountActivity add = start(AddAccountActivity.class, withPurchaseId(AddAccountActivity.class));
        add.findViewById(R.id.buttonExistingAccount).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // With a stored PDUT the same button goes straight to purchase and hands the token on.
        preferences.putValue("PDUT", "token");
        add = start(AddAccountActivity.class, withPurchaseId(AddAccountActivity.class));
        add.findViewById(R.id.buttonExistingAccount).performClick();
        Intent purchase = shadowOf(add).getNextStartedActivity();
        assertEquals(PurchaseItemsActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("token", purchase.getStringExtra("Token"));
    }
}
