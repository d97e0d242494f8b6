/*
 * Shows the provider's entries in a list. onActivityCreated builds the adapter without a cursor
 * and starts loader 0. That loader's CursorLoader queries the entries Uri and hands each result to
 * the adapter through swapCursor. Clicks and long clicks go to the adapter with the row id and the
 * row's view.
 */
package com.zenlator.urdunews.fragment;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.adapter.EntriesCursorAdapter;
import com.zenlator.urdunews.provider.FeedData;

/**
 * The entry list. A click flips an entry's read state, a long click its favorite state. Unless
 * the app is the full version, an ad takes the first row and every adInterval-th row, adCount
 * times.
 */
public class EntriesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static int adInterval = 10;
    public static int adCount = 3;

    private EntriesCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
        // delivers the first one.
        adapter = new EntriesCursorAdapter(getActivity(), FeedData.EntryColumns.CONTENT_URI, null, R.layout.item_entry_list, !HomeActivity.isFullVersion);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleFavorite(id, view);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        // initLoader reuses loader 0 if it already exists, for instance after a configuration
        // change, instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.toggleReadState(id, v);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With a null projection and sort order, the provider returns every mapped entry column,
        // newest date first.
        return new CursorLoader(getActivity(), FeedData.EntryColumns.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the adapter no longer reads it.
        adapter.swapCursor(null);
    }
}
