/*
 * Serves feeds and entries from one SQLite database opened through DatabaseHelper. URI_MATCHER
 * turns each Uri into one of five codes, and query chooses the table, any extra where clause and
 * the default sort from that code. For entries, query joins each row to its feed through
 * ENTRY_PROJECTION. Inserts, updates and deletes find their table through tableOf and then notify
 * the Uri they were given. Every query cursor watches its own Uri, so loaders on the entries list
 * reload after each write.
 */
package com.zenlator.urdunews.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * The feeds and entries, in one SQLite database. Uris are those of FeedData.
 */
public class FeedDataContentProvider extends ContentProvider {

    private static final int URI_FEEDS = 1;
    private static final int URI_GROUPS = 2;
    private static final int URI_GROUP_FEEDS = 3;
    private static final int URI_ENTRIES = 4;
    private static final int URI_ENTRY = 5;

    /**
     * Uris that match none of the patterns give NO_MATCH, which query rejects and tableOf turns
     * into an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds", URI_FEEDS);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "groups", URI_GROUPS);
        // The # wildcard matches a run of digits, so groups/7/feeds matches but groups/x/feeds
        // does not.
        URI_MATCHER.addURI(FeedData.AUTHORITY, "groups/#/feeds", URI_GROUP_FEEDS);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries", URI_ENTRIES);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries/#", URI_ENTRY);
    }

    /** An entry row with its feed's name and icon. */
    private static final String ENTRIES_JOIN = "entries JOIN feeds ON entries.feedid = feeds._id";
    /**
     * Both tables have an _id column, so each entry column is mapped to its qualified source, for
     * example title to entries.title AS title. With a null projection, the query selects every
     * mapped column.
     */
    private static final HashMap<String, String> ENTRY_PROJECTION = new HashMap<String, String>();

    static {
        for (String column : new String[]{"_id", "feedid", "title", "author", "image_url", "date", "isread", "favorite"}) {
            ENTRY_PROJECTION.put(column, "entries." + column + " AS " + column);
        }
        ENTRY_PROJECTION.put("name", "feeds.name AS name");
        ENTRY_PROJECTION.put("icon", "feeds.icon AS icon");
    }

    private SQLiteOpenHelper databaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // isread has no default, so new entries start unread, while favorite starts at 0.
            db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT, "
                    + "isgroup INTEGER DEFAULT 0, groupid INTEGER, icon BLOB)");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedid INTEGER, title TEXT, "
                    + "author TEXT, image_url TEXT, date INTEGER, isread INTEGER, favorite INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two entry codes get entry types; every other Uri, unmatched ones included, is
        // reported as a feed directory.
        switch (URI_MATCHER.match(uri)) {
            case URI_ENTRY:
                return "vnd.android.cursor.item/vnd.banglanews.entry";
            case URI_ENTRIES:
                return "vnd.android.cursor.dir/vnd.banglanews.entry";
            default:
                return "vnd.android.cursor.dir/vnd.banglanews.feed";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case URI_FEEDS:
                builder.setTables(FeedData.FeedColumns.TABLE_NAME);
                break;
            case URI_GROUPS:
                builder.setTables(FeedData.FeedColumns.TABLE_NAME);
                // Top level means no parent group, so both groups and ungrouped feeds come back.
                builder.appendWhere("groupid IS NULL");
                break;
            case URI_GROUP_FEEDS:
                builder.setTables(FeedData.FeedColumns.TABLE_NAME);
                // The group id is bound as an argument. For groups/7/feeds the path segments are
                // groups, 7 and feeds, so index 1 gives 7. concatenateWhere ANDs this clause with
                // the caller's selection.
                selection = DatabaseUtils.concatenateWhere(selection, "groupid = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(1)});
                break;
            case URI_ENTRY:
                // The column is qualified with entries because the join also holds feeds._id. The
                // case then falls through to share the entries setup.
                selection = DatabaseUtils.concatenateWhere(selection, "entries._id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                // fall through
            case URI_ENTRIES:
                builder.setTables(ENTRIES_JOIN);
                builder.setProjectionMap(ENTRY_PROJECTION);
                if (sortOrder == null) {
                    sortOrder = "date DESC";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        Cursor cursor = builder.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // A notification on this Uri or on one below it, such as entries/5 for a cursor on
        // entries, marks the cursor's content as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only feeds and entries are writable; a groups Uri makes tableOf throw before anything is
        // written.
        String table = tableOf(URI_MATCHER.match(uri));
        long id = databaseHelper.getWritableDatabase().insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended, so row 42 inserted through the entries Uri gives entries/42.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        if (match == URI_ENTRY) {
            // An unqualified _id is enough here because only one table is written.
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        int count = databaseHelper.getWritableDatabase().update(tableOf(match), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        if (match == URI_ENTRY) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        int count = databaseHelper.getWritableDatabase().delete(tableOf(match), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Maps a write Uri to its table. Entries and single entries share one table, while groups and
     * a group's feeds are rejected.
     */
    private static String tableOf(int match) {
        switch (match) {
            case URI_FEEDS:
                return FeedData.FeedColumns.TABLE_NAME;
            case URI_ENTRIES:
            case URI_ENTRY:
                return FeedData.EntryColumns.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Feeds are written through " + FeedData.FeedColumns.CONTENT_URI);
        }
    }
}
