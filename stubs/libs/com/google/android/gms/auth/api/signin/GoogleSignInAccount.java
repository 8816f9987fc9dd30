// Stand-in for Google Play services' GoogleSignInAccount: who signed in.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only id, display name and email, unlike the Play services account, which also carries an
 * ID token and photo URL.
 */
public final class GoogleSignInAccount {
    private final String id, displayName, email;

    GoogleSignInAccount(String id, String displayName, String email) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }
}
