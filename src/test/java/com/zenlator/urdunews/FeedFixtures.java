/*
 * Fills the app's content provider through the Robolectric application's ContentResolver, as the
 * feed fetcher would, and lets tests add entries with insertEntry. The constructor creates one
 * group holding two feeds (only the first has an icon) and two top-level feeds, the second with an
 * icon and no name. It keeps each generated row id in a public field, so tests can attach entries
 * to a feed or look rows up.
 */
package com.zenlator.urdunews;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.provider.FeedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;

/** Puts feeds and entries into the provider as a feed fetcher would. */
public class FeedFixtures {
    public final long groupId;
    public final long latestFeedId;
    public final long sportsFeedId;
    public final long worldFeedId;
    public final long unnamedFeedId;

    public FeedFixtures() throws IOException {
        // The group row is inserted first because its generated id becomes the groupid of the next
        // two feeds.
        groupId = insertFeed(null, "Bangladesh", true, null, false);
        latestFeedId = insertFeed("http://feeds.example/latest.xml", "Latest", false, groupId, true);
        sportsFeedId = insertFeed("http://feeds.example/sports.xml", "Sports", false, groupId, false);
        worldFeedId = insertFeed("http://feeds.example/world.xml", "World", false, null, false);
        unnamedFeedId = insertFeed("http://feeds.example/unnamed.xml", null, false, null, true);
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static long insertFeed(String url, String name, boolean isGroup, Long groupId, boolean withIcon) throws IOException {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("name", name);
        values.put("isgroup", isGroup ? 1 : 0);
        values.put("groupid", groupId);
        // A feed without an icon puts no icon value in the insert; the feed-list test expects no
        // drawable beside such a feed.
        if (withIcon) {
            values.put("icon", iconBytes());
        }
        // ContentUris.parseId reads the new row id from the last path segment of the URI the
        // provider returns.
        return ContentUris.parseId(resolver().insert(FeedData.FeedColumns.CONTENT_URI, values));
    }

    private static byte[] iconBytes() throws IOException {
        // The icon is the ic_world raw resource, read in full; try-with-resources closes the
        // stream even when reading throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_world)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Returns the new entry's row id, which tests pass to list clicks and to column lookups.
     */
    public static long insertEntry(long feedId, String title, String author, String imageUrl, long date) {
        ContentValues values = new ContentValues();
        values.put("feedid", feedId);
        values.put("title", title);
        values.put("author", author);
        values.put("image_url", imageUrl);
        values.put("date", date);
        return ContentUris.parseId(resolver().insert(FeedData.EntryColumns.CONTENT_URI, values));
    }
}
