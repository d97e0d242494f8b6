/*
 * Keeps one group cursor and a SparseArray of child cursors by group position. Both are set only
 * by the LoaderManager callbacks and read by the BaseExpandableListAdapter methods. Expanding a
 * group restarts its child loader with the Uri from getChildrenUri; collapsing destroys it. A
 * finished load stores the cursor and notifies the list, while a reset drops it and invalidates.
 * Until the groups load finishes, the adapter reports no groups.
 */
package com.zenlator.urdunews.adapter;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter whose groups come from a content Uri and whose children, for each
 * expanded group, come from the Uri that getChildrenUri gives for the group's row. Both are
 * loaded by the activity's LoaderManager: loader 0 holds the groups, loader n + 1 the children of
 * group n.
 */
public abstract class CursorLoaderExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Child loaders use group position + 1, so group 0 gets id 1 and never collides with this id.
     */
    private static final int GROUPS_LOADER_ID = 0;
    /**
     * Bundle key that carries the children Uri from onGroupExpanded to onCreateLoader.
     */
    private static final String CHILDREN_URI = "childrenUri";

    private final Activity activity;
    private final LayoutInflater inflater;
    private final int groupLayout;
    private final int childLayout;
    private final Uri groupsUri;
    /**
     * Null until the groups loader delivers, and again after it resets; getGroupCount treats null
     * as 0.
     */
    private Cursor groupCursor;
    /**
     * Keyed by group position, not by loader id.
     */
    private final SparseArray<Cursor> childrenCursors = new SparseArray<Cursor>();

    private final LoaderManager.LoaderCallbacks<Cursor> callbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Child loaders read their Uri from args, so they must be started with a Bundle
            // holding it, as onGroupExpanded does.
            Uri uri = id == GROUPS_LOADER_ID ? groupsUri : (Uri) args.getParcelable(CHILDREN_URI);
            return new CursorLoader(activity, uri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == GROUPS_LOADER_ID) {
                groupCursor = cursor;
                onCursorLoaded(activity, cursor);
            } else {
                // Loader id minus one gives the group position, so loader 3 stores its cursor
                // under group 2.
                childrenCursors.put(loader.getId() - 1, cursor);
                onCursorChanged(cursor);
            }
            // Notifies after storing, so the list rereads counts and rows from the new cursor.
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == GROUPS_LOADER_ID) {
                // Only the reference is dropped; the CursorLoader closes its own cursor on reset.
                groupCursor = null;
            } else {
                childrenCursors.remove(loader.getId() - 1);
            }
            notifyDataSetInvalidated();
        }
    };

    public CursorLoaderExpandableListAdapter(Activity activity, Uri groupsUri, int groupLayout, int childLayout) {
        this.activity = activity;
        this.groupsUri = groupsUri;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
        this.inflater = LayoutInflater.from(activity);
        // initLoader reuses a loader already registered under id 0, with its data, if the
        // LoaderManager holds one.
        activity.getLoaderManager().initLoader(GROUPS_LOADER_ID, null, callbacks);
    }

    protected abstract void onCursorLoaded(Context context, Cursor cursor);

    public abstract void onCursorChanged(Cursor cursor);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    protected abstract Uri getChildrenUri(Cursor groupCursor);

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        Bundle args = new Bundle();
        // getGroup moves the shared group cursor to this position before getChildrenUri reads it.
        // restartLoader makes each expand load afresh from the current Uri.
        args.putParcelable(CHILDREN_URI, getChildrenUri((Cursor) getGroup(groupPosition)));
        activity.getLoaderManager().restartLoader(groupPosition + 1, args, callbacks);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Destroying the loader resets it, which removes its cursor, so the group reports 0
        // children again.
        activity.getLoaderManager().destroyLoader(groupPosition + 1);
    }

    @Override
    public int getGroupCount() {
        return groupCursor == null ? 0 : groupCursor.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor children = childrenCursors.get(groupPosition);
        return children == null ? 0 : children.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The one shared cursor is moved and returned, so the result is valid only until the next
        // call that moves it.
        groupCursor.moveToPosition(groupPosition);
        return groupCursor;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Precondition: the group's children have loaded. Otherwise children is null, and
        // getChildrenCount reports 0 for that group.
        Cursor children = childrenCursors.get(groupPosition);
        children.moveToPosition(childPosition);
        return children;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Cursor cursor = (Cursor) getGroup(groupPosition);
        // Both group and child cursors must include an _id column, and hasStableIds relies on
        // these ids.
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor cursor = (Cursor) getChild(groupPosition, childPosition);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled convertView is rebound as it is, so it must have come from groupLayout.
        View view = convertView != null ? convertView : inflater.inflate(groupLayout, parent, false);
        bindGroupView(view, activity, (Cursor) getGroup(groupPosition), isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(childLayout, parent, false);
        bindChildView(view, activity, (Cursor) getChild(groupPosition, childPosition));
        return view;
    }
}
