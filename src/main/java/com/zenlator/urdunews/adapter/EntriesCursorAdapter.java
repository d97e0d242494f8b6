/*
 * Binds article rows from a cursor into a list, and mixes two native ad views into fixed positions
 * when the app is not the full version. getItemViewType decides for each position whether it is an
 * article (type 0) or an ad (type 1 or 2). getView hands ad positions one of the two prebuilt ad
 * views and passes article positions to the cursor adapter, which then calls bindView. Column
 * indices are cached in fields by updateColumnIndices, which runs in the constructor and before
 * each cursor change, so bindView relies on them matching the current cursor. toggleReadState and
 * toggleFavorite update a row's view at once and then write the change to the content provider on
 * a background thread.
 */
package com.zenlator.urdunews.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mylanguageapps.banglanews.R;
import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.fragment.EntriesListFragment;
import com.zenlator.urdunews.provider.FeedData;
import com.zenlator.urdunews.utils.CircleTransform;
import com.zenlator.urdunews.utils.NetworkUtils;
import com.zenlator.urdunews.utils.PrefUtils;
import com.zenlator.urdunews.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class EntriesCursorAdapter extends ResourceCursorAdapter {

    private final boolean adsEnabled;
    private final CircleTransform circleTransform = new CircleTransform();
    private final Uri contentUri;
    /**
     * Cached cursor column indices, set by updateColumnIndices. getColumnIndex gives -1 for any
     * column the cursor lacks.
     */
    private int dateColumn;
    private int favoriteColumn;
    private int idColumn;
    private int imageUrlColumn;
    private int isReadColumn;
    private int titleColumn;
    private int authorColumn;
    private int nameColumn;
    private int iconColumn;
    private int feedIdColumn;
    /**
     * Title color for unread rows. Read rows use a fixed light gray instead.
     */
    private int secondaryTextColor;
    private Context context;
    /**
     * Each ad view is built once in the constructor. getView then returns the same instance for
     * every position of its type.
     */
    private NativeExpressAdView firstAdView;
    private NativeExpressAdView secondAdView;


    public EntriesCursorAdapter(Context context, Uri contentUri, Cursor c, int layout, boolean adsEnabled) {
        super(context, layout, c, 0);
        this.contentUri = contentUri;
        this.adsEnabled = adsEnabled;
        this.secondaryTextColor = context.getResources().getColor(android.support.v7.appcompat.R.color.abc_secondary_text_material_light);

        this.context = context;

        // Ad sizes are in density-independent pixels, so the pixel width is divided by density.
        // For example, 1080 px at density 3.0 gives 360 dp.
        float scale = this.context.getResources().getDisplayMetrics().density;
        int adWidth = (int) (this.context.getResources().getDisplayMetrics().widthPixels / scale);

        // Check if it's tablet or smart phone and adjust ad width accordingly
        if (this.context.getResources().getBoolean(R.bool.isTablet)) {
            // On tablets the ad width is reduced by 290 dp; for example, 1280 dp becomes 990 dp.
            adWidth = adWidth - 290;
        }

        // Both ad views share this size, 100 dp tall, and the same ad unit id from resources.
        AdSize adSize = new AdSize(adWidth, 100);

        firstAdView = new NativeExpressAdView(this.context);
        firstAdView.setAdSize(adSize);
        firstAdView.setAdUnitId(this.context.getResources().getString(R.string.nativeAdId));

        secondAdView = new NativeExpressAdView(this.context);
        secondAdView.setAdSize(adSize);
        secondAdView.setAdUnitId(this.context.getResources().getString(R.string.nativeAdId));

        // Indices must be set before any bindView. This only takes effect when c is non-null and
        // has at least one row.
        updateColumnIndices(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Type 0 is an article row; types 1 and 2 select the first or the second ad view.
        int type = getItemViewType(position);

        switch (type) {
            case 1: {
                AdRequest request = new AdRequest.Builder().addTestDevice("FC898021BB28A8A963A4D83F7089ABF0")
                        .addTestDevice("A1C33F6E86EFD8F97D7E5F744522FFD2").build();
                // A fresh ad request is loaded on every getView call for this position.
                // convertView is ignored because the single shared ad view is always returned.
                firstAdView.loadAd(request);
                view = firstAdView;
                break;
            }
            case 2: {
                AdRequest request = new AdRequest.Builder().addTestDevice("FC898021BB28A8A963A4D83F7089ABF0")
                        .addTestDevice("A1C33F6E86EFD8F97D7E5F744522FFD2").build();
                secondAdView.loadAd(request);
                view = secondAdView;
                break;
            }
            default:
                // Article rows go through the cursor adapter, which moves the cursor to the
                // position and calls newView when needed, then bindView.
                view = super.getView(position, convertView, parent);
        }

        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        String rowTitle = cursor.getString(titleColumn);
        // Rows whose title contains the marker text native_ads get no binding at all, so their
        // views keep whatever they showed before.
        if (!rowTitle.contains("native_ads")) {
            // Child lookups and one-off styling run only the first time a view is bound. The
            // holder is cached on the view under R.id.holder, so recycled views skip this block.
            if (view.getTag(R.id.holder) == null) {
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title_textview);
                holder.timeView = (TextView) view.findViewById(R.id.time_textview);
                holder.mainImageView = (ImageView) view.findViewById(R.id.main_image);
                holder.favoriteIconView = (ImageView) view.findViewById(R.id.favorite_icon);
                holder.authorImageView = (ImageView) view.findViewById(R.id.author_image);
                holder.categoryImageView = (ImageView) view.findViewById(R.id.categ_image);
                holder.authorLayout = (RelativeLayout) view.findViewById(R.id.author_relativelayout);
                holder.categoryLayout = (RelativeLayout) view.findViewById(R.id.categ_relativelayout);

                view.setTag(R.id.holder, holder);

//Changing between languages
                switch ("BanglaNews") {

                    case "ArabicNews":
                        break;
                    case "PashtoNews":
                        // Check the SDK version
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/ScheherazadeRegOT.ttf");
                            holder.titleView.setTypeface(font);
                        }
                        break;
                    case "BanglaNews":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/PDMS_NafeesJauharShip.ttf");
                            holder.titleView.setTypeface(font);
                        }
                        break;
                    default:
                        // Check the SDK version
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Mehr_Nastaliq_beta.ttf");
                            holder.titleView.setTypeface(font);
                        }
                        break;
                }

//Check the SDK version
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    float screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
                    int imageHeight = (int) (screenWidth / 1.6);

                    holder.mainImageView.setMinimumHeight(imageHeight);
                } else {
                    holder.mainImageView.setAdjustViewBounds(true);
                }

                // Only on API 16 with the light theme (true when the preference is unset) do the
                // author and category strips get an explicit background color.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorLayout.setBackgroundColor(context.getResources().getColor(R.color.list_item_categ_author_color));
                    holder.categoryLayout.setBackgroundColor(context.getResources().getColor(R.color.list_item_categ_author_color));
                }

            }

            // This point is reached for every bound row, new or recycled, so each view field used
            // below has to be set again for the current row.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
            String title = cursor.getString(titleColumn);
            holder.titleView.setText(title);

            final long feedID = cursor.getLong(feedIdColumn);
            final String fCategory = cursor.getString(nameColumn);
            final String author = cursor.getString(authorColumn);

            // The author text picks a logo by substring, and the first match wins. The longer
            // author text that shares a prefix is tested before the shorter one, so it is not
            // caught by the shorter test. If nothing matches, the icon from the view's previous
            // row stays. Light and dark variants follow the lighttheme preference.
            if (author.contains("Jasarat")) {
                if (PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_jasarat));
                } else {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_jasarat_w));
                }
            } else if (author.contains("BBC Urdu")) {
                holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bbc_urdu));
            } else if (author.contains("Jang")) {
                if (PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_jang));
                } else {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_jang_w));
                }
            } else if (author.contains("VOA")) {
                holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa_blue));
            } else if (author.contains("BBC ")) {
                if (PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bbc));
                } else {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bbc_w));
                }
            } else if (author.contains("Ittefaq")) {
                if (PrefUtils.getBoolean("lighttheme", true)) {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ittefaq));
                } else {
                    holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ittefaq_w));
                }
            } else if (author.contains("voa")) {
                holder.authorImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa_blue));
            }


            // The feed name selects the category icon. Names with no matching case leave the
            // previous icon in place, and some cases use the same drawable for both themes.
            switch (fCategory) {
                case "Multimedia":
                    holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.icon_multimedia : R.drawable.icon_multimedia));
                    break;
                case "Geo":
                    holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(PrefUtils.getBoolean("lighttheme", true) ? R.drawable.icon_geo : R.drawable.icon_geo));
                    break;
                case "World":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_world));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_world_w));
                    }

                    break;
                case "Afghanistan":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_afghanistan));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_afghanistan_w));
                    }
                    break;
                case "Pakhtunkhwa":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pokhtonkhwa));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pokhtonkhwa_w));
                    }
                    break;
                case "VOA":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa_w));
                    }
                    break;
                case "Sports":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sports));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sports_w));
                    }
                    break;
                case "Science":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_science));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_science_w));
                    }
                    break;
                case "Ittefaq":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ittefaq));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ittefaq_w));
                    }
                    break;
                case "India":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_india));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_india_w));
                    }
                    break;
                case "Pakistan":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pakistan));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pakistan_w));
                    }
                    break;
                case "Latest":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_latest));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_latest_w));
                    }
                    break;
                case "PashtoVOA":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa_w));
                    }
                    break;
                case "BanglaVOA":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_voa_w));
                    }
                    break;
                case "Iran":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iran));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iran_w));
                    }
                    break;
//Arabic News

                case "\u0639\u0627\u0644\u0645":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_world));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_world_w));
                    }
                    break;
                case "\u0634\u0631\u0642 \u0623\u0648\u0633\u0637":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_middleeast));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_middleeast_w));
                    }
                    break;
                case "\u0631\u064a\u0627\u0636\u0629":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sports));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sports_w));
                    }
                    break;
                case "\u0639\u0644\u0648\u0645 \u0648\u062a\u0643\u0646\u0648\u0644\u0648\u062c\u064a\u0627":
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_science));
                    } else {
                        holder.categoryImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_science_w));
                    }
                    break;
            }


            // An empty or null image URL becomes null, which leads to the text placeholder below.
            // Otherwise NetworkUtils builds the URL from the entry id and the stored value.
            String imgUrl = cursor.getString(imageUrlColumn);
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = null;
            } else {
                imgUrl = NetworkUtils.getImageUrl(cursor.getLong(idColumn), imgUrl);
            }

            // MATERIAL.getColor picks from a fixed palette by the key's hash, so every entry of
            // one feed gets the same placeholder color.
            int iconColor = ColorGenerator.MATERIAL.getColor(Long.valueOf(feedID));
            String shortName;
//Initialising the text drawable
            if (title.length() > 14) {
                shortName = title.subSequence(0, 14).toString();
            } else {
                shortName = title.subSequence(0, title.length()).toString();
            }

            // A short name that contains Latest is replaced with the fixed escaped caption.
            if (shortName.contains("Latest")) {
                shortName = "\u062a\u062c\u0627\u0631\u062a\u06cc \u062e\u0628\u0631\u06cc\u06ba";
            }

//Checking the layout and adapting the drawable width and height respectively
            int width = 160;
            int height = 90;

            // Tablets get a larger placeholder, 220 by 120 instead of 160 by 90.
            if (this.context.getResources().getBoolean(R.bool.isTablet)) {
                width = 220;
                height = 120;
            }

            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .fontSize(14)
                    .width(width).height(height)
                    .endConfig()
                    .buildRect(fCategory == null ? "" : shortName, iconColor);


            // When there is a URL, entries by the author matched in the first logo branch show a
            // bundled image instead of loading it. All others load through Picasso, which shows
            // the text drawable while loading and on error.
            if (imgUrl != null) {
                if (author.contains("Jasarat")) {
                    if (PrefUtils.getBoolean("lighttheme", true)) {
                        holder.mainImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.jasarat_3));
                    } else {
                        holder.mainImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.jasarat_3_w));
                    }
                } else {
                    Picasso.with(context).load(imgUrl).placeholder(drawable).error(drawable).into(holder.mainImageView);
                }
            } else {
                // Cancelling first stops a load started for this recycled view's previous row from
                // replacing the placeholder later.
                Picasso.with(context).cancelRequest(holder.mainImageView);
                holder.mainImageView.setImageDrawable(drawable);
            }

            // Favorite is stored as an integer, and only 1 counts as set.
            holder.isFavorite = cursor.getInt(favoriteColumn) == 1;
            holder.favoriteIconView.setVisibility(holder.isFavorite ? View.VISIBLE : View.INVISIBLE);

            long time = cursor.getLong(dateColumn);
            holder.timeView.setText(StringUtils.formatDateTime(time));

            holder.titleView.setEnabled(true);
            // A null isread value means unread. Any non-null value, including 0, counts as read.
            if (cursor.isNull(isReadColumn)) { // Unread
                holder.titleView.setTextColor(secondaryTextColor);
                holder.isRead = false;
            } else { // Read
                holder.titleView.setTextColor(Color.parseColor("#B6B6B4"));
                holder.isRead = true;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns, so the list keeps separate recycle
        // pools for articles and for each ad slot.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads appear only when the app is not the full version. Position 0 is always the second
        // ad, then the last row of each interval alternates between the two ads. For example, with
        // interval 10 and adCount 3, positions 9, 19 and 29 give types 1, 2 and 1.
        int type = 0;
        if (!HomeActivity.isFullVersion) {
            int interval = EntriesListFragment.adInterval;
            int adCount = EntriesListFragment.adCount;

            if (position == 0) {
                type = 2;
                return type;
            }

            for (int i = 1; i <= adCount; i++) {
                if (position == (i * interval) - 1) {
                    switch (i % 2) {
                        case 1:
                            type = 1;
                            return type;
                        case 0:
                            type = 2;
                            return type;
                    }
                }
            }
        }
        return type;
    }


    /**
     * Flips the read state shown in the view and stores it. The view must carry a holder from
     * bindView; without one nothing changes, not even the database.
     */
    public void toggleReadState(final long id, final View v) {
        final ViewHolder holder = (ViewHolder) v.getTag(R.id.holder);
        if (holder != null) {
            holder.isRead = !holder.isRead;
            holder.titleView.setEnabled(true);
            if (holder.isRead) {
                holder.titleView.setTextColor(Color.parseColor("#B6B6B4"));
            } else {
                holder.titleView.setTextColor(secondaryTextColor);
            }

            // The provider update for the row id runs on a new thread so the UI thread does not
            // block. The read and unread values come from FeedData.
            new Thread() {
                public void run() {
                    ContentResolver cr = MainApplication.getAppContext().getContentResolver();
                    cr.update(ContentUris.withAppendedId(contentUri, id), holder.isRead ? FeedData.getReadContentValues() : FeedData.getUnreadContentValues(), null, null);
                }
            }.start();
        }
    }

    /**
     * Follows the same pattern as toggleReadState, for the favorite column written as 1 or 0.
     */
    public void toggleFavorite(final long id, final View v) {
        final ViewHolder holder = (ViewHolder) v.getTag(R.id.holder);
        if (holder != null) {
            holder.isFavorite = !holder.isFavorite;
            if (holder.isFavorite) {
                holder.favoriteIconView.setVisibility(View.VISIBLE);
            } else {
                holder.favoriteIconView.setVisibility(View.INVISIBLE);
            }

            new Thread() {
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("favorite", holder.isFavorite ? 1 : 0);
                    ContentResolver cr = MainApplication.getAppContext().getContentResolver();
                    cr.update(ContentUris.withAppendedId(contentUri, id), values, null, null);
                }
            }.start();
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Indices are refreshed before the cursor is handed over, so the next bind reads the new
        // cursor's columns.
        updateColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        updateColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public void notifyDataSetChanged() {
        // Passing null leaves the cached indices as they are.
        updateColumnIndices(null);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        updateColumnIndices(null);
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    private void updateColumnIndices(Cursor cursor) {
        // A null or empty cursor keeps the previous indices, since no row will be bound from it.
        if (cursor != null && cursor.getCount() > 0) {
            idColumn = cursor.getColumnIndex("_id");
            titleColumn = cursor.getColumnIndex("title");
            authorColumn = cursor.getColumnIndex("author");
            imageUrlColumn = cursor.getColumnIndex("image_url");
            dateColumn = cursor.getColumnIndex("date");
            isReadColumn = cursor.getColumnIndex("isread");
            favoriteColumn = cursor.getColumnIndex("favorite");
            nameColumn = cursor.getColumnIndex("name");
            feedIdColumn = cursor.getColumnIndex("feedid");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }

    /**
     * Per-view cache of child views, plus the read and favorite state last bound or toggled. It is
     * stored on the row view under the R.id.holder tag.
     */
    private static class ViewHolder {
        public RelativeLayout categoryLayout;
        public RelativeLayout authorLayout;
        boolean isFavorite;
        boolean isRead;
        ImageView favoriteIconView;
        ImageView mainImageView;
        TextView timeView;
        TextView titleView;
        ImageView authorImageView;
        ImageView categoryImageView;
    }
}
