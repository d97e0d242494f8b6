/*
 * Shows a pending over-the-counter payment token for one purchase and checks its status with the
 * server. onCreate fills the screen from preferences keyed by the purchase id, then runs
 * AsyncCallPurchaseCheck, which calls checkTransaction on a background thread. The paid-token
 * button reruns that check with silentCheck false, so that statuses other than PAID also take
 * effect. A PAID answer marks the purchase in preferences and starts AsyncPurchaseTransection,
 * which posts the sale through saveTransaction and then closes the screen. The cancel button, and
 * a non-silent CANCELLED, REVERSED or EXPIRED answer, call logout, which clears the purchase keys
 * and returns to LoginActivity.
 */
package com.zenlator.easypayas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class EasyPaisaOTCActivity extends Activity {
	PreferencesHandler preferences;
	String token, applicationPurchaseId;
	/**
	 * When true, checkTransaction acts only on a PAID answer and shows no toast. recheckPayment
	 * sets it false for one run, and AsyncCallPurchaseCheck.onPostExecute sets it back to true.
	 */
	boolean silentCheck = true;

	/**
	 * Shared with parseDate, which replaces it while trying each pattern. A later call therefore
	 * first tries whichever pattern was set last.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    // Tries several timestamp formats in turn; the last one's failure is thrown.
    private Date parseDate(String date) throws ParseException {
		try { return dateFormat.parse(date); }
        catch (Exception e) {}
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		try { return dateFormat.parse(date); }
		catch (Exception e) {}
        // The quoted 'Z' matches a literal trailing Z as text, so the time is read in the device's
        // default zone. The unquoted Z above expects a numeric offset, e.g. ".000+0500".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		try { return dateFormat.parse(date); }
		catch (Exception e) {}

		// These two patterns repeat the pair above with a space instead of 'T' between the date
		// and the time.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		try { return dateFormat.parse(date); }
        catch (Exception e) {}

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'");
		// This last attempt is not caught, so its ParseException reaches the caller.
		return dateFormat.parse(date);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_easy_paisa_otc);
		
		preferences = new PreferencesHandler(this);
		// Both Token and ApplicationPurchaseID are read from the launch extras; a launch without
		// extras throws here.
		token = getIntent().getExtras().getString("Token");
		applicationPurchaseId = getIntent().getExtras().getString("ApplicationPurchaseID");

		String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); 
		
		// The saved-token view is filled only when both _PDTK and _PDEDE are non-empty. Otherwise
		// the views keep their layout text and only the background check runs.
		if(!preferences.getValue(applicationPurchaseId + "_PDTK").equals("") && !preferences.getValue(applicationPurchaseId + "_PDEDE").equals("")) {
        	// _PDED holds the raw expiry string from the server, which parseDate reads; _PDEDE
        	// holds the form shown on screen.
        	String expiryDate = preferences.getValue(applicationPurchaseId + "_PDED");

        	try {
            Date startDate= parseDate(expiryDate);
            Date endDate= new Date();
            // endDate is the current time. Once it is past the stored expiry, logout clears the
            // keys and opens LoginActivity. A parse failure only prints the trace.
            if(endDate.after(startDate)) {	            	
            	logout();
            }        		
        	} catch(Exception exception) { exception.printStackTrace(); }

			String expiryDateValue = preferences.getValue(applicationPurchaseId + "_PDEDE");
       	 
			String[] expiryDateParts = preferences.getValue(applicationPurchaseId + "_PDEDE").split(" ");
			// With four or more space-separated parts, a comma is added after the first and the
			// first four are rejoined, e.g. "A B C D E" becomes "A, B C D". A value written by
			// checkTransaction has the form weekday,dd MMM yyyy, which splits into three parts, so
			// it is shown unchanged.
			String expiryDateString = ((expiryDateParts.length >= 4) ? (expiryDateParts[0] + ", " + expiryDateParts[1] + " " + expiryDateParts[2] + " " + expiryDateParts[3]) : expiryDateValue);

        	TextView tokenNumberTextView = (TextView)findViewById(R.id.tokenNumber);
        	TextView expiryDateDetailsTextView = (TextView)findViewById(R.id.expiryDateDetails);
        	TextView orderIdTextView = (TextView)findViewById(R.id.orderIdDetails);

        	String expiryDateLabel = getString(R.string.ExpiryDate);
	        tokenNumberTextView.setText(preferences.getValue(applicationPurchaseId + "_PDTK"));
	        expiryDateDetailsTextView.setText(expiryDateLabel + " " +  expiryDateString + ".");
	        // This view shows the stored product price, e.g. a price of 500 gives "Rs.500/-".
	        orderIdTextView.setText("Rs." + preferences.getValue(applicationPurchaseId + "_product_price") + "/-");
        }
		
		Button btnPaidToken = (Button) findViewById(R.id.btnPaidToken);
		btnPaidToken.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recheckPayment();
			}
		});
		
		Button btnCancelToken = (Button) findViewById(R.id.btnCancelToken);
		btnCancelToken.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		// The first check runs with silentCheck true, so it only stores the order id and reacts
		// only if the payment is already PAID.
		AsyncCallPurchaseCheck purchaseCheckTask = new AsyncCallPurchaseCheck();
		purchaseCheckTask.execute();
	}
	
	/**
	 * Clears the seven _PD keys for this purchase and leaves _product_id and _product_price alone.
	 * It then opens LoginActivity with the same purchase id and finishes this activity.
	 */
	public void logout(){
			preferences.putValue(applicationPurchaseId + "_PDTK", "");
			preferences.putValue(applicationPurchaseId + "_PDOI", "");
			preferences.putValue(applicationPurchaseId + "_PDRC", "");
			preferences.putValue(applicationPurchaseId + "_PDSI", "");
			preferences.putValue(applicationPurchaseId + "_PDTD", "");
			preferences.putValue(applicationPurchaseId + "_PDED", "");
			preferences.putValue(applicationPurchaseId + "_PDEDE", "");
			
		Intent myIntent = new Intent(EasyPaisaOTCActivity.this, LoginActivity.class);
		myIntent.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
		EasyPaisaOTCActivity.this.startActivity(myIntent);
		finish();
	}
	
	public void recheckPayment() {
		// Set before execute so that the background run sees it; onPostExecute resets it
		// afterwards.
		silentCheck = false;
		AsyncCallPurchaseCheck purchaseCheckTask = new AsyncCallPurchaseCheck();
		purchaseCheckTask.execute();
	}
	
	public void checkTransaction() {
		// The order id sent is the one saved in _PDOI. Each parsed reply overwrites it with its
		// orderId before the status is checked.
		String orderID = preferences.getValue(applicationPurchaseId + "_PDOI");

		String url = getString(R.string.app_url) + "APICall/EasyPaisaCheckTransection";

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			
			params.add(new BasicNameValuePair("OrderID", orderID));
			
			// postForm returns an empty string on a non-200 reply or an I/O error. new JSONObject
			// then throws a JSONException, which is only printed, so nothing changes.
			String response = HttpsClient.postForm(params, url); 
			try {
				JSONObject jsonResponse = new JSONObject(response);
				final String status = (String) jsonResponse.opt("responseCode");
				final String transectionStatus = (String) jsonResponse.opt("transactionStatus");
				final String transectionAmount = (String) jsonResponse.opt("transactionAmount");
				final String expiryDate = (String) jsonResponse.opt("paymentTokenExiryDateTime");
				final String OrderId = (String) jsonResponse.opt("orderId");
				
				preferences.putValue(applicationPurchaseId + "_PDOI", OrderId);
				
				// Only responseCode "0000" leads on; any other code is ignored. A missing
				// responseCode or transactionStatus throws at equals, and the outer catch swallows
				// it.
				if(status.equals("0000")) {
					final String toastText = " transactionStatus : " + transectionStatus + " Amoount:" + transectionAmount;
					
		        	if(transectionStatus.equals("PAID")) {
		        		// The paid flag is stored under two keys: an MD5 key built from ANDROID_ID
		        		// and the purchase id, and the fixed key EP_PB.
		        		preferences.putValue(getHashedKey(applicationPurchaseId + "_PB"), "1");
		        		preferences.putValue("EP_PB", "1");

						// The task is started from the UI thread, where AsyncTask must be
						// executed. It saves the sale and then finishes this activity.
						runOnUiThread(new Runnable() {
	                        public void run() {
	                        	new AsyncPurchaseTransection().execute();
	                        }
	                    });
		        	} else if(transectionStatus.equals("PENDING")) {
		        		if(!silentCheck) {
			        		// The server's expiry is split at 'T' and its date part is reformatted
			        		// from yyyy-MM-dd to weekday,dd MMM yyyy. The raw value goes to _PDED
			        		// for the expiry check in onCreate, and the formatted one to _PDEDE
			        		// for display.
			        		String[] expiryDateParts = expiryDate.split("T");
			        		Date expiryDateOlder = new SimpleDateFormat("yyyy-MM-dd").parse(expiryDateParts[0]);
			        		String newDateString = new SimpleDateFormat("EEEE,dd MMM yyyy").format(expiryDateOlder);
			        		
			        		preferences.putValue(applicationPurchaseId + "_PDED", expiryDate);
			        		preferences.putValue(applicationPurchaseId + "_PDEDE", newDateString);
	
							runOnUiThread(new Runnable() {
		                        public void run() {
		                        	TextView expiryDateTextView = (TextView)findViewById(R.id.expiryDateDetails);
		                        	expiryDateTextView.setText(getString(R.string.ExpiryDate) + " " +  preferences.getValue(applicationPurchaseId + "_PDEDE") + ".");
		                        }
		                    });
		        		}
		        	} else if(transectionStatus.equals("CANCELLED")) {
		        		if(!silentCheck) {
		        			logout();
		        		}
		        	} else if(transectionStatus.equals("REVERSED")) {
		        		if(!silentCheck) {
		        			logout();
		        		}
		        	} else if(transectionStatus.equals("EXPIRED")) {
		        		if(!silentCheck) {
		        			logout();
		        		}
		        	}
					// On a manual check the toast appears for every status under code 0000, even
					// after logout has run.
					if(!silentCheck) {
			    		runOnUiThread(new Runnable() {
		                    public void run() {
		                    	Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
		                    }
		                });
					}
				}
			} catch (JSONException e) { e.printStackTrace(); }
		} catch (Exception e) { }
	}
	
	/**
	 * Runs checkTransaction off the UI thread behind a progress dialog. A new instance is made for
	 * each run because an AsyncTask executes only once.
	 */
	private class AsyncCallPurchaseCheck extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(EasyPaisaOTCActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
        	checkTransaction();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	try {
        		progressDialog.dismiss();
        	} catch (Exception e) { e.printStackTrace(); }
        	// This runs even if dismiss threw, since that error is only printed. Every later check
        	// is therefore silent until recheckPayment is called again.
        	silentCheck = true;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }
    }
	
	/**
	 * After a PAID answer, posts the sale through saveTransaction and then closes this screen.
	 */
	private class AsyncPurchaseTransection extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(EasyPaisaOTCActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
        	saveTransaction();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	try {
        		progressDialog.dismiss();
        	} catch (Exception e) { e.printStackTrace(); }
        	// finish() runs whatever the save's outcome, since saveTransaction swallows its
        	// errors.
        	finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) { }
    }
	
    /**
     * Sends the session token, saved order id, payment token, product id and price to
     * APICall/saveTransection. The reply is not read and any exception is dropped.
     */
    public void saveTransaction () { 	    	
        try {
            List<NameValuePair> params;
            params = new ArrayList<NameValuePair>(4);
            
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("OID", preferences.getValue(applicationPurchaseId + "_PDOI")));
            params.add(new BasicNameValuePair("PurchaseToken", preferences.getValue(applicationPurchaseId + "_PDTK")));
            params.add(new BasicNameValuePair("PurchaseID", preferences.getValue(applicationPurchaseId + "_product_id")));
            params.add(new BasicNameValuePair("TransectionAmount", preferences.getValue(applicationPurchaseId + "_product_price")));
            String url = getString(R.string.app_url) + "APICall/saveTransection";
            HttpsClient.postForm(params, url);
        } catch (Exception e) {  }
    }

    /**
     * Builds a per-device key: the MD5 hex of ANDROID_ID, a dash and the value. The same purchase
     * id therefore gives a different key on another device.
     */
    public String getHashedKey (String value) {
        String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID);
        return md5Hex(android_id + "-" + value);
    }

    public String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] digest = md.digest(message.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF stops sign extension, e.g. byte -1 gives "ff" instead of
                // "ffffffff". The loop pads a single digit, e.g. 0x0A gives "0a", so a digest
                // gives 32 hex characters.
                String hex = Integer.toHexString(0xFF & aDigest);
                while (hex.length() < 2)
                    hex = "0" + hex;

                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the caller then gets an empty string.
        return "";
    }
}
