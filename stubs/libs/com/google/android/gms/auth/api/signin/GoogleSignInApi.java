// Stand-in for Google Play services' GoogleSignInApi: starts the sign-in screen and reads the account from the Intent it returns.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    /** Action of the sign-in screen, started in the client's app package. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the screen's result Intent; without EXTRA_ID the sign-in failed. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.ID", EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME",
            EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        String id = data.getStringExtra(EXTRA_ID);
        return new GoogleSignInResult(id == null ? null
                : new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL)));
    }
}
