package com.zenlator.urdunews.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UiUtils {

    /**
     * The icon stored in a feed's icon column, or null where there is none.
     */
    public static Bitmap getIconBitmap(byte[] icon) {
        if (icon == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(icon, 0, icon.length);
    }
}
