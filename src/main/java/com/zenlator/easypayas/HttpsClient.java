/*
 * Sends form posts over HTTPS with the Apache HttpClient. postForm gets a client from
 * createSslClient, which registers ExSSLSocketFactory for https on port 443 with strict hostname
 * checks. It then posts UTF-8 url-encoded parameters and returns the body only for a 200 reply.
 * showNetworkError shows a toast on the UI thread, for callers that get no parseable answer.
 */
package com.zenlator.easypayas;

import android.app.Activity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpsClient {

   /**
    * Posts the params url-encoded as UTF-8 and returns the whole body of a 200 reply. Any other
    * status, or a connection, protocol or I/O error, gives an empty string, which the callers'
    * JSON parsing then rejects.
    */
   public static String postForm(List<NameValuePair> params, String url) {
      String text = "";
      StringBuilder builder = new StringBuilder();
      HttpClient client = new DefaultHttpClient();
      client = createSslClient(client);

      final HttpParams httpParams = new BasicHttpParams();
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

      try {
         HttpPost httpPost = new HttpPost(url);
         // These request parameters set HTTP/1.1 and a UTF-8 content charset.
         httpPost.setParams(httpParams);

         httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
         HttpResponse response = client.execute(httpPost);
         StatusLine statusLine = response.getStatusLine();
         int statusCode = statusLine.getStatusCode();
         if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            // No charset is given here, so the body is decoded in the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            String line;
            while ((line = reader.readLine()) != null) {
               // readLine drops line terminators and each line gets "\n" back, so CRLF becomes LF
               // and a non-empty body always ends with a newline.
               builder.append(line + "\n");
            }
            reader.close();

            text = builder.toString();
         } 
      } catch(ConnectTimeoutException connectTimeoutException) {
      } catch(ClientProtocolException clientProtocolException) {
      } catch(SocketException socketException) {
      } catch(IOException e) {
      } finally {
         // Runs after both success and failure. Each call builds and shuts down its own client, so
         // no connection is reused between calls.
         client.getConnectionManager().shutdown();
      }
      return text;
   }

   /** Tells the user that a call got no usable answer. */
   public static void showNetworkError(final Activity activity) {
      // Posted to the UI thread so it can be called from background work, as
      // LoginActivity.authenticate does.
      activity.runOnUiThread(new Runnable() {
         public void run() {
            Toast.makeText(activity, "Network error. Please try again.", Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * https on port 443 is registered in the scheme registry of base's connection manager. A new
    * DefaultHttpClient is then built over that same manager and base's params.
    */
   public static HttpClient createSslClient(HttpClient base) {
      DefaultHttpClient httpclient = null;
      try {
   		SSLContext sslContext = SSLContext.getInstance("TLS");
   		// Default trust managers: server certificates are checked against the system store.
   		sslContext.init(null, null, null);

         SSLSocketFactory sf = new ExSSLSocketFactory(sslContext);
         // Strict verification needs a certificate host name to match the requested host, with a
         // wildcard covering only one level.
         sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
         ClientConnectionManager ccm = base.getConnectionManager();
         ccm.getSchemeRegistry().register(new Scheme("https", sf, 443));
         httpclient = new DefaultHttpClient( ccm,  base.getParams());
      } catch (Exception e) {
      }
      return httpclient;
   }
}
