package com.zenlator.urdunews.provider;

import android.content.ContentValues;
import android.net.Uri;

/**
 * The Uris and values of the feeds provider (FeedDataContentProvider).
 */
public class FeedData {
    public static final String AUTHORITY = "com.mylanguageapps.banglanews.provider.FeedData";
    static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;

    /**
     * Feeds and groups: _id, url, name, isgroup (1 for a group), groupid (the group a feed is in,
     * null at the top level), icon (the feed's icon as an image file's bytes).
     */
    public static class FeedColumns {
        public static final String TABLE_NAME = "feeds";

        /** Every feed and group; inserts go here. */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + "/feeds");

        /** The top-level groups and feeds. */
        public static final Uri GROUPS_CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + "/groups");

        /** The feeds of one group. */
        public static Uri contentUri(long groupId) {
            return Uri.parse(CONTENT_AUTHORITY + "/groups/" + groupId + "/feeds");
        }
    }

    /**
     * Entries: _id, feedid, title, author, image_url, date (millis), isread (null while unread),
     * favorite (1 or 0). A queried entry also carries its feed's name and icon.
     */
    public static class EntryColumns {
        public static final String TABLE_NAME = "entries";

        public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY + "/entries");
    }

    public static ContentValues getReadContentValues() {
        ContentValues values = new ContentValues();
        values.put("isread", true);
        return values;
    }

    public static ContentValues getUnreadContentValues() {
        ContentValues values = new ContentValues();
        values.putNull("isread");
        return values;
    }
}
