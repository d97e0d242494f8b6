/*
 * Robolectric tests of LoginActivity, SignupActivity and SignupSecondLevelActivity against the
 * fixture's test server. Field errors are read straight from the views, server traffic from
 * server.exchanges and calls, and stored session values from the fixture's preferences. Where the
 * outcome depends on the server's answer, the tests idle the main looper until an error or toast
 * appears.
 */
package com.zenlator.easypayas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlator.testing.MainLooper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSignupTest extends StoreFixture {

    private static String error(android.app.Activity screen, int field) {
        // A field with no error gives null rather than an empty string.
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void loginChecksEachEmptyField() {
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        login.findViewById(R.id.buttonNext).performClick();
        assertEquals("Please Enter a Email or Username.", error(login, R.id.Email));
        assertEquals("Please Enter a Password.", error(login, R.id.Password));
        // Empty fields are caught on the client, so nothing reaches the server.
        assertTrue(server.exchanges().isEmpty());
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenPurchase() throws Exception {
        // Created straight through the server, so it is the only user.
        post("CreateUser", "name", "a@b.com", "email", "a@b.com", "password", "secret", "contact", "03001234567", "isGoogle", "0");
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        type(login, R.id.Email, "a@b.com");
        type(login, R.id.Password, "secret");
        login.findViewById(R.id.buttonNext).performClick();

        Intent purchase = next(login);
        assertEquals(PurchaseItemsActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(PURCHASE_ID, purchase.getStringExtra("ApplicationPurchaseID"));
        assertEquals(preferences.getValue("PDUT"), purchase.getStringExtra("Token"));
        assertEquals("a@b.com", preferences.getValue("PDU"));
        // PDP holds the password in Base64, which here decodes back to secret.
        assertEquals("secret", new String(Base64.decode(preferences.getValue("PDP"), Base64.DEFAULT)));
        // UID is 1, since this is the only account made.
        assertEquals("1", preferences.getValue("UID"));
    }

    @Test
    public void wrongPasswordShowsItsError() throws Exception {
        post("CreateUser", "name", "a@b.com", "email", "a@b.com", "password", "secret", "contact", "03001234567", "isGoogle", "0");
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        type(login, R.id.Email, "a@b.com");
        type(login, R.id.Password, "wrong");
        login.findViewById(R.id.buttonNext).performClick();
        MainLooper.idleUntil(() -> error(login, R.id.Email) != null);
        assertEquals("Wrong Usernme / Password.", error(login, R.id.Email));
        // A failed login leaves PDUT empty.
        assertEquals("", preferences.getValue("PDUT"));
    }

    @Test
    public void credentialsOutsideLatin1ReachTheServerAsTyped() {
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        type(login, R.id.Email, "আমি@b.com");
        type(login, R.id.Password, "গোপন");
        login.findViewById(R.id.buttonNext).performClick();
        MainLooper.idleUntil(() -> error(login, R.id.Email) != null);
        // The first exchange must hold both the Bengali username and the password unchanged. The
        // first assertion prints that exchange when it fails.
        assertTrue(server.exchanges().get(0), server.exchanges().get(0).contains("password=গোপন"));
        assertTrue(server.exchanges().get(0).contains("username=আমি@b.com"));
    }

    @Test
    public void loginTellsTheUserWhenTheServerCannotBeReached() {
        // With the server stopped, the login request cannot connect.
        server.stop();
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        type(login, R.id.Email, "a@b.com");
        type(login, R.id.Password, "secret");
        login.findViewById(R.id.buttonNext).performClick();
        MainLooper.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network error. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        loggedIn("a@b.com", "secret", "03001234567");
        // Emptying PDUT leaves only the saved credentials, which must log in when the screen
        // starts.
        preferences.putValue("PDUT", "");
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        assertEquals(PurchaseItemsActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void linkOpensTheStorePage() {
        LoginActivity login = start(LoginActivity.class, withPurchaseId(LoginActivity.class));
        login.findViewById(R.id.hyperlink).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opens app_url followed by hyperlink.
        assertEquals(app.getString(R.string.app_url) + app.getString(R.string.hyperlink), view.getDataString());
    }

    @Test
    public void signupFormChecksEachRule() {
        SignupActivity signup = start(SignupActivity.class, withPurchaseId(SignupActivity.class));
        signup.findViewById(R.id.buttonNext).performClick();
        // An empty form fails on the contact field and on the first email field.
        assertEquals("Invalid Contact Number. (Format 3XXXXXXXXX)", error(signup, R.id.Contact));
        assertEquals("Invalid Email Address.", error(signup, R.id.Name));

        type(signup, R.id.Name, "a@b.com");
        type(signup, R.id.Name2, "c@b.com");
        // A number starting with 4 is flagged along with the mismatched email.
        type(signup, R.id.Contact, "4001234567");
        signup.validateForm();
        assertEquals("Email Address does not match.", error(signup, R.id.Name));
        assertEquals("Invalid Contact Number. (Format 3XXXXXXXXX)", error(signup, R.id.Contact));

        type(signup, R.id.Name2, "a@b");
        type(signup, R.id.Contact, "3001234567");
        ((TextView) signup.findViewById(R.id.Contact)).setError(null);
        signup.validateForm();
        // The second email, a@b, is now rejected as invalid.
        assertEquals("Invalid Email Address.", error(signup, R.id.Name2));
        assertEquals(null, error(signup, R.id.Contact));
        // No attempt posted anything to the server.
        assertTrue(server.exchanges().isEmpty());
    }

    @Test
    public void signupCreatesTheAccountInTwoStepsThenLogsIn() throws Exception {
        SignupActivity signup = start(SignupActivity.class, withPurchaseId(SignupActivity.class));
        type(signup, R.id.Name, "a@b.com");
        type(signup, R.id.Name2, "a@b.com");
        type(signup, R.id.Contact, "3001234567");
        signup.findViewById(R.id.buttonNext).performClick();

        Intent second = next(signup);
        // The number is passed on with a leading 0, so 3001234567 becomes 03001234567.
        assertEquals("03001234567", second.getStringExtra("Contact"));
        SignupSecondLevelActivity passwordStep = start(SignupSecondLevelActivity.class, second);
        passwordStep.findViewById(R.id.buttonNext).performClick();
        // The password step refuses an empty password before posting.
        assertEquals("Please Enter a Password.", error(passwordStep, R.id.Password));
        type(passwordStep, R.id.Password, "secret");
        passwordStep.findViewById(R.id.buttonNext).performClick();

        Intent login = next(passwordStep);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the name check and the account creation are posted before the login screen opens.
        assertEquals(Arrays.asList("CheckUserName", "CreateUser"), calls());
        assertEquals("a@b.com", preferences.getValue("PDU"));
        // The new account accepts the chosen password.
        assertEquals("Success", post("getToken", "username", "a@b.com", "password", "secret").getString("status"));
    }

    @Test
    public void signupShowsTheServersAnswerOnATakenField() throws Exception {
        post("CreateUser", "name", "a@b.com", "email", "a@b.com", "password", "secret", "contact", "03001234567", "isGoogle", "0");
        SignupActivity signup = start(SignupActivity.class, withPurchaseId(SignupActivity.class));
        type(signup, R.id.Name, "a@b.com");
        type(signup, R.id.Name2, "a@b.com");
        // Same email as the existing account with a new number, so the email error comes back.
        type(signup, R.id.Contact, "3009999999");
        signup.validateForm();
        MainLooper.idleUntil(() -> error(signup, R.id.Name) != null);
        assertEquals("Email Already exists.", error(signup, R.id.Name));

        type(signup, R.id.Name, "new@b.com");
        type(signup, R.id.Name2, "new@b.com");
        // A new email with the existing account's number, typed without its leading 0, so the
        // contact error comes back.
        type(signup, R.id.Contact, "3001234567");
        signup.validateForm();
        MainLooper.idleUntil(() -> error(signup, R.id.Contact) != null);
        assertEquals("Contact Already exists.", error(signup, R.id.Contact));
    }
}
