/*
 * Seeds four entries across three feeds through FeedFixtures and launches the activity named by
 * the manifest's launcher intent. It prints the feed tree, the entry list, the rows and provider
 * data after a click and a long click, and the About screen. Feeds and entries load
 * asynchronously, so each read is preceded by MainLooper.idleUntil on the adapter's counts. The
 * entry rows are built once and kept in rows so the same views can be clicked and described again.
 */
package com.zenlator.urdunews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.mylanguageapps.banglanews.R;
import com.zenlator.testing.MainLooper;
import com.zenlator.urdunews.provider.FeedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The news app's start: feeds and entries go into the provider, the app is launched from its
 * manifest, and what its screens show is printed. Run: mvn -B -q test -Dtest=NewsAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAppExample {

    @Test
    public void run() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        // Times are relative to now: 2.5, 2 and 3 minutes ago, and 2 × 86,400,000 = 172,800,000 ms
        // (two days) ago for the last. These set the time text shown for each entry; only the
        // first entry has an image URL.
        long now = System.currentTimeMillis();
        FeedFixtures.insertEntry(feeds.latestFeedId, "Budget passed in parliament", "Jasarat", "http://images.example/budget.jpg", now - 150000);
        FeedFixtures.insertEntry(feeds.sportsFeedId, "Tigers win the series", "BBC Urdu", null, now - 120000);
        FeedFixtures.insertEntry(feeds.worldFeedId, "Talks resume in Geneva", "VOA", null, now - 180000);
        FeedFixtures.insertEntry(feeds.worldFeedId, "Floods in the north", "Jang", null, now - 86400000L * 2);

        // The launcher intent decides which activity class is built, so this follows the manifest
        // rather than a named screen.
        Activity home = Robolectric.buildActivity(Class.forName(FeedFixtures.launcherIntent().getComponent().getClassName())
                .asSubclass(Activity.class), FeedFixtures.launcherIntent()).setup().get();
        System.out.println("Launched " + home.getClass().getSimpleName());

        final ExpandableListView feedsList = (ExpandableListView) home.findViewById(R.id.feeds_list);
        final ExpandableListAdapter feedsAdapter = feedsList.getExpandableListAdapter();
        // Groups load first. Expanding group 0 starts the load of its children, hence the second
        // wait before children are counted.
        MainLooper.idleUntil(() -> feedsAdapter.getGroupCount() > 0);
        feedsList.expandGroup(0);
        MainLooper.idleUntil(() -> feedsAdapter.getChildrenCount(0) > 0);
        System.out.println("Feeds:");
        for (int g = 0; g < feedsAdapter.getGroupCount(); g++) {
            // Rows come straight from the adapter with no convertView, so each is freshly inflated
            // and bound for printing.
            View row = feedsAdapter.getGroupView(g, feedsList.isGroupExpanded(g), null, feedsList);
            System.out.println("  " + describeFeedRow(row));
            for (int c = 0; c < feedsAdapter.getChildrenCount(g); c++) {
                System.out.println("    " + describeFeedRow(feedsAdapter.getChildView(g, c, false, null, feedsList)));
            }
        }

        ListFragment entriesFragment = (ListFragment) home.getFragmentManager().findFragmentById(R.id.entries_list_fragment);
        final ListView entriesList = entriesFragment.getListView();
        // Waits for exactly four items, the number of entries seeded; any other count keeps it
        // idling.
        MainLooper.idleUntil(() -> entriesList.getAdapter() != null && entriesList.getAdapter().getCount() == 4);
        System.out.println("Entries:");
        View[] rows = new View[entriesList.getAdapter().getCount()];
        for (int position = 0; position < rows.length; position++) {
            rows[position] = entriesList.getAdapter().getView(position, null, entriesList);
            System.out.println("  " + position + ": " + describeEntryRow(rows[position]));
        }

        // Ids are taken before the clicks, which pass them with the rows built above to the list's
        // click and long-click handlers.
        long readId = entriesList.getAdapter().getItemId(1);
        long favoriteId = entriesList.getAdapter().getItemId(2);
        entriesList.performItemClick(rows[1], 1, readId);
        entriesList.getOnItemLongClickListener().onItemLongClick(entriesList, rows[2], 2, favoriteId);
        System.out.println("Clicked row 1, long-clicked row 2:");
        // The same row views are described again to show what the click and long click changed on
        // them.
        System.out.println("  row 1 now " + describeEntryRow(rows[1]));
        System.out.println("  row 2 now " + describeEntryRow(rows[2]));
        // Waits 300 ms of real time, not looper time, before the provider is read back.
        Thread.sleep(300);
        // No projection, selection or order is given, so every column of every entry is returned.
        // try-with-resources closes the cursor.
        try (Cursor cursor = FeedFixtures.resolver().query(FeedData.EntryColumns.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                System.out.println("  provider: entry " + cursor.getLong(cursor.getColumnIndex("_id"))
                        + " \"" + cursor.getString(cursor.getColumnIndex("title")) + "\" isread="
                        + cursor.getString(cursor.getColumnIndex("isread")) + " favorite=" + cursor.getInt(cursor.getColumnIndex("favorite")));
            }
        }

        // HomeActivity's handler starts AboutActivity for any item, so an empty RoboMenuItem is
        // enough when that is the launched screen.
        home.onOptionsItemSelected(new RoboMenuItem());
        Activity about = Robolectric.buildActivity(com.zenlator.urdunews.activity.AboutActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        System.out.println("About screen: " + ((TextView) about.findViewById(R.id.versiontxt)).getText());
        // A single ACTION_DOWN at (10, 10) on the layout; isFinishing then shows whether that
        // touch closed the screen.
        about.findViewById(R.id.aboutlayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        System.out.println("About closed by a touch: " + about.isFinishing());
    }

    /**
     * An indicator that is not visible marks a plain feed; otherwise the drawable's resource id
     * tells expanded from collapsed. The icon flag is set when the text has a left compound
     * drawable, giving e.g. "World [group, collapsed, icon]".
     */
    private static String describeFeedRow(View row) {
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        ImageView indicator = (ImageView) row.findViewById(R.id.indicator);
        String state = indicator.getVisibility() != View.VISIBLE ? "feed"
                : shadowOf(indicator.getDrawable()).getCreatedFromResId() == R.drawable.group_expanded ? "group, expanded" : "group, collapsed";
        boolean icon = text.getCompoundDrawables()[0] != null;
        return text.getText() + " [" + state + (icon ? ", icon" : "") + "]";
    }

    /**
     * Ad rows are NativeExpressAdView instances and are described by their ad unit. Other rows
     * report the title, the time text, the title colour as ARGB hex (opaque black prints
     * ff000000), the image drawable's class or none, and whether the favorite icon is visible.
     */
    private static String describeEntryRow(View row) {
        if (row instanceof NativeExpressAdView) {
            return "ad row, unit " + ((NativeExpressAdView) row).getAdUnitId();
        }
        TextView title = (TextView) row.findViewById(R.id.title_textview);
        Drawable image = ((ImageView) row.findViewById(R.id.main_image)).getDrawable();
        return "\"" + title.getText() + "\" at " + ((TextView) row.findViewById(R.id.time_textview)).getText()
                + ", title colour #" + Integer.toHexString(title.getCurrentTextColor())
                + ", image " + (image == null ? "none" : image.getClass().getSimpleName())
                + ", favorite " + (row.findViewById(R.id.favorite_icon).getVisibility() == View.VISIBLE ? "shown" : "hidden");
    }
}
