/*
 * Robolectric tests that launch the home activity against a provider filled by FeedFixtures and
 * check what the feed list and the entries list bind. They also cover the about screen, ad
 * placement, and the read and favourite toggles. Lists fill and clicks are stored later than the
 * call that starts them, so the helpers idle the main looper until an adapter reaches a given
 * count or a stored column reaches a given value, and only then do the tests assert. Unless the
 * full version is on, position 0 of the entries list is an ad view, so entry rows are read from
 * position 1.
 */
package com.zenlator.urdunews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.database.Cursor;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.activity.AboutActivity;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.adapter.EntriesCursorAdapter;
import com.zenlator.testing.MainLooper;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {

    @After
    public void fullVersionOff() {
        // isFullVersion is static, so a value set by one test would otherwise change ad positions
        // in every later test.
        HomeActivity.isFullVersion = false;
    }

    /**
     * Builds HomeActivity from the real launcher intent; setup() creates, starts, resumes and
     * shows it.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(HomeActivity.class, FeedFixtures.launcherIntent()).setup().get();
    }

    /**
     * Waits for an exact count, not just a non-null adapter, so no test reads a half-filled list.
     * The count equals the number of entries because the ad replaces the view at position 0 rather
     * than adding a row: two entries give 2.
     */
    private static ListView entriesList(Activity home, int rows) {
        ListView list = ((ListFragment) home.getFragmentManager().findFragmentById(R.id.entries_list_fragment)).getListView();
        MainLooper.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * The caller owns the returned cursor and must close it; moveToFirst leaves it on the single
     * matching row.
     */
    private static Cursor entry(long id) {
        Cursor cursor = FeedFixtures.resolver().query(FeedData.EntryColumns.CONTENT_URI, null, "entries._id = ?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Polls instead of reading once, so a write that lands after the click still passes.
     * String.valueOf turns a SQL NULL into the text "null", and that is how a cleared column is
     * awaited.
     */
    private static void waitForColumn(long id, String column, String value) {
        MainLooper.idleUntil(() -> {
            try (Cursor cursor = entry(id)) {
                return String.valueOf(cursor.getString(cursor.getColumnIndex(column))).equals(value);
            }
        });
    }

    @Test
    public void appStartStoresRefreshFlagAndOpensLauncher() {
        // The default passed is true, so this only holds if a false value was stored before any
        // activity launched.
        assertFalse(PrefUtils.getBoolean("IS_REFRESHING", true));
        assertEquals(HomeActivity.class.getName(), FeedFixtures.launcherIntent().getComponent().getClassName());
        assertFalse(launch().isFinishing());
    }

    @Test
    public void aboutOpensFromMenuShowsVersionAndClosesOnTouch() {
        Activity home = launch();
        // A RoboMenuItem with no id set is the item used here to open the about screen; the intent
        // it starts then builds AboutActivity.
        home.onOptionsItemSelected(new RoboMenuItem());
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("V1.2 (12)", ((TextView) about.findViewById(R.id.versiontxt)).getText().toString());
        // A single ACTION_DOWN at (1, 1) on the layout is enough to finish the activity; no
        // ACTION_UP follows.
        about.findViewById(R.id.aboutlayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedListBindsGroupsAndFeedsApart() throws Exception {
        new FeedFixtures();
        Activity home = launch();
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.feeds_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Three top-level rows: the Bangladesh group, World and the unnamed feed; the two feeds
        // inside the group are not counted.
        MainLooper.idleUntil(() -> adapter.getGroupCount() == 3);

        View group = adapter.getGroupView(0, false, null, list);
        ImageView indicator = (ImageView) group.findViewById(R.id.indicator);
        assertEquals("Bangladesh", ((TextView) group.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(R.drawable.group_collapsed, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        // After expanding, the child count is awaited, then the group view is rebound with
        // isExpanded true to see the indicator drawable change.
        list.expandGroup(0);
        MainLooper.idleUntil(() -> adapter.getChildrenCount(0) == 2);
        indicator = (ImageView) adapter.getGroupView(0, true, null, list).findViewById(R.id.indicator);
        assertEquals(R.drawable.group_expanded, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        View child = adapter.getChildView(0, 0, false, null, list);
        TextView childText = (TextView) child.findViewById(android.R.id.text1);
        assertEquals("Latest", childText.getText().toString());
        assertEquals(View.INVISIBLE, child.findViewById(R.id.indicator).getVisibility());
        // Latest was inserted with icon bytes and Sports without, so only Latest gets a left
        // compound drawable (index 0).
        assertNotNull(childText.getCompoundDrawables()[0]);
        TextView iconless = (TextView) adapter.getChildView(0, 1, true, null, list).findViewById(android.R.id.text1);
        assertNull(iconless.getCompoundDrawables()[0]);

        // A top-level feed goes through the child binding and hides the indicator; no name shows the URL
        // beside the feed's own icon.
        View unnamed = adapter.getGroupView(2, false, null, list);
        // A top-level feed's indicator is GONE, while a child row's is only INVISIBLE.
        assertEquals(View.GONE, unnamed.findViewById(R.id.indicator).getVisibility());
        assertEquals("http://feeds.example/unnamed.xml", ((TextView) unnamed.findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(((TextView) unnamed.findViewById(android.R.id.text1)).getCompoundDrawables()[0]);
    }

    @Test
    public void entryRowsBindAndAdsTakeTheirPositions() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        // Entries get falling dates; the newest, "first", lies under the ad at position 0, so
        // "second" is checked at position 1.
        FeedFixtures.insertEntry(feeds.sportsFeedId, "first", "BBC Urdu", null, 3000);
        // An empty image URL is expected to give a TextDrawable carrying the title instead of a
        // loaded picture.
        FeedFixtures.insertEntry(feeds.worldFeedId, "second", "VOA news", "", 2000);
        ListView list = entriesList(launch(), 2);

        assertTrue(list.getAdapter().getView(0, null, list) instanceof NativeExpressAdView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("second", ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.time_textview)).getText().length() > 0);
        assertEquals(R.drawable.ic_voa_blue, shadowOf(((ImageView) row.findViewById(R.id.author_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_world, shadowOf(((ImageView) row.findViewById(R.id.categ_image)).getDrawable()).getCreatedFromResId());
        TextDrawable image = (TextDrawable) ((ImageView) row.findViewById(R.id.main_image)).getDrawable();
        assertEquals("second", image.getText());
        // A new entry is not a favourite, so its star is INVISIBLE and still keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.favorite_icon).getVisibility());
    }

    @Test
    public void authorAndCategoryPickTheirIconsByTheme() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        FeedFixtures.insertEntry(feeds.sportsFeedId, "first", "Jang", null, 4000);
        FeedFixtures.insertEntry(feeds.sportsFeedId, "jasarat", "Daily Jasarat", "http://images.example/j.jpg", 3000);
        FeedFixtures.insertEntry(feeds.worldFeedId, "bbc", "BBC News", null, 2000);
        // The theme is set before launch, so the adapter binds the _w icon variants from the
        // start.
        PrefUtils.putBoolean("lighttheme", false);
        ListView list = entriesList(launch(), 3);

        View jasarat = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.ic_jasarat_w, shadowOf(((ImageView) jasarat.findViewById(R.id.author_image)).getDrawable()).getCreatedFromResId());
        // The main image is expected to come from the jasarat_3_w resource even though this entry
        // has an image URL.
        assertEquals(R.drawable.jasarat_3_w, shadowOf(((ImageView) jasarat.findViewById(R.id.main_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_sports_w, shadowOf(((ImageView) jasarat.findViewById(R.id.categ_image)).getDrawable()).getCreatedFromResId());
        View bbc = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.ic_bbc_w, shadowOf(((ImageView) bbc.findViewById(R.id.author_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void adPositionsFollowIntervalAndCountUnlessFullVersion() {
        // The adapter is built directly, without an activity, so only position and the
        // full-version flag decide the view type.
        EntriesCursorAdapter adapter = new EntriesCursorAdapter(RuntimeEnvironment.getApplication(), FeedData.EntryColumns.CONTENT_URI, null, R.layout.item_entry_list, true);
        int[] types = new int[31];
        for (int position = 0; position < types.length; position++) {
            types[position] = adapter.getItemViewType(position);
        }
        // The asserted pattern puts an ad at 0 and at every tenth position from 9 (9, 19, 29),
        // with types 2 and 1 alternating, while positions 1, 10, 20 and 30 stay type 0, a plain
        // entry.
        assertEquals(2, types[0]);
        assertEquals(1, types[9]);
        assertEquals(2, types[19]);
        assertEquals(1, types[29]);
        assertEquals(0, types[10] + types[30] + types[1] + types[20]);

        HomeActivity.isFullVersion = true;
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(9));
    }

    @Test
    public void clickTogglesReadStateAndStoresIt() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        FeedFixtures.insertEntry(feeds.sportsFeedId, "first", "Jang", null, 3000);
        long id = FeedFixtures.insertEntry(feeds.sportsFeedId, "second", "Jang", null, 2000);
        ListView list = entriesList(launch(), 2);
        View row = list.getAdapter().getView(1, null, list);
        TextView title = (TextView) row.findViewById(R.id.title_textview);
        // The unread colour is captured first, so the second click is checked against it without
        // hard-coding a theme colour.
        int unreadColor = title.getCurrentTextColor();

        // The first click greys the title at once and stores isread 1; the second restores the
        // colour and clears isread to NULL.
        list.performItemClick(row, 1, id);
        assertEquals(Color.parseColor("#B6B6B4"), title.getCurrentTextColor());
        waitForColumn(id, "isread", "1");

        list.performItemClick(row, 1, id);
        assertEquals(unreadColor, title.getCurrentTextColor());
        waitForColumn(id, "isread", "null");
    }

    @Test
    public void longClickTogglesFavoriteAndStoresIt() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        FeedFixtures.insertEntry(feeds.sportsFeedId, "first", "Jang", null, 3000);
        long id = FeedFixtures.insertEntry(feeds.sportsFeedId, "second", "Jang", null, 2000);
        ListView list = entriesList(launch(), 2);
        View row = list.getAdapter().getView(1, null, list);

        // The listener is called directly with row, position and id. Favorite toggles between 1
        // and 0, unlike isread, which is cleared to NULL.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, id);
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite_icon).getVisibility());
        waitForColumn(id, "favorite", "1");

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, id);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.favorite_icon).getVisibility());
        waitForColumn(id, "favorite", "0");
    }

    @Test
    public void adRowsIgnoreClicks() throws Exception {
        FeedFixtures feeds = new FeedFixtures();
        long id = FeedFixtures.insertEntry(feeds.sportsFeedId, "first", "Jang", null, 3000);
        ListView list = entriesList(launch(), 1);
        View ad = list.getAdapter().getView(0, null, list);
        list.performItemClick(ad, 0, id);
        // An ignored click gives nothing to wait for, so a fixed 100 ms pause lets any stray write
        // land before isread is checked.
        Thread.sleep(100);
        try (Cursor cursor = entry(id)) {
            assertTrue(cursor.isNull(cursor.getColumnIndex("isread")));
        }
        // Getting the same object back shows the ad view is kept and reused, even when no
        // convertView is passed.
        assertSame(ad, list.getAdapter().getView(0, null, list));
    }
}
