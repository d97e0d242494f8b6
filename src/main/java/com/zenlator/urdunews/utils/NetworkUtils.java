package com.zenlator.urdunews.utils;

import android.net.Uri;

import com.zenlator.urdunews.MainApplication;

import java.io.File;

public class NetworkUtils {

    /**
     * Where an entry's image is kept once downloaded: the cache's images folder, under the entry
     * id and the hash of the image's URL.
     */
    static File getDownloadedImageFile(long entryId, String imgUrl) {
        File folder = new File(MainApplication.getAppContext().getCacheDir(), "images");
        return new File(folder, entryId + "__" + Integer.toHexString(imgUrl.hashCode()));
    }

    /**
     * The downloaded copy of an entry's image when there is one, else its URL.
     */
    public static String getImageUrl(long entryId, String imgUrl) {
        File file = getDownloadedImageFile(entryId, imgUrl);
        return file.exists() ? Uri.fromFile(file).toString() : imgUrl;
    }
}
