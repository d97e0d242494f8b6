package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/** Stand-in for a signed-in Google account; the given name is the display name's first word. */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return displayName.split(" ")[0];
    }
}
