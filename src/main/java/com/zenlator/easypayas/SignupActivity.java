/*
 * Collects the first sign-up step: an email address typed twice and a 10-digit contact number,
 * optionally prefilled from intent extras. validateForm runs every check and marks each failing
 * field; with zero errors AsyncCallWS posts the email and the contact, prefixed with "0", to the
 * CheckUserName service. On success it opens SignupSecondLevelActivity with username, contact and
 * purchase id and closes; otherwise the server's message is shown on the matching field.
 */
package com.zenlator.easypayas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);

        // Extras are optional; when present, both email fields get the Username value and the
        // contact field gets Contact.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String Username = bundle.getString("Username");
            String Contact = bundle.getString("Contact");
            System.out.println("yeah" + Username + " -- " + Contact);
            EditText email = (EditText) findViewById(R.id.Name);
            EditText rmail = (EditText) findViewById(R.id.Name2);
            email.setText(Username);
            rmail.setText(Username);

            EditText number = (EditText) findViewById(R.id.Contact);
            number.setText(Contact);
        }

        Button clickButton = (Button) findViewById(R.id.buttonNext);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                validateForm();
            }
        });


    }
    /**
     * Every check runs instead of stopping at the first failure, so several fields can show errors
     * at once and focus ends on the last failing field checked; the request starts only when
     * errors stays 0.
     */
    public void validateForm(){
        EditText email = (EditText) findViewById(R.id.Name);
        EditText rmail = (EditText) findViewById(R.id.Name2);
        EditText contact = (EditText) findViewById(R.id.Contact);
        int errors = 0;
        if (contact.getText().toString().equals("")) {
            contact.requestFocus();
            contact.setError("Please Enter a contact Number.");
            errors++;
        }
        if (email.getText().toString().equals("")) {
            email.requestFocus();
            email.setError("Please Enter a Email Address.");
            errors++;
        }
        if (rmail.getText().toString().equals("")) {
            rmail.requestFocus();
            rmail.setError("Please Renter Email Address.");
            errors++;
        }
        // A mismatch is reported on the first email field, even though the two fields are compared
        // as a pair.
        if (!rmail.getText().toString().equals(email.getText().toString())) {
            email.requestFocus();
            email.setError("Email Address does not match.");
            errors++;
        }
        if (!isValidContact(contact.getText().toString())) {
            contact.requestFocus();
            contact.setError("Invalid Contact Number. (Format 3XXXXXXXXX)");
            errors++;
        }
        if (!isValidEmail(rmail.getText().toString())) {
            rmail.requestFocus();
            rmail.setError("Invalid Email Address.");
            errors++;
        }
        if (!isValidEmail(email.getText().toString())) {
            email.requestFocus();
            email.setError("Invalid Email Address.");
            errors++;
        }
        if(errors == 0) {
            AsyncCallWS as = new AsyncCallWS();
            as.execute();
        }
    }
    public boolean isValidEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }
    /**
     * Accepts exactly 10 characters starting with '3': "3123456789" passes, while an 11-character
     * number with a leading 0 fails.
     */
    public boolean isValidContact(String contact)
    {
        if(contact.length() == 10 && contact.charAt(0) == '3')
            return true;
        return false;
    }
    /**
     * Runs on AsyncCallWS's worker thread; the leading "0" turns the validated 10-character
     * contact into an 11-character number for both the request and the next screen.
     */
    public void checkUsername() {
        EditText name = (EditText) findViewById(R.id.Name);
        EditText contact = (EditText) findViewById(R.id.Contact);

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("name",name.getText().toString()));
            params.add(new BasicNameValuePair("contact", "0"+contact.getText().toString()));

            String responseString = HttpsClient.postForm(params,getString(R.string.app_url)+"APICall/CheckUserName");

            try {
                JSONObject json = new JSONObject(responseString);
                String status = (String) json.opt("status");
                final String details = (String) json.opt("details");
                // A missing status makes equals throw, which lands in the outer catch and shows
                // the network error.
                if (status.equals("Success")) {
                    Intent tpin = new Intent(SignupActivity.this , SignupSecondLevelActivity.class);
                    tpin.putExtra("Username",name.getText().toString());
                    tpin.putExtra("Contact","0"+contact.getText().toString());
                    tpin.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
                    startActivity(tpin);
                    finish();
                }else{
                    // Field errors must be set on the UI thread; only these two exact server
                    // messages are mapped to a field, and any other details text shows nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(details.equals("Contact Already exists.")){
                                EditText contact = (EditText) findViewById(R.id.Contact);
                                contact.requestFocus();
                                contact.setError(details);
                            }
                            if(details.equals("Email Already exists.")){
                                EditText name = (EditText) findViewById(R.id.Name);
                                name.requestFocus();
                                name.setError(details);
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that is not valid JSON is reported the same way as a failed
                // connection.
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            HttpsClient.showNetworkError(this);
        }
    }
    /**
     * Shows a progress dialog while checkUsername runs; unlike the purchase screen's tasks, this
     * dialog is not set non-cancelable.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {

        ProgressDialog pd = new ProgressDialog(SignupActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            checkUsername();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try
            {
                // Guarded because the activity may already have finished after a successful check
                // opened the next screen.
                pd.dismiss();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
