/*
 * Checks only that a password was entered, then in an AsyncTask posts name, email, password,
 * contact and isGoogle=0 to APICall/CreateUser under app_url. On status Success it stores the
 * username and a Base64 form of the password in preferences, then starts LoginActivity with the
 * ApplicationPurchaseID passed on. On any other status, the server's details become the password
 * field's error. createAccount runs on the task's worker thread, so its one UI change is posted
 * back with runOnUiThread.
 */
package com.zenlator.easypayas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Second sign-up step: takes the password for the email and contact checked by SignupActivity,
 * creates the account and goes on to log in with it.
 */
public class SignupSecondLevelActivity extends Activity {
    /**
     * Created in onCreate; createAccount writes the credentials into it after a successful
     * sign-up.
     */
    PreferencesHandler preferences;
    /**
     * Read from the Username and Contact extras; username is sent both as email and, URL-encoded,
     * as name.
     */
    String username, contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_second_level);
        preferences = new PreferencesHandler(this);

        // The starting intent must carry extras, as getExtras() is used without a null check.
        Bundle bundle = getIntent().getExtras();
        username = bundle.getString("Username");
        contact = bundle.getString("Contact");

        Button clickButton = (Button) findViewById(R.id.buttonNext);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                validateForm();
            }
        });
    }

    public void validateForm() {
        EditText password = (EditText) findViewById(R.id.Password);
        // Only an empty field is refused; a password of spaces passes.
        if (password.getText().toString().equals("")) {
            password.requestFocus();
            password.setError("Please Enter a Password.");
        } else {
            // A new task is created on each press, since an AsyncTask instance can be executed
            // only once.
            AsyncCallWS as = new AsyncCallWS();
            as.execute();
        }
    }

    public void createAccount() {
        EditText editTextPassword = (EditText) findViewById(R.id.Password);
        final String password = editTextPassword.getText().toString();

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(5);
            params.add(new BasicNameValuePair("name", URLEncoder.encode(username, "UTF-8")));
            params.add(new BasicNameValuePair("email", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("contact", contact));
            params.add(new BasicNameValuePair("isGoogle", "0"));

            String responseString = HttpsClient.postForm(params, getString(R.string.app_url) + "APICall/CreateUser");

            try {
                JSONObject json = new JSONObject(responseString);
                String status = (String) json.opt("status");
                final String details = (String) json.opt("details");
                // Success is matched exactly and case-sensitively; any other status takes the
                // error branch.
                if (status.equals("Success")) {
                    preferences.putValue("PDU", username);
                    // Base64 of the password's bytes in the default charset; the DEFAULT flag adds
                    // a trailing newline to the stored value.
                    preferences.putValue("PDP", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));

                    Intent login = new Intent(SignupSecondLevelActivity.this, LoginActivity.class);
                    login.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
                    startActivity(login);
                    // finish removes this screen, so Back from the login screen does not return to
                    // it.
                    finish();
                } else {
                    // Posted to the UI thread because this code runs inside doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditText password = (EditText) findViewById(R.id.Password);
                            password.requestFocus();
                            password.setError(details);
                        }
                    });
                }
            } catch (JSONException e) {
                // A reply that is not JSON is reported as a network error.
                e.printStackTrace();
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            // Any other failure, from encoding to the post itself, ends the same way.
            HttpsClient.showNetworkError(this);
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        /**
         * Built along with the task, on the thread that calls execute, and shown in onPreExecute
         * for the length of createAccount.
         */
        ProgressDialog pd = new ProgressDialog(SignupSecondLevelActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            createAccount();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
