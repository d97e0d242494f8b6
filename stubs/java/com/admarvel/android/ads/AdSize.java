package com.admarvel.android.ads;

/** Stand-in for the AdMarvel banner height modes. */
public class AdSize {
    public static final int HEIGHT_AUTO = -2;
}
