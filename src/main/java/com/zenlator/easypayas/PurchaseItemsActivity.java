/*
 * Shows one product for purchase and starts a payment for it, with all state kept in
 * PreferencesHandler under keys prefixed by the purchase id. onCreate reads the token and purchase
 * id from the intent, sends the user to login when the stored PDUT value is empty, and jumps to
 * the OTC screen when a payment token and order id for this product are already stored. A
 * background purchase check runs next; if the product is already purchased it records a flag and
 * closes, otherwise it fetches product details into preferences and the two text views. The Buy
 * button then posts either an outlet (OTC) or a mobile-account payment to the same service
 * endpoint, reading the product id and price that the details fetch stored.
 */
package com.zenlator.easypayas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-failure listener only so it can pass itself to enableAutoManage;
 * reported failures are ignored.
 */
public class PurchaseItemsActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener{
    PreferencesHandler pref1;
    /**
     * token starts as the intent's Token extra and is replaced by the stored PDUT value when that
     * is non-empty; it is sent with every server request.
     */
    String frmPrefs , token, purchaseId , deviceId;
    GoogleApiClient mGoogleApiClient;
    TextView product_name , product_price;
    /**
     * Set by the mobile-account dialog just before AsyncCallMobileAcc starts, and read on that
     * task's worker thread.
     */
    String mobileAcc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase_items);
        product_name = (TextView)findViewById(R.id.AppName);
        product_price = (TextView)findViewById(R.id.AppPrice);
        // Assumes the launching intent carries extras; getExtras() returns null otherwise and
        // these calls would throw.
        token =  getIntent().getExtras().getString("Token");
        purchaseId = getIntent().getExtras().getString("ApplicationPurchaseID");

        // The device's ANDROID_ID is sent with the purchase check and also salts the hashed
        // purchase flag key.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        pref1 = new PreferencesHandler(this);
        frmPrefs = pref1.getValue("PDUT");
        // An empty PDUT value means no stored login, so the login screen is opened with the
        // purchase id so it can resume this purchase.
        if(frmPrefs.equals("")){
            Intent login = new Intent(PurchaseItemsActivity.this , LoginActivity.class);
            login.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
            startActivity(login);
            finish();
        }else
            token = frmPrefs;
        // A non-empty stored payment token and order id for this product mean an OTC request
        // already succeeded, so the user goes straight to the OTC screen with the same token.
        if(!pref1.getValue(purchaseId+"_PDTK").equals("") && !pref1.getValue(purchaseId+"_PDOI").equals("") ){
            Intent otc = new Intent(PurchaseItemsActivity.this , EasyPaisaOTCActivity.class);
            otc.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
            otc.putExtra("Token", token);
            startActivity(otc);
            finish();
        }


        Button btnBuy =(Button)findViewById(R.id.Buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Spinner spn = (Spinner)findViewById(R.id.spinner);
                String method = spn.getSelectedItem().toString();
                // The exact spinner label selects the outlet payment; any other selection opens
                // the mobile-account dialog.
                if(method.equals("Easy Paisa Outlet")){
                    startOtcPayment();
                }else{
                    showMobileAccountDialog();
                }
            }
        });

        Button btnAcc =(Button)findViewById(R.id.ChangeAccount);
        btnAcc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                signOut();
            }
        });


        // The purchase check runs first; its onPostExecute either closes the screen or starts the
        // product details fetch.
        AsyncPurchaseCheck as = new AsyncPurchaseCheck();
        as.execute();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // failures to onConnectionFailed; signOut needs this client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }
    /**
     * Clears the three stored login values, including PDUT so the next onCreate sends the user to
     * login, signs out of Google, then opens AddAccountActivity with the purchase id.
     */
    public void signOut() {
        pref1.putValue("PDU", "");
        pref1.putValue("PDP", "");
        pref1.putValue("PDUT", "");
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        Intent login = new Intent(PurchaseItemsActivity.this , AddAccountActivity.class);
        login.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
        startActivity(login);
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The payment request is a blocking network call, so it runs in an AsyncTask instead of on the
     * UI thread.
     */
    public void startOtcPayment(){
        AsyncCallOTC as = new AsyncCallOTC();
        as.execute();
    }
    /**
     * Called from the UI thread after a successful OTC request; finish() closes this screen so
     * Back does not return to it.
     */
    public void openOtcActivity(){
        Intent otc = new Intent(PurchaseItemsActivity.this , EasyPaisaOTCActivity.class);
        otc.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
        otc.putExtra("Token",token);
        startActivity(otc);
        finish();
    }
    public void showMobileAccountDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Easy Paisa");
        alert.setMessage("Telenor Mobile Account Number");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable mobileno = input.getText();
                // Only inputs of 11 to 14 characters start a request: an 11-digit number passes, a
                // 10-digit one closes the dialog with no request and no error shown.
                if(mobileno.toString().length() > 10 && mobileno.toString().length() < 15) {
                    mobileAcc = mobileno.toString();
                    AsyncCallMobileAcc as = new AsyncCallMobileAcc();
                    as.execute();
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
     * Runs on AsyncCallOTC's worker thread; it posts an OTC payment and, on a parseable response,
     * stores the result and opens the OTC screen.
     */
    public void requestOtcPayment(){
        try {
            // Reuse a stored order id for this product, else build one from the user id
            String orderId = purchaseId+"-"+pref1.getValue("UID");
            if(pref1.getValue(purchaseId+"_PDOI") != "")
                orderId = pref1.getValue(purchaseId+"_PDOI");

            List<NameValuePair> params = new ArrayList<NameValuePair>(5);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("PaymentType", "OTC"));
            params.add(new BasicNameValuePair("orderId", orderId));
            params.add(new BasicNameValuePair("mobileAccountNo", ""));
            // Product id and price come from the values fetchProductDetails stored under this
            // purchase id.
            params.add(new BasicNameValuePair("PurchaseID", pref1.getValue(purchaseId+"_product_id")));
            params.add(new BasicNameValuePair("PaymentAmount", pref1.getValue(purchaseId+"_product_price")));

            String responseString = HttpsClient.postForm(params,getString(R.string.app_url)+"APICall/EasyPaisaService");

            try {
                JSONObject json = new JSONObject(responseString);
                String responseCode = (String)json.opt("responseCode");
                String orderId2 = (String)json.opt("orderId");
                String PaymentToken = (String)json.opt("paymentToken");
                String storeId = (String)json.opt("storeId");
                String TDate = (String)json.opt("transactionDateTime");
                String EDATE = (String)json.opt("paymentTokenExiryDateTime");
                String EDATE2 = (String)json.opt("paymentTokenExiryDateTimeEditted");
                // Storing a non-empty _PDTK and _PDOI here makes the next onCreate skip straight
                // to the OTC screen.
                pref1.putValue(purchaseId+"_PDTK", PaymentToken);
                pref1.putValue(purchaseId+"_PDOI", orderId2);
                pref1.putValue(purchaseId+"_PDRC", responseCode);
                pref1.putValue(purchaseId+"_PDSI", storeId);
                pref1.putValue(purchaseId+"_PDTD", TDate);
                pref1.putValue(purchaseId+"_PDED", EDATE);
                pref1.putValue(purchaseId+"_PDEDE", EDATE2);

                final String ret = "responseCode: "+responseCode +" Order ID : "+orderId2;
                // Activity navigation must happen on the UI thread, and this method runs in
                // doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openOtcActivity();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }
    }
    /**
     * Runs on AsyncCallMobileAcc's worker thread; unlike the OTC request, the order id is always
     * built fresh from purchaseId and UID, no PurchaseID is sent, and response fields are not
     * stored.
     */
    public void requestMobileAccountPayment(){
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(5);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("PaymentType", "MA"));
            params.add(new BasicNameValuePair("orderId", purchaseId+"-"+pref1.getValue("UID")));
            params.add(new BasicNameValuePair("mobileAccountNo", mobileAcc));
            params.add(new BasicNameValuePair("PaymentAmount",  pref1.getValue(purchaseId+"_product_price")));

            String responseString = HttpsClient.postForm(params,getString(R.string.app_url)+"APICall/EasyPaisaService");

            try {
                JSONObject json = new JSONObject(responseString);
                String responseCode = (String)json.opt("responseCode");
                String orderId2 = (String)json.opt("orderId");
                String ret = "responseCode: "+responseCode +" Order ID : "+orderId2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }
    }
    /**
     * Runs on AsyncCallProductDetails' worker thread; caches the five product fields under
     * purchaseId-prefixed keys and then shows name and price.
     */
    public void fetchProductDetails() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("pidf", purchaseId));

            String responseString = HttpsClient.postForm(params, getString(R.string.app_url) + "APICall/getProductDetailsWithIdentifier");

            try {
                JSONObject json = new JSONObject(responseString);
                String pName = (String) json.opt("product_name");
                String pId = (String) json.opt("id");
                String pPrice = (String) json.opt("product_price");
                String pImg = (String) json.opt("product_image");
                String pDescr = (String) json.opt("product_description");
                pref1.putValue(purchaseId + "_product_name", pName);
                pref1.putValue(purchaseId + "_product_id", pId);
                pref1.putValue(purchaseId + "_product_price", pPrice);
                // The server returns an image path, so it is prefixed with app_url to form a full
                // address.
                pref1.putValue(purchaseId + "_product_image", getString(R.string.app_url) + pImg);
                pref1.putValue(purchaseId + "_product_description", pDescr);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        product_name.setText(pref1.getValue(purchaseId+"_product_name"));
                        // Price is wrapped as currency text: a stored price of 150 displays as
                        // Rs.150/-.
                        product_price.setText("Rs."+pref1.getValue(purchaseId+"_product_price")+"/-");
                        String url = pref1.getValue(purchaseId+"_product_image");
                        // Spaces are percent-encoded, so an image path "a b.png" becomes
                        // "a%20b.png".
                        url = url.replace(" ","%20");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

        }
    }
    /**
     * Returns true only when the server's details field is exactly "Purchased."; then it sets a
     * per-device hashed flag and EP_PB to 1. Any network, parse or cast failure returns false.
     */
    public boolean checkPurchase() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("identifier", purchaseId));
            params.add(new BasicNameValuePair("deviceId", deviceId));

            String responseString = HttpsClient.postForm(params,getString(R.string.app_url)+"APICall/CheckUserPurchases");

            try {
                JSONObject json = new JSONObject(responseString);
                // opt returns null for a missing key, so status.equals then throws and the outer
                // catch returns false.
                String status = (String) json.opt("details");
                if (status.equals("Purchased.")) {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String code = purchaseId+"" + "-" + android_id;
                    pref1.putValue(buildHashedKey(purchaseId+"_PB"), "1");
                    pref1.putValue("EP_PB", "1");
                    return true;
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Makes a per-device preference key: the MD5 hex of ANDROID_ID, "-" and the given key, so the
     * same key differs on each device.
     */
    public String buildHashedKey(String hashedKey){
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String code = android_id+"-"+hashedKey;
        String md5String = md5(code);
        return md5String;
    }
    /**
     * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes, or an
     * empty string if MD5 is unavailable.
     */
    public String md5(String s) {
        String md5str = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0 to 255: byte -1 becomes "ff", and
                // byte 10 becomes "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5str = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5str;
    }
    /**
     * Shows a non-cancelable progress dialog while fetchProductDetails runs in the background.
     */
    private class AsyncCallProductDetails extends AsyncTask<String, Void, Void> {

        /**
         * Each task instance owns its dialog; an AsyncTask can execute once, so every request
         * builds a new task.
         */
        ProgressDialog pd = new ProgressDialog(PurchaseItemsActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            fetchProductDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissal is guarded because the activity may already be finishing when the task
            // ends.
            try
            {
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
    /**
     * Shows a non-cancelable progress dialog while requestOtcPayment runs; the OTC screen is
     * opened from inside that method.
     */
    private class AsyncCallOTC extends AsyncTask<String, Void, Void> {

        ProgressDialog pd = new ProgressDialog(PurchaseItemsActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            requestOtcPayment();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try
            {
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
    /**
     * Shows a non-cancelable progress dialog while requestMobileAccountPayment runs.
     */
    private class AsyncCallMobileAcc extends AsyncTask<String, Void, Void> {

        ProgressDialog pd = new ProgressDialog(PurchaseItemsActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            requestMobileAccountPayment();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try
            {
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
    /**
     * Runs checkPurchase in the background and decides in onPostExecute whether to close the
     * screen or load product details.
     */
    private class AsyncPurchaseCheck extends AsyncTask<String, Void, Void> {

        ProgressDialog pd = new ProgressDialog(PurchaseItemsActivity.this);
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        Boolean wasPurchased = false;

        @Override
        protected void onPreExecute() {
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            wasPurchased = checkPurchase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try
            {
                pd.dismiss();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Not purchased, or the check failed, so product details are loaded next; a confirmed
            // purchase closes this screen.
            if(!wasPurchased){
                AsyncCallProductDetails as = new AsyncCallProductDetails();
                as.execute();
            }else{
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
