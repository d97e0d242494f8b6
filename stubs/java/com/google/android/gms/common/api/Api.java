package com.google.android.gms.common.api;

/** Stand-in for a Google Play services API that a client adds: its name. */
public class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
