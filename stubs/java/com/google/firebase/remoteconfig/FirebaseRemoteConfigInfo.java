package com.google.firebase.remoteconfig;

/** Stand-in for the Remote Config state; a() gives the settings in force. */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings a() {
        return settings;
    }
}
