/*
 * Checks at most once per interval whether a newer build of the running app is published and, if
 * so, offers to open its store page. checkForUpdate uses the timestamp kept in PreferenceHolder to
 * decide whether to check. It then starts a background thread that downloads an XML file named
 * after the package, reads per-CPU version codes with parseVersions, and compares the matching one
 * with the installed versionCode. A newer version is posted through the Handler to
 * showUpdateDialog, which then runs on the thread that called checkForUpdate.
 */
package com.zenlator.messagelibrary;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateCheck {
    private PreferenceHolder preferenceHolder;
    /**
     * 24 hours in milliseconds.
     */
    private long checkInterval = 86400000;
    private Context context;
    private Handler handler;
    private String packageName;
    /**
     * Replaced by the constructor argument, which picks the debug or production update file.
     */
    private boolean debug = true;

    public UpdateCheck(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
        packageName = context.getPackageName();
        preferenceHolder = new PreferenceHolder(context);
    }

    public void checkForUpdate() {
        long currentTime = System.currentTimeMillis();
        // The Handler binds to the calling thread's Looper, so checkForUpdate must run on a thread
        // that has one; it is created before the check starts because the background thread posts
        // to it.
        handler = new Handler();

        if (preferenceHolder.getUpdateCheckedTs() == 0) {
            preferenceHolder.setUpdateCheckedTs(currentTime);
            checkInBackground();
        }
        // Example: on the first call the stored value is 0, so the block above stores now and
        // checks; here now is not greater than now plus 86400000, so no second check runs. The
        // timestamp is stored before the result is known, so a failed check also waits a full day.
        if (currentTime > preferenceHolder.getUpdateCheckedTs() + checkInterval) {
            preferenceHolder.setUpdateCheckedTs(currentTime);
            checkInBackground();
        }
    }

    private void checkInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                checkVersionAndNotify();
            }
        };
        thread.start();
    }

    private Runnable showUpdateDialog = new Runnable() {
        public void run() {
            int stringId = context.getApplicationInfo().labelRes;
            String appName = context.getString(stringId);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.UpdateTitle);
            builder.setMessage("An update for " + appName + " is available!");
            builder.setPositiveButton(R.string.UpdateBtn, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int paramInt) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setNegativeButton(R.string.UpdateNegativeBtn, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int paramInt) {
                }
            });

            // With the system alert window permission granted, the dialog gets the system alert
            // window type so it can show above other windows; otherwise it is shown as a normal
            // dialog on the given context.
            if(context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName())== PackageManager.PERMISSION_GRANTED){
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                alertDialog.show();
            } else {
                builder.show();
            }
        }
    };

    private void checkVersionAndNotify() {
        try {
            URL updateURL;
            if(debug) {
                updateURL = new URL("http://updates.example/a/update/debug/" + packageName + ".xml");
            } else {
                updateURL = new URL("http://updates.example/a/update/production/" + packageName + ".xml");
            }
            HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
            InputStream is = conn.getInputStream();
            String cpu;
            String os=System.getProperty("os.arch");
            // Only an os.arch string containing arm selects the arm entry; any other value, such
            // as i686, selects the x86 entry.
            if(os.contains("arm"))
                cpu="arm";
            else
                cpu="x86";
            List<Integer> versions = parseVersions(is);
            is.close();
            conn.disconnect();
            int version = 0;
            switch (cpu) {
                case "arm":
                    version = versions.get(0);
                    break;
                case "x86":
                    version = versions.get(1);
                    break;
            }
            // Devices below API 14 use the separate api14 entry, if present
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                if(versions.size() > 2){
                    version = versions.get(2);
                } else {
                    version = 0;
                }
            }

            // Example: a parsed entry of 43 against an installed versionCode of 42 posts the
            // dialog; the 0 set in the branch above never exceeds a positive installed code.
            int currentVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            if (version > currentVersion) {
                handler.post(showUpdateDialog);
            }
        } catch (Exception e) {
            // Network, parsing and package lookup failures all end here, so that check shows no
            // dialog.
            e.printStackTrace();
        }
    }

    List<Integer> parseVersions(InputStream input) throws IOException, XmlPullParserException {
        List<Integer> versions = new ArrayList<>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(input, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Each tag's number goes to a fixed list position: arm to 0, x86 to 1 and api14 to
                // 2, so the caller reads entries by index. parser.next moves from the start tag to
                // its text, and non-numeric text throws NumberFormatException.
                switch (parser.getName()) {
                    case "arm":
                        parser.next();
                        versions.add(0, Integer.parseInt(parser.getText()));
                        break;
                    case "x86":
                        parser.next();
                        versions.add(1, Integer.parseInt(parser.getText()));
                        break;
                    case "api14":
                        parser.next();
                        versions.add(2, Integer.parseInt(parser.getText()));
                        break;
                }
            }
            eventType = parser.next();
        }
        return versions;
    }
}
