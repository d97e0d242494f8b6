package com.admarvel.android.ads;

import android.app.Activity;

/** Stand-in for the AdMarvel SDK's full-screen video ad activity. */
public class AdMarvelVideoActivity extends Activity {
}
