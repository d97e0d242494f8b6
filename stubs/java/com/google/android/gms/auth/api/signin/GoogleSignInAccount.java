package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Stand-in for a signed-in Google account: a() id, b() display name, c() email, d() given name.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String a() {
        return id;
    }

    public String b() {
        return displayName;
    }

    public String c() {
        return email;
    }

    public String d() {
        return displayName.split(" ")[0];
    }
}
