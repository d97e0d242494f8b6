/*
 * Shows the about screen with the app's version name and code, and closes it on any touch.
 */
package com.zenlator.urdunews.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mylanguageapps.banglanews.R;

public class AboutActivity extends BaseActivity {

    String versionCode, versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        RelativeLayout layout= (RelativeLayout) findViewById(R.id.aboutlayout);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                // Returning false leaves the event unconsumed; finish runs on the first touch
                // event the layout receives.
                return false;
            }
        });
        TextView version = (TextView)findViewById(R.id.versiontxt);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Example: versionName 1.2 and versionCode 5 give V1.2 (5); if the package lookup fails,
        // both fields stay null and are printed as null.
        version.setText("V" + versionName + " (" + versionCode + ")");
        version.bringToFront();
    }

}
