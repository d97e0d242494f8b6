/*
 * Shows feeds and feed groups in an expandable list backed by a cursor-loading base class, using
 * one layout for both levels. Top-level rows flagged as groups show an expand indicator and their
 * name. Other top-level rows are drawn as plain feeds through bindChildView. The children of a
 * group come from the feed URI built from the group's _id. Column indices are cached once, from
 * the first cursor passed to onCursorLoaded or onCursorChanged.
 */
package com.zenlator.urdunews.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.UiUtils;

public class FeedsCursorAdapter extends CursorLoaderExpandableListAdapter {

    /**
     * Column Indexes
     */
    private int isGroupColumn = -1;
    /**
     * All indices start at -1 to mean not yet read. isGroupColumn still being -1 is what lets
     * updateColumnIndices fill them in.
     */
    private int nameColumn = -1;
    private int idColumn = -1;
    private int urlColumn = -1;
    private int iconColumn = -1;

    public FeedsCursorAdapter(Activity activity, Uri contentUri) {
        super(activity, contentUri, R.layout.item_feed_list, R.layout.item_feed_list);
    }

    @Override
    protected void onCursorLoaded(Context context, Cursor cursor) {
        updateColumnIndices(cursor);
    }

    @Override
    protected void bindChildView(View view, final Context context, Cursor cursor) {
        view.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        final long feedId = cursor.getLong(idColumn);

        // When the icon blob gives no bitmap, the drawable is cleared so a recycled view does not
        // keep another feed's icon.
        final Bitmap iconBitmap = UiUtils.getIconBitmap(cursor.getBlob(iconColumn));
        if (iconBitmap != null) {
            BitmapDrawable iconBmpDrawable = new BitmapDrawable(context.getResources(), iconBitmap);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconBmpDrawable, null, null, null);

        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Falls back to the feed URL when the feed has no name.
        textView.setText(cursor.isNull(nameColumn) ? cursor.getString(urlColumn) : cursor.getString(nameColumn));
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ImageView indicatorView = (ImageView) view.findViewById(R.id.indicator);
        // An isgroup value of 1 marks a group; anything else is a feed listed at the top level.
        if (cursor.getInt(isGroupColumn) == 1) {
            indicatorView.setVisibility(View.VISIBLE);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setEnabled(true);
            textView.setText(cursor.getString(nameColumn));

            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            textView.setText(cursor.getString(nameColumn));

            if (isExpanded) {
                indicatorView.setImageResource(R.drawable.group_expanded);
            } else {
                indicatorView.setImageResource(R.drawable.group_collapsed);
            }
        } else {
            // Top-level feeds reuse the child binding and hide the indicator entirely.
            this.bindChildView(view, context, cursor);
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Uri getChildrenUri(Cursor cursor) {

        // The group's own _id selects which feeds are its children.
        return FeedData.FeedColumns.contentUri(cursor.getLong(idColumn));
    }

    @Override
    public void notifyDataSetChanged() {
        updateColumnIndices(null);
        super.notifyDataSetChanged();
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        updateColumnIndices(cursor);
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateColumnIndices(null);
        super.notifyDataSetInvalidated();
    }

    private synchronized void updateColumnIndices(Cursor cursor) {
        // Indices are read only once, so later cursors are assumed to share the first cursor's
        // column layout.
        if (cursor != null && isGroupColumn == -1) {
            isGroupColumn = cursor.getColumnIndex("isgroup");
            nameColumn = cursor.getColumnIndex("name");
            idColumn = cursor.getColumnIndex("_id");
            urlColumn = cursor.getColumnIndex("url");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }
}
