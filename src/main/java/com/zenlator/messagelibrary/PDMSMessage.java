/*
 * Fetches a remotely published message and shows it as a dialog, gated by a shown flag and stored
 * timestamps. The constructor builds helpers, picks a debug or production zip URL from the package
 * name, logs a page hit and runs an update check only when a network is connected, then fetches
 * Remote Config. When the fetch completes, a remote message_timestamp newer than the stored one
 * starts DownloadTask. In the background it may download and unzip the message XML, parse it into
 * message and URL-decode its text fields. handleResult then shows the dialog on the main thread
 * and stores the timestamp.
 */
package com.zenlator.messagelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PDMSMessage {
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Filled in place by parseXml and decodeFields on the worker thread; the same instance is
     * reused, so a field missing from a newer file keeps its earlier value.
     */
    public MessageDetail message;
    private Context context;
    private boolean analyticsEnabled;
    private boolean debug;
    private String language;
    /**
     * Name of the private file in the app's files directory that extractXmlFile writes and
     * parseXml reads.
     */
    private final String fileName   = "PDMSMessageXML.xml";
    private String downloadUrl;
    private PreferenceHolder preferences;
    private long updateIntervalMillis = 43200000; // 720 minutes = 12 hours
    private AnalyticsHit analyticsHit;
    private UpdateCheck updateCheck;
    /**
     * Set by downloadAndParse on the worker thread and read by handleResult on the main thread to
     * decide whether any message exists.
     */
    private boolean fileReady;

    public PDMSMessage(Context context, boolean debug, boolean enableAnalytics) {
        this.context          = context;
        this.debug            = debug;
        this.analyticsEnabled = enableAnalytics;
        this.analyticsHit     = new AnalyticsHit(context, debug, enableAnalytics);
        this.updateCheck      = new UpdateCheck(context, debug);
        this.preferences      = new PreferenceHolder(context);
        this.language         = Locale.getDefault().getLanguage();
        this.message          = new MessageDetail();

        String packageName  = context.getPackageName();

        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Create Remote Config Setting with developer mode disabled.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build();

        remoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Debug mode clears the shown flag on every construction and, in openDownloadStream,
        // ignores the 12-hour download interval.
        if (this.debug) {
            this.preferences.setPdmsMessageShown(false);
            downloadUrl = "http://messages.example/XMLgenerator/public/xml/debug/" + packageName + ".zip";
        } else {
            downloadUrl = "http://messages.example/a/xml/production/" + packageName + ".zip";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null with no network; the Remote Config fetch below runs
        // either way.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            updateCheck.checkForUpdate();
            analyticsHit.logPageHit();
        }

        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        // Developer mode is set false in the constructor, so with those settings the expiration
        // stays 3600 seconds.
        long cacheExpiration = 3600; // 1 hour in seconds.

        // If in developer mode cacheExpiration is set to 0, so each fetch will retrieve values from
        // the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        OnCompleteListener<Void> onFetched = new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Fetched values are activated only on success; on failure the check still
                    // runs against the active values or the remote_config_defaults resource.
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }

                    checkTimestampAndDownload();
                }
            };

        // With an Activity, the listener is scoped to it and removed when the activity stops, so
        // no callback reaches a stopped screen.
        if (context instanceof Activity) {
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener((Activity) context, onFetched);
        } else {
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(onFetched);
        }
    }

    private void checkTimestampAndDownload() {
        // message_timestamp must be a whole number after trimming, or Long.parseLong throws
        // NumberFormatException inside the fetch listener.
        long alertTs = Long.parseLong(remoteConfig.getString("message_timestamp").trim());
        long loadTs  = preferences.getFirebaseTimeStamp();

        preferences.refresh();

        // E.g. a remote 1500 against a stored 1200 starts DownloadTask, while an equal or smaller
        // remote value does nothing. The stored value only changes when handleResult shows a
        // dialog.
        if (alertTs > loadTs) {
            new DownloadTask().execute(downloadUrl);
        }
    }

    /**
     * Returns an open response stream only when a newer zip should be fetched, otherwise null. It
     * does network I/O, so it runs from the worker thread. E.g. a last download at 1,000,000 ms
     * allows the next attempt from 44,200,000 ms.
     */
    InputStream openDownloadStream(String strUrl)
    {
        long currentTimestamp  = System.currentTimeMillis();

        if (currentTimestamp >= (preferences.getLastDownloadedMessageTime() + updateIntervalMillis) || debug) {
            try {
                URL url             = new URL(strUrl);
                HttpURLConnection head = (HttpURLConnection) url.openConnection();
                // This first connection is used only for headers; getLastModified returns 0 when
                // the server sends no Last-Modified.
                long lastModified   = head.getLastModified();
                head.disconnect();

                // Without a usable Last-Modified the cached XML is removed, so unless a download
                // follows, downloadAndParse finds no file and shows nothing.
                if (lastModified <= 0) {
                    File file = new File(context.getFilesDir(), fileName);
                    file.delete();
                }

                // Downloads only when the server copy is newer than the last fetched one;
                // otherwise it returns null and the existing file is parsed again.
                if (lastModified > preferences.getLastModifiedTime()) {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    conn.connect();

                    // Stored before the body is read; if extraction fails, downloadAndParse resets
                    // the last-modified time to 0 so the same version is fetched again. Clearing
                    // the shown flag lets the new message display.
                    preferences.setLastDownloadedMessageTime(currentTimestamp);
                    preferences.setLastModifiedTime(lastModified);
                    preferences.setPdmsMessageShown(false);

                    return conn.getInputStream();
                }
            } catch (IOException e) {
                // A failed header request or connect returns null and leaves any cached file in
                // place.
                return null;
            }
        }

        return null;
    }

    /**
     * MODE_PRIVATE replaces the previous file, and each zip entry's bytes are appended to it in
     * order, so a zip with several entries yields their concatenation. Closing the ZipInputStream
     * also closes in.
     */
    void extractXmlFile(InputStream in) throws IOException {
        int bytesRead;
        byte[] data;

        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));

        try {
            while (zis.getNextEntry() != null) {
                // Each entry is buffered fully in memory, 1024 bytes per read, before it is
                // written out.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                data = new byte[1024];

                while ((bytesRead = zis.read(data)) != -1) {
                    baos.write(data, 0, bytesRead);
                }

                data = baos.toByteArray();
                fos.write(data);
            }
        } finally {
            zis.close();
            fos.close();
        }
    }

    /**
     * Picks the content for the device language and renders it in an off-screen WebView. The
     * dialog is built only after the page has finished loading, with the WebView as its view. It
     * creates a WebView, so it must run on the main thread, as it does from handleResult.
     */
    protected void showMessageDialog() {
        WebView webView = new WebView(context);
        String htmlContent;

        // For ar, htmlTextAr is used only when htmlText exists; e.g. with htmlText null,
        // htmlTextAr set and textAr null, text is shown. Other languages use htmlText or else
        // text.
        switch (language) {
            case "ar":
                if (message.getHtmlText() != null) {
                    htmlContent = (message.getHtmlTextAr() != null) ? message.getHtmlTextAr() : message.getHtmlText();
                } else {
                    htmlContent = (message.getTextAr() != null) ? message.getTextAr() : message.getText();
                }
                break;

            default:
                htmlContent = (message.getHtmlText() != null) ? message.getHtmlText() : message.getText();
                break;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Plain text is also loaded as HTML, with no base URL.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside the same WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView page, String url) {
                super.onPageFinished(page, url);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Not cancelable, so only the two buttons close the dialog.
                        builder.setCancelable(false);
                        builder.setTitle(
                            "ar".equals(language) ? ((message.getTitleAr() != null) ? message.getTitleAr() : message.getTitle()) : message.getTitle()
                        );

                        // Show the rendered page as dialog content
                        builder.setView(page);

                        // Set up the buttons
                        builder.setPositiveButton(
                            "ar".equals(language) ? ((message.getButtonAr() != null) ? message.getButtonAr() : message.getButton()) : message.getButton(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    analyticsHit.logContentSelection("Message", "Download", message.getTitle());

                                    Uri uri = Uri.parse(message.getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // NEW_TASK is required when context is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        );

                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                analyticsHit.logContentSelection("Message", "Cancel", message.getTitle());
                                dialog.dismiss();
                            }
                        });

                        // The dialog appears only when the plain text field is non-null, even if
                        // HTML content was rendered. If the activity is finishing, the shown flag
                        // is cleared so a later run can show the message again.
                        if (message.getText() != null) {
                            if (context.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                                Dialog dialog = builder.create();
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                dialog.show();
                            } else if (context instanceof Activity && ((Activity) context).isFinishing()) {
                                preferences.setPdmsMessageShown(false);
                            } else {
                                builder.show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the saved file and, for each start tag with a known name anywhere in the tree,
     * advances one event and stores its text; unknown tags are ignored. An empty element such as
     * <title/> moves to its end tag, where getText returns null, so that field becomes null.
     */
    void parseXml() throws IOException, XmlPullParserException {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();

        xmlPullParserFactory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        InputStream in = context.openFileInput(fileName);
        xmlPullParser.setInput(in, "UTF-8");

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {

                switch (xmlPullParser.getName()) {
                    case "title":
                        xmlPullParser.next();
                        this.message.setTitle(xmlPullParser.getText());
                        break;

                    case "title_ar":
                        xmlPullParser.next();
                        this.message.setTitleAr(xmlPullParser.getText());
                        break;

                    case "text":
                        xmlPullParser.next();
                        this.message.setText(xmlPullParser.getText());
                        break;

                    case "text_ar":
                        xmlPullParser.next();
                        this.message.setTextAr(xmlPullParser.getText());
                        break;

                    case "htmlText":
                        xmlPullParser.next();
                        this.message.setHtmlText(xmlPullParser.getText());
                        break;

                    case "htmlText_ar":
                        xmlPullParser.next();
                        this.message.setHtmlTextAr(xmlPullParser.getText());
                        break;

                    case "button":
                        xmlPullParser.next();
                        this.message.setButton(xmlPullParser.getText());
                        break;

                    case "button_ar":
                        xmlPullParser.next();
                        this.message.setButtonAr(xmlPullParser.getText());
                        break;

                    case "url":
                        xmlPullParser.next();
                        this.message.setUrl(xmlPullParser.getText());
                        break;

                    case "ts":
                        xmlPullParser.next();
                        this.message.setTimestamp(xmlPullParser.getText());
                        break;

                    case "isUrgent":
                        xmlPullParser.next();
                        // Only the exact text 1 marks the message urgent; any other value,
                        // including null, clears the flag.
                        boolean isUrgent = "1".equals(xmlPullParser.getText());
                        this.message.setUrgent(isUrgent);
                        break;

                    default:
                        break;
                }
            }

            eventType = xmlPullParser.next();
        }
        in.close();
    }

    /**
     * URL-decodes the four body fields in place as UTF-8, turning + into a space and %XX into
     * bytes, e.g. 50%25+off becomes 50% off. Titles, buttons and url are left as parsed. A
     * malformed escape throws IllegalArgumentException, which downloadAndParse catches.
     */
    void decodeFields() {
        if (this.message.getText() != null) {
            try {
                this.message.setText(URLDecoder.decode(this.message.getText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            };
        }

        if (this.message.getTextAr() != null) {
            try {
                this.message.setTextAr(URLDecoder.decode(this.message.getTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            };
        }

        if (this.message.getHtmlText() != null) {
            try {
                this.message.setHtmlText(URLDecoder.decode(this.message.getHtmlText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            };
        }

        if (this.message.getHtmlTextAr() != null) {
            try {
                this.message.setHtmlTextAr(URLDecoder.decode(this.message.getHtmlTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            };
        }
    }

    /**
     * Started from the Remote Config listener on the main thread; downloadAndParse runs on a
     * worker thread and handleResult on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... urls) {
            return downloadAndParse(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String downloadAndParse(String... urls) {
            // A null stream means nothing new was downloaded; a file kept from an earlier download
            // is still parsed below.
            InputStream in = openDownloadStream(urls[0]);

            if (in != null) {
                try {
                    extractXmlFile(in);
                }

                catch (IOException e) {
                    e.printStackTrace();
                    // Fetch this version again next time, and show no part of it.
                    preferences.setLastModifiedTime(0);
                    new File(context.getFilesDir(), fileName).delete();
                }
            }

            // The file exists either freshly extracted or left from an earlier successful
            // download.
            if (new File(context.getFilesDir(), fileName).exists()) {
                fileReady = true;
            } else {
                fileReady = false;
            }

            try {
                // Files are ready and parse in case of previous file extract failure
                if (fileReady) {
                    parseXml();
                    decodeFields();
                }
            } catch (Exception e) {
                // Any parse or decode failure is only printed; fileReady stays true, so
                // handleResult may show a partly filled message.
                e.printStackTrace();
            }

            return "Completed.";
        }

        protected void handleResult(String result) {
            Log.i("PDMSMessage Async Task ", result);

            if (fileReady) {
                // Storing this value after showing stops later fetches with the same remote
                // timestamp from starting another download.
                long alertTs = Long.parseLong(remoteConfig.getString("message_timestamp").trim());
                long currentTimestamp = System.currentTimeMillis();
                long loadTs = preferences.getLastDownloadedMessageTime();

                // An urgent message shows once with no wait. Otherwise 12 hours must pass since
                // the last download; e.g. a download at T sets loadTs to T, so a non-urgent
                // message found then waits for a run at or after T + 43,200,000 ms.
                if (message.isUrgent() && !preferences.isPdmsMessageShown()) {
                    preferences.setPdmsMessageShown(true);
                    showMessageDialog();
                    preferences.setFirebaseTimeStamp(alertTs);
                } else if (!preferences.isPdmsMessageShown() && (currentTimestamp >= loadTs + updateIntervalMillis)) {
                    preferences.setPdmsMessageShown(true);
                    showMessageDialog();
                    preferences.setFirebaseTimeStamp(alertTs);
                }
            }
        }
    }
}
