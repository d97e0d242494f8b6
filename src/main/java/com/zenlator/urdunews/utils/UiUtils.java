package com.zenlator.urdunews.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.provider.FeedData;

public class UiUtils {

    /**
     * The icon stored with the feed of that name, or null where there is none.
     */
    public static Bitmap getIconBitmap(String feedName) {
        if (feedName == null) {
            return null;
        }
        Cursor cursor = MainApplication.getAppContext().getContentResolver().query(FeedData.FeedColumns.CONTENT_URI,
                new String[]{"icon"}, "name = ? AND icon IS NOT NULL", new String[]{feedName}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                byte[] icon = cursor.getBlob(0);
                return BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
