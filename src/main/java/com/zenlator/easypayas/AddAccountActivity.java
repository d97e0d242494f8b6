/*
 * Signs the user in with Google, then uses the account's email and id as credentials against the
 * app's server. It first asks the server for a token. If that fails, it checks whether the email
 * and contact are free, and then creates an account, asks for a mobile number, or updates the
 * password of the existing account. Each server call runs in its own AsyncTask's doInBackground,
 * and each step starts the next one on the main thread through runOnUiThread; the fields username,
 * password and contact carry the credentials between steps. Successful steps store values under
 * PDU, PDP, PDUT and UID, which onCreate and navigateToNextScreen read to skip ahead, and every
 * screen opened forwards the launching intent's ApplicationPurchaseID extra.
 */
package com.zenlator.easypayas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener{

    PreferencesHandler preferences;
    GoogleApiClient apiClient;

    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result. Results
     * with any other code are ignored there.
     */
    int signInRequestCode = 111;
    /**
     * Shown by startSignIn. It is dismissed when sign-in ends, whether sign-in succeeds, fails, or
     * the client connection fails.
     */
    ProgressDialog progressDialog;
    String logTag = "GoogleSignInTest";
    /**
     * Credentials passed between the steps. username holds the Google email and password holds the
     * Google account id. contact holds the number typed in showMobileNumberDialog and stays empty
     * until that dialog is used.
     */
    String username="", password="", contact = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_google_play);
        preferences = new PreferencesHandler(this);
        progressDialog = new ProgressDialog(this);

        // Credentials saved by an earlier run skip the sign-in screen. The setup below still runs,
        // because finish() inside navigateToNextScreen only schedules the end of the activity.
        if (!preferences.getValue("PDU").equals("") && !preferences.getValue("PDP").equals("")){
            navigateToNextScreen();
        }

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        ((Button) findViewById( R.id.buttonExistingAccount )).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToNextScreen();
            }
        });

        // Configure Google sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with the sign-in options in gso.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Opens Google's sign-in screen, whose result comes back through onActivityResult. The user
     * cannot cancel the progress dialog, so handleSignInResult or onConnectionFailed has to
     * dismiss it.
     */
    public void startSignIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, signInRequestCode);

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    /**
     * Picks the next screen from the stored token. If PDUT is empty it opens LoginActivity;
     * otherwise it opens PurchaseItemsActivity with the token in the Token extra. Both branches
     * read ApplicationPurchaseID from the launching intent's extras, so this activity must be
     * started with extras. Both branches also finish this activity, so going back does not return
     * here.
     */
    public void navigateToNextScreen(){
        String authToken = preferences.getValue("PDUT");
        if (authToken.equals("")){
            Intent intent = new Intent(AddAccountActivity.this, LoginActivity.class);
            Bundle extras = getIntent().getExtras();
            String appPurchaseID = extras.getString("ApplicationPurchaseID");
            intent.putExtra("ApplicationPurchaseID", appPurchaseID );
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(AddAccountActivity.this, PurchaseItemsActivity.class);
            Bundle extras = getIntent().getExtras();
            String appPurchaseID = extras.getString("ApplicationPurchaseID");
            intent.putExtra("ApplicationPurchaseID", appPurchaseID );
            intent.putExtra("Token", authToken);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                startSignIn();
                break;
        }
    }

    /**
     * Reached through enableAutoManage when the Google client cannot connect. It only dismisses
     * the loading dialog and logs any exception that dismiss throws.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the sign-in intent started in startSignIn()
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * On success, the Google email becomes username and the account id becomes password, and the
     * server check begins. On failure, the dialog is only dismissed and the user stays on this
     * screen.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(logTag, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.w(logTag, "Logged In:"+acct.getGivenName());
            Log.w(logTag, "Logged In:"+acct.getEmail());
            Log.w(logTag, "Logged In:"+acct.getDisplayName());

            username = acct.getEmail();
            password = acct.getId();

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startLoginCheck();

        } else {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts the server chain. requestToken runs on a background thread inside AsyncCallUserName,
     * which shows its own loading dialog.
     */
    public void startLoginCheck(){
        Log.w(logTag, "Start Login Check ...");
        AsyncCallUserName asyncCallUserName = new AsyncCallUserName();
        asyncCallUserName.execute();
    }
    /**
     * Runs inside doInBackground. A Success status means the server already knows these
     * credentials. In that case the credentials, the token carried in details and the user_id are
     * stored, and PurchaseItemsActivity opens. Any other status moves on to
     * checkUserNameAvailability.
     */
    public void requestToken(){
        String username = this.username;
        String password = this.password;
        try {

            String response="";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            response = HttpsClient.postForm(nameValuePairs, getString(R.string.app_url)+"APICall/getToken");


            try {
                JSONObject json = new JSONObject(response);
                // opt returns null for a missing key. A reply without status therefore makes
                // status.equals throw, and the outer catch turns that into the network error.
                String status = (String) json.opt("status");
                final String details = (String) json.opt("details");
                String user_id = (String) json.opt("user_id");
                if (status.equals("Success")){
                    Intent intent = new Intent(AddAccountActivity.this, PurchaseItemsActivity.class);
                    Bundle extras = getIntent().getExtras();
                    String appPurchaseID = extras.getString("ApplicationPurchaseID");
                    intent.putExtra("ApplicationPurchaseID", appPurchaseID );
                    intent.putExtra("Token", details);
                    preferences.putValue("PDU", username);
                    // Only the password is stored Base64-encoded. The username, token and user id
                    // are stored as received.
                    preferences.putValue("PDP", encodeBase64(password));
                    preferences.putValue("PDUT", details);
                    preferences.putValue("UID", user_id);

                    startActivity(intent);
                    finish();

                    // The toast is posted to the main thread because this method runs in
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddAccountActivity.this, "User Successfully Logged In.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    // AsyncTask.execute has to be called from the main thread, so the next task is
                    // started through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AsyncCallZenlatorUserCheck asyncUserCheck = new AsyncCallZenlatorUserCheck();
                            asyncUserCheck.execute();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            HttpsClient.showNetworkError(this);
        }
    }
    /**
     * Asks for a mobile number. A valid number is stored in contact and the availability check
     * runs again through AsyncCallContact. An invalid number reopens the dialog, and Cancel ends
     * the chain without sending anything.
     */
    public void showMobileNumberDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter Mobile Number To Create Account");
        alert.setMessage("Enter Mobile Number (3XXXXXXXXX)");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                if (isValidMobileNumber(value.toString())){
                    contact = value.toString();
                    AsyncCallContact asyncCallContact = new AsyncCallContact();
                    asyncCallContact.execute();
                }else{
                    showMobileNumberDialog();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Runs in doInBackground from AsyncCallZenlatorUserCheck or AsyncCallContact. It sends the
     * email as name and the contact with a leading 0. Before any number is entered, contact is
     * empty and is sent as 0; after entering 3123456789, it is sent as 03123456789.
     */
    public void checkUserNameAvailability(){
        try {

            String response="";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", this.username));
            nameValuePairs.add(new BasicNameValuePair("contact", "0"+this.contact));
            response = HttpsClient.postForm(nameValuePairs, getString(R.string.app_url)+"APICall/CheckUserName");


            try {
                JSONObject json = new JSONObject(response);
                String status = (String) json.opt("status");
                final String details = (String) json.opt("details");
                // Success means neither the email nor the contact is taken, so the account is
                // created.
                if (status.equals("Success")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AsyncCallSignUp asyncCallSignUp = new AsyncCallSignUp();
                            asyncCallSignUp.execute();
                        }
                    });
                    Log.w(logTag, "User Can SignUp");

                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only these two details texts lead anywhere. A taken contact asks for
                            // another number, and a taken email switches to updatePassword for the
                            // existing account. Any other text leaves the user on this screen with
                            // nothing shown.
                            if (details.equals("Contact Already exists.")){
                                showMobileNumberDialog();
                            }
                            if (details.equals("Email Already exists.")){
                                Toast.makeText(AddAccountActivity.this, "Email Address Already Registered to Acme ID Upgrading to Google Sign In.", Toast.LENGTH_SHORT).show();
                                AsyncCallUpdateUser asyncCallUpdateUser = new AsyncCallUpdateUser();
                                asyncCallUpdateUser.execute();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            HttpsClient.showNetworkError(this);
        }
    }

    /**
     * Creates the server account from the Google credentials. name carries the URL-encoded email
     * while email carries it unencoded, and contact is sent without the leading 0 that
     * checkUserNameAvailability adds.
     */
    public void createAccount(){

        try {

            String response="";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("name", URLEncoder.encode(username, "UTF-8")));
            nameValuePairs.add(new BasicNameValuePair("email", this.username));
            nameValuePairs.add(new BasicNameValuePair("password", this.password));
            nameValuePairs.add(new BasicNameValuePair("contact", this.contact));
            nameValuePairs.add(new BasicNameValuePair("isGoogle", "1" ));
            response = HttpsClient.postForm(nameValuePairs, getString(R.string.app_url)+"APICall/CreateUser");


            try {
                JSONObject json = new JSONObject(response);
                String status = (String) json.opt("status");
                if (status.equals("Success")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Stored on the main thread through runOnUiThread, while the restart
                            // below is issued from the background thread.
                            preferences.putValue("PDU", username);
                            preferences.putValue("PDP", encodeBase64(password));
                        }
                    });

                    // Restarts this activity on a cleared stack and forwards the purchase id. When
                    // PDU and PDP are set, the new instance's onCreate goes on through
                    // navigateToNextScreen. That opens LoginActivity unless a token was stored
                    // earlier.
                    Intent intent = new Intent(AddAccountActivity.this, AddAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extras = getIntent().getExtras();
                    String appPurchaseID = extras.getString("ApplicationPurchaseID");
                    intent.putExtra("ApplicationPurchaseID", appPurchaseID );
                    startActivity(intent);
                    finish();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            HttpsClient.showNetworkError(this);
        }
    }
    /**
     * Sends the same fields as createAccount, but to UpdateUserPassword, for an email that is
     * already registered. Here email carries the URL-encoded address and name the unencoded one.
     * On Success it stores the credentials and restarts the activity the same way createAccount
     * does.
     */
    public void updatePassword(){

        try {

            String response="";
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", URLEncoder.encode(username, "UTF-8")));
            nameValuePairs.add(new BasicNameValuePair("name", this.username));
            nameValuePairs.add(new BasicNameValuePair("password", this.password));
            nameValuePairs.add(new BasicNameValuePair("contact", this.contact));
            nameValuePairs.add(new BasicNameValuePair("isGoogle", "1" ));
            response = HttpsClient.postForm(nameValuePairs, getString(R.string.app_url)+"APICall/UpdateUserPassword");


            try {
                JSONObject json = new JSONObject(response);
                String status = (String) json.opt("status");
                if (status.equals("Success")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            preferences.putValue("PDU", username);
                            preferences.putValue("PDP", encodeBase64(password));
                        }
                    });

                    Intent intent = new Intent(AddAccountActivity.this, AddAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle extras = getIntent().getExtras();
                    String appPurchaseID = extras.getString("ApplicationPurchaseID");
                    intent.putExtra("ApplicationPurchaseID", appPurchaseID );
                    startActivity(intent);
                    finish();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                HttpsClient.showNetworkError(this);
            }

        } catch (Exception e) {
            HttpsClient.showNetworkError(this);
        }
    }
    /**
     * Each of the five tasks below does three things. It shows its own non-cancellable dialog in
     * onPreExecute and runs one server method in doInBackground. It then dismisses the dialog in
     * onPostExecute after that method returns, even when the method has already started the next
     * task or finished the activity.
     */
    private class AsyncCallUserName extends AsyncTask<String, Void, Void> {

        /**
         * This task's own dialog, separate from the activity's progressDialog field of the same
         * name.
         */
        ProgressDialog progressDialog = new ProgressDialog(AddAccountActivity.this);
        protected void onPreExecute() {
            Log.i("PDMS", "onPreExecute");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        protected Void doInBackground(String... params) {
            Log.i("PDMS", "doInBackground");
            requestToken();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("PDMS", "onPostExecute");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("PDMS", "onProgressUpdate");
        }
    }
    /**
     * Runs checkUserNameAvailability after requestToken did not get a Success status.
     */
    private class AsyncCallZenlatorUserCheck extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(AddAccountActivity.this);
        protected void onPreExecute() {
            Log.i("PDMS", "onPreExecute");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        protected Void doInBackground(String... params) {
            Log.i("PDMS", "doInBackground");
            checkUserNameAvailability();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("PDMS", "onPostExecute");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("PDMS", "onProgressUpdate");
        }
    }
    /**
     * Does the same work as AsyncCallZenlatorUserCheck, but is started from showMobileNumberDialog
     * once contact has been set.
     */
    private class AsyncCallContact extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(AddAccountActivity.this);
        protected void onPreExecute() {
            Log.i("PDMS", "onPreExecute");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        protected Void doInBackground(String... params) {
            Log.i("PDMS", "doInBackground");
            checkUserNameAvailability();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("PDMS", "onPostExecute");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("PDMS", "onProgressUpdate");
        }
    }
    /**
     * Runs createAccount after the availability check returned Success.
     */
    private class AsyncCallSignUp extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(AddAccountActivity.this);
        protected void onPreExecute() {
            Log.i("PDMS", "onPreExecute");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        protected Void doInBackground(String... params) {
            Log.i("PDMS", "doInBackground");
            createAccount();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("PDMS", "onPostExecute");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("PDMS", "onProgressUpdate");
        }
    }
    /**
     * Runs updatePassword when the server reports that the email is already registered.
     */
    private class AsyncCallUpdateUser extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(AddAccountActivity.this);
        protected void onPreExecute() {
            Log.i("PDMS", "onPreExecute");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        protected Void doInBackground(String... params) {
            Log.i("PDMS", "doInBackground");
            updatePassword();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i("PDMS", "onPostExecute");
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("PDMS", "onProgressUpdate");
        }
    }

    /**
     * Encodes the string's bytes in the platform's default charset. Base64.DEFAULT wraps long
     * output and ends it with a newline, so "abc" becomes YWJj followed by a line break; that
     * exact value is what gets stored under PDP.
     */
    public String encodeBase64(String targetString){
        byte[] data = targetString.getBytes();
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return  base64;
    }

    /**
     * Accepts exactly ten characters starting with '3': 3123456789 passes, while 03123456789
     * (eleven characters) and 4123456789 fail. Characters after the first are not checked, though
     * the input field is set to the number input type.
     */
    public boolean isValidMobileNumber(String mobileNumber){
        if (mobileNumber.length() == 10 && mobileNumber.charAt(0) == '3'){
            return true;
        }
        return false;
    }
}
