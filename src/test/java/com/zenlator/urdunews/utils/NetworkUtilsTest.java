/*
 * Checks that getImageUrl returns the stored URL until a cache file exists for that entry and URL,
 * and that the file is keyed by the URL as well.
 */
package com.zenlator.urdunews.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void imageUrlIsTheDownloadedCopyWhenThereIsOneElseTheStoredUrl() throws Exception {
        String url = "http://images.example/a.jpg";
        assertEquals(url, NetworkUtils.getImageUrl(7, url));

        File copy = NetworkUtils.getDownloadedImageFile(7, url);
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        assertEquals("file://" + copy.getAbsolutePath(), NetworkUtils.getImageUrl(7, url));
        // No file was made under this URL's hash, so its own URL comes back.
        assertEquals("http://images.example/b.jpg", NetworkUtils.getImageUrl(7, "http://images.example/b.jpg"));
    }
}
