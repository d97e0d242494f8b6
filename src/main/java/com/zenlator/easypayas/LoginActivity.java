/*
 * Login screen that exchanges a username and password for a token. AsyncCallWS runs authenticate
 * in the background, which posts the credentials to APICall/getToken. On "Success" it saves the
 * credentials, token and user id, and opens PurchaseItemsActivity with the purchase id and token;
 * otherwise it marks the username field. Credentials saved by an earlier login fill the form and
 * start a login as soon as the screen opens. The hyperlink opens app_url plus hyperlink in a
 * browser.
 */
package com.zenlator.easypayas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	PreferencesHandler preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		TextView link = (TextView) findViewById(R.id.hyperlink);
		// Puts a URLSpan with target "#" over the whole text only to style it as a link; the click
		// listener below does the navigation.
		makeLinkClickable(link);
		link.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String app_url = getResources().getString(R.string.app_url);
				String hyperlink = getResources().getString(R.string.hyperlink);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url + hyperlink));
			    startActivity(i);
			}
		});
		
		preferences = new PreferencesHandler(this);
		
		// When both saved fields are non-empty, the form is filled and a login starts at once,
		// without going through validateAndLogin.
		if(!preferences.getValue("PDU").equals("") && !preferences.getValue("PDP").equals("")) {			
			EditText editTextUserName = (EditText) findViewById(R.id.Email);
	    	EditText editTextPassword = (EditText) findViewById(R.id.Password);

	    	editTextUserName.setText(preferences.getValue("PDU"));
	    	// PDP holds the password as encoded by encodeBase64.
	    	editTextPassword.setText(decodeBase64(preferences.getValue("PDP")));
				
			AsyncCallWS ws = new AsyncCallWS();
	    	ws.execute();
		}
		
		Button btnLogin;
		btnLogin = (Button) findViewById(R.id.buttonNext);
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndLogin();
			}
		});
	}
	
	public static void makeLinkClickable(TextView tv) {
	    SpannableStringBuilder ssb = new SpannableStringBuilder();
	    ssb.append(tv.getText());
	    ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    tv.setText(ssb, BufferType.SPANNABLE);
	}

	/**
	 * The password is checked before the username. With both empty, both fields show errors and
	 * focus ends on the username field, because its requestFocus runs last. A login starts only
	 * when errorCount is 0.
	 */
	public void validateAndLogin () {
		EditText editTextUserName = (EditText) findViewById(R.id.Email);
		EditText editTextPassword = (EditText) findViewById(R.id.Password);
		
		int errorCount = 0;
		if (editTextPassword.getText().toString().equals("")) {
			editTextPassword.requestFocus();
			editTextPassword.setError("Please Enter a Password.");
			errorCount++;
		}
		
		if (editTextUserName.getText().toString().equals("")) {
			editTextUserName.requestFocus();
			editTextUserName.setError("Please Enter a Email or Username.");
			errorCount++;
		}
		
		if (errorCount == 0) {
			AsyncCallWS ws = new AsyncCallWS();
			ws.execute();
		}
	}

	/**
	 * Runs inside AsyncCallWS.doInBackground. Posts the username and password, then reads status,
	 * details (used as the token) and user_id from the reply.
	 */
	public void authenticate() {
		EditText editTextUserName = (EditText) findViewById(R.id.Email);
		EditText editTextPassword = (EditText) findViewById(R.id.Password);

		String username = editTextUserName.getText().toString();
		String password = editTextPassword.getText().toString();
		
		String url = getString(R.string.app_url) + "APICall/getToken";

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			
			// An empty reply from postForm makes JSONObject throw, which shows the network error
			// toast.
			String response = HttpsClient.postForm(params, url); 
			try {
				JSONObject jsonResponse = new JSONObject(response);
				String status = (String) jsonResponse.opt("status");
				String token = (String) jsonResponse.opt("details");
				String uid = (String) jsonResponse.opt("user_id");
				
				// A missing status throws at equals, and the outer catch shows the same network
				// error.
				if(status.equals("Success")) {
					Intent myIntent = new Intent(LoginActivity.this, PurchaseItemsActivity.class);
					// The purchase id is passed on from this activity's own extras. A launch
					// without extras throws here and also ends in the network error toast.
					myIntent.putExtra("ApplicationPurchaseID", getIntent().getExtras().getString("ApplicationPurchaseID"));
					myIntent.putExtra("Token", token);
					
					// Credentials are saved only after a success, so the next launch logs in
					// automatically.
					preferences.putValue("PDU", username);
					preferences.putValue("PDP", encodeBase64(password));
					preferences.putValue("PDUT", token);
					preferences.putValue("UID", uid);
					
					LoginActivity.this.startActivity(myIntent);
					// Finishing removes the login screen from the back stack.
					finish();
				}
				else {
					// setError changes a view, so this background method posts it to the UI
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							EditText editTextUserName = (EditText) findViewById(R.id.Email);
							editTextUserName.requestFocus();
							editTextUserName.setError("Wrong Usernme / Password.");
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
	 * Runs authenticate off the UI thread. A fresh instance is created for each attempt, since an
	 * AsyncTask executes only once.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setIndeterminate(true);
            // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
            progressDialog.setCancelable(false); 
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
        	authenticate();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// Errors from dismiss are printed rather than thrown; after a success the activity has
        	// already called finish().
        	try {
        		progressDialog.dismiss();
        	} catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        protected void onProgressUpdate(Void... values) { }
    }

	/**
	 * Encodes the bytes from the platform default charset; Base64.DEFAULT adds line breaks to the
	 * output.
	 */
	public String encodeBase64 (String message) {
		return Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Reverses encodeBase64 with the platform default charset. Input that is not valid Base64
	 * throws IllegalArgumentException.
	 */
	public String decodeBase64 (String codedString) {
		return new String(Base64.decode(codedString, Base64.DEFAULT));
	}
}
