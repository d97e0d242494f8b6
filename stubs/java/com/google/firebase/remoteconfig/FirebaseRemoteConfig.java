package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config (a remote service, not rebuilt here), one per application.
 * Defaults come from the xml resource given to setDefaults (entry, key, value). fetch reads the
 * server's values from the properties file that the system property remoteconfig.file names, on
 * a background thread, and fails when there is none; activateFetched makes the fetched values active; getString(key)
 * answers the active value, else the default, else "".
 */
public class FirebaseRemoteConfig {
    public static final String FETCH_FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Properties defaults = new Properties();
    private Properties active = new Properties();
    private Properties fetched;
    private long lastFetchMillis;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context application = ActivityThread.currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // Firebase's info also reports the last fetch time and status; this stub's info reports
        // only the settings.
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int xmlResourceId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.setProperty(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** Fetched values are reused until cacheExpirationSeconds have passed since the last fetch. */
    public Task<Void> fetch(final long cacheExpirationSeconds) {
        // Unlike Firebase, which throttles frequent fetches unless developer mode is on, this stub
        // never throttles and ignores the settings.
        final Task<Void> task = new Task<>();
        new Thread() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.this) {
                    long now = System.currentTimeMillis();
                    if (lastFetchMillis > 0 && now < lastFetchMillis + cacheExpirationSeconds * 1000) {
                        task.setComplete(true);
                        return;
                    }
                    String file = System.getProperty(FETCH_FILE_PROPERTY);
                    Properties values = new Properties();
                    try (InputStream in = new FileInputStream(file)) {
                        values.load(in);
                    } catch (Exception e) {
                        task.setComplete(false);
                        return;
                    }
                    fetched = values;
                    lastFetchMillis = now;
                    task.setComplete(true);
                }
            }
        }.start();
        return task;
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.getProperty(key);
        }
        return defaults.getProperty(key, "");
    }
}
