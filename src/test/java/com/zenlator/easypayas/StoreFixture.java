/*
 * Base for the purchase tests: before each test it starts a StoreServer on the port of the app_url
 * resource with one product, and after each test it stops the server. An anonymous subclass lets
 * orderStatuses override the payment status for a given order id and falls back to the server's
 * own answer. The helpers build Intents that carry the product id, launch activities through the
 * full Robolectric lifecycle, wait for the next activity a screen opens, call the store API
 * directly through HttpsClient, and list the API names the server has handled.
 */
package com.zenlator.easypayas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.zenlator.testing.MainLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.store.StoreServer;

/**
 * Runs the store stand-in where app_url points, with one product, around each test. Here alone
 * the payment network may report an order other than PENDING (orderStatuses).
 */
public abstract class StoreFixture {
    /**
     * The product id is sent as the ApplicationPurchaseID extra and is also the prefix of every
     * per-product preference key.
     */
    static final String PURCHASE_ID = "banglanews.full";

    Application app;
    StoreServer server;
    PreferencesHandler preferences;
    /**
     * A concurrent map, since the server reads it on its own thread while tests write to it; JUnit
     * makes a new fixture per test, so entries last for one test.
     */
    final Map<String, String> orderStatuses = new ConcurrentHashMap<String, String>();

    @Before
    public void startStore() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server listens on app_url's port, so the requests the app builds from app_url come
        // here.
        server = new StoreServer(Uri.parse(app.getString(R.string.app_url)).getPort()) {
            @Override
            protected String paymentStatus(String orderId) {
                // getOrDefault evaluates super.paymentStatus before looking in the map, so the
                // server's own lookup runs on every status request, even for overridden ids.
                return orderStatuses.getOrDefault(orderId, super.paymentStatus(orderId));
            }
        };
        // A price of 150 is what the purchase screen shows as Rs.150/-.
        server.addProduct(PURCHASE_ID, "7", "Bangla News Full", "150");
        preferences = new PreferencesHandler(app);
    }

    @After
    public void stopStore() {
        server.stop();
    }

    static Intent withPurchaseId(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ApplicationPurchaseID", PURCHASE_ID);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity opens, once its background work is done. */
    static Intent next(Activity activity) {
        // Peeking leaves the intent queued and the get below removes it, so a second call waits
        // for a further start.
        MainLooper.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    JSONObject post(String name, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // pairs alternates names and values; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        // The endpoint is app_url followed by APICall/ and the name, for example APICall/getToken,
        // and the reply body must parse as a JSON object.
        return new JSONObject(HttpsClient.postForm(params, app.getString(R.string.app_url) + "APICall/" + name));
    }

    /** An account, logged in: its token and user id stored as LoginActivity stores them. */
    String loggedIn(String email, String password, String contact) throws Exception {
        // The account must exist before getToken, whose details field holds the session token and
        // whose user_id field holds the id.
        post("CreateUser", "name", email, "email", email, "password", password, "contact", contact, "isGoogle", "0");
        JSONObject login = post("getToken", "username", email, "password", password);
        preferences.putValue("PDU", email);
        // Android's Base64 with DEFAULT flags ends the encoded text with a newline, which becomes
        // part of the stored PDP value.
        preferences.putValue("PDP", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        preferences.putValue("PDUT", login.getString("details"));
        preferences.putValue("UID", login.getString("user_id"));
        return login.getString("details");
    }

    List<String> calls() {
        List<String> names = new ArrayList<String>();
        for (String exchange : server.exchanges()) {
            // Each exchange starts with the API name and a space, for example CheckUserPurchases,
            // so the name is everything before the first space; an exchange with no space makes
            // substring throw.
            names.add(exchange.substring(0, exchange.indexOf(' ')));
        }
        return names;
    }
}
