/*
 * Base for the message library tests: each test gets three new files in a temporary folder, a
 * MessageFileServer that serves the message and version files, and a plain Activity built through
 * its whole lifecycle. The http.proxyHost and http.proxyPort properties route plain HTTP through
 * the server, whatever host is named, and a Firebase property points remote config fetches at the
 * local properties file. stopServer clears all three properties so they don't reach later tests in
 * the same JVM.
 */
package com.zenlator.messagelibrary;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import standin.messages.MessageFileServer;

/**
 * An Activity as the library's caller, with the message and update servers' stand-in as the
 * JVM's HTTP proxy, an update file no newer than the app and a remote config file, around each
 * test.
 */
public abstract class MessageFixture {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Activity activity;
    MessageFileServer server;
    PreferenceHolder preferences;
    File messageXml;
    File versionXml;
    File remoteConfig;

    @Before
    public void startServer() throws Exception {
        messageXml = folder.newFile("message.xml");
        versionXml = folder.newFile("version.xml");
        // Both architecture entries are version 1, and a test that wants an update must rewrite
        // this file.
        write(versionXml, "<versions><arm>1</arm><x86>1</x86></versions>");
        remoteConfig = folder.newFile("remote_config.properties");
        server = new MessageFileServer(messageXml, versionXml);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty(FirebaseRemoteConfig.FETCH_FILE_PROPERTY, remoteConfig.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preferences = new PreferenceHolder(activity);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty(FirebaseRemoteConfig.FETCH_FILE_PROPERTY);
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void announceMessage(long timestamp) throws Exception {
        // Overwrites the whole file with one key; message_timestamp is what the library compares
        // with its stored timestamp to decide whether to download.
        write(remoteConfig, "message_timestamp=" + timestamp + "\n");
    }

    void message(boolean urgent) throws Exception {
        // Text fields are percent-encoded and the library is expected to decode them, while
        // isUrgent is written as 1 or 0.
        write(messageXml, "<message><title>Eid greetings</title><title_ar>\u0639\u064a\u062f</title_ar>"
                + "<text>Eid%20Mubarak</text><text_ar>%D8%B9%D9%8A%D8%AF</text_ar>"
                + "<htmlText>%3Cb%3EEid%20Mubarak%3C%2Fb%3E</htmlText><htmlText_ar>%3Cb%3E%D8%B9%D9%8A%D8%AF%3C%2Fb%3E</htmlText_ar>"
                + "<button>Open</button><button_ar>\u0627\u0641\u062a\u062d</button_ar><url>http://example.com/eid</url>"
                + "<ts>1797600000000</ts><isUrgent>" + (urgent ? 1 : 0) + "</isUrgent></message>");
    }
}
