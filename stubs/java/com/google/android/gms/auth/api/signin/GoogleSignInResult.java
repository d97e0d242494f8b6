package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google sign-in result: c() whether it succeeded, a() the account. */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}
