package com.admarvel.android.ads;

import android.app.Activity;

/** Stand-in for the AdMarvel SDK's full-screen ad activity. */
public class AdMarvelActivity extends Activity {
}
