package com.zenlator.urdunews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenlator.urdunews.activity.HomeActivity;
import com.zenlator.urdunews.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsAppTest {

    @Test
    public void appStartStoresRefreshFlagAndOpensLauncher() {
        assertFalse(PrefUtils.getBoolean("IS_REFRESHING", true));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(HomeActivity.class.getName(), launcher.activityInfo.name);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getWindow().getDecorView().isShown() || !home.isFinishing());
    }
}
