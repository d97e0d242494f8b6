package com.zenlator.urdunews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.adapter.FeedsCursorAdapter;
import com.zenlator.urdunews.provider.FeedData;

/**
 * The launcher: the feed groups and feeds above, the entry list below, and an options menu that
 * opens the About screen.
 */
public class HomeActivity extends BaseActivity {

    /**
     * The full version shows no ads in the entry list.
     */
    public static boolean isFullVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ExpandableListView feedsList = (ExpandableListView) findViewById(R.id.feeds_list);
        feedsList.setAdapter(new FeedsCursorAdapter(this, FeedData.FeedColumns.GROUPS_CONTENT_URI));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AboutActivity.class));
        return true;
    }
}
