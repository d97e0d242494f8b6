/*
 * Runs the payment library's screens one after another in Robolectric, each built from the intent
 * the previous screen started. next waits for that intent, and show builds and prints the screen.
 * StoreServer listens on the port of app_url with one product. printServer prints the exchanges
 * recorded since its last call, using printed as the index. The server is stopped in finally so
 * its port is released even when a step throws.
 */
package com.zenlator.easypayas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zenlator.testing.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.store.StoreServer;

/**
 * The payment library's example: the store stand-in starts where app_url points, then a user
 * signs in with a new Google account, sees the product, pays at an outlet and re-checks the
 * token. Run: mvn -B -q test -Dtest=PaymentsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsExample {
    private StoreServer server;
    private int printed;

    @Test
    public void run() throws Exception {
        String appUrl = RuntimeEnvironment.getApplication().getString(R.string.app_url);
        server = new StoreServer(Uri.parse(appUrl).getPort());
        // This product id is the one the intent below sends as ApplicationPurchaseID.
        server.addProduct("banglanews.full", "7", "Bangla News Full", "150");
        System.out.println("Store stand-in listening at " + appUrl);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class)
                    .putExtra("ApplicationPurchaseID", "banglanews.full");
            Activity screen = show(intent);

            screen.findViewById(R.id.sign_in_button).performClick();
            // The sign-in button starts Google sign-in for a result; that intent is kept so it can
            // be answered below.
            Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
            // The same start is also queued among plain started activities; taking it off here
            // keeps next() from returning the sign-in intent.
            shadowOf(screen).getNextStartedActivity();
            System.out.println("Google sign-in as reader@gmail.com");
            // A RESULT_OK carrying a new GoogleSignInAccount answers the sign-in as if the user
            // had picked a new account.
            shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ACCOUNT, new GoogleSignInAccount("10764", "reader@gmail.com", "A Reader")));

            screen = show(next(screen));   // AddAccountActivity again, with the stored account
            screen = show(next(screen));   // LoginActivity, logging in by itself
            final Activity purchase = show(next(screen));
            // The price is filled in after the screen is shown, so printing waits until the price
            // text is non-empty.
            MainLooper.idleUntil(() -> ((TextView) purchase.findViewById(R.id.AppPrice)).getText().length() > 0);
            printScreen(purchase);

            // Payment uses whichever option the spinner selects by default.
            System.out.println("Pay with: " + ((Spinner) purchase.findViewById(R.id.spinner)).getSelectedItem());
            purchase.findViewById(R.id.Buy).performClick();
            final Activity token = show(next(purchase));
            // The dialog the token screen shows while it checks. Waiting until it is no longer
            // showing lets the check's server exchange be printed.
            final Dialog checking = ShadowDialog.getLatestDialog();
            MainLooper.idleUntil(() -> !checking.isShowing());
            printServer();

            System.out.println("Pressed: " + ((TextView) token.findViewById(R.id.btnPaidToken)).getText());
            token.findViewById(R.id.btnPaidToken).performClick();
            // Waits until a toast has been shown after the press.
            MainLooper.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("Toast:" + ShadowToast.getTextOfLatestToast());
            printScreen(token);
        } finally {
            server.stop();
        }
    }

    private Intent next(Activity screen) {
        // Idles until the screen has started another activity, then removes that intent from the
        // queue and returns it.
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private Activity show(Intent intent) throws Exception {
        // The intent must be explicit, since its component names the class that is built. It is
        // passed along so its extras reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        printScreen(screen);
        return screen;
    }

    private void printScreen(Activity screen) {
        printServer();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.findViewById(android.R.id.content), texts);
        System.out.println(screen.getClass().getSimpleName() + ":" + texts);
    }

    /**
     * Depth-first walk. A TextView with text is appended and not descended into, and other
     * ViewGroups are searched child by child. Empty TextViews and other views add nothing, so a
     * layout with a "Price" label and an empty field yields " [Price]".
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void printServer() {
        // subList from printed lists only the exchanges recorded since the previous call.
        for (String exchange : server.exchanges().subList(printed, server.exchanges().size())) {
            System.out.println("  server: " + exchange);
        }
        printed = server.exchanges().size();
    }
}
