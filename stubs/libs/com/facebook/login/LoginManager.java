// Stand-in for the Facebook login SDK's LoginManager (a sign-in service, not reachable here): starts a sign-in screen for a result and turns that result into the callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Sign-in intent: ArrayList of the requested permissions. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    /** Result intent: token (optional, generated if absent), profile id (required), name, email, error message. */
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN", EXTRA_ID = "com.facebook.ID",
            EXTRA_NAME = "com.facebook.NAME", EXTRA_EMAIL = "com.facebook.EMAIL", EXTRA_ERROR = "com.facebook.ERROR";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(intent(permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(intent(permissions), REQUEST_CODE);
    }

    private static Intent intent(Collection<String> permissions) {
        return new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    /**
     * A manager not from CallbackManager.Factory fails with ClassCastException; the SDK throws
     * FacebookException instead.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) manager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (resultCode != Activity.RESULT_OK || error != null || id == null) {
                callback.onError(new FacebookException(error != null ? error : "Login failed: no profile returned"));
                return;
            }
            String token = data.getStringExtra(EXTRA_TOKEN);
            // A missing token becomes a random UUID; the SDK's token always comes from the login
            // response.
            AccessToken t = new AccessToken(token != null ? token : UUID.randomUUID().toString(), id,
                    data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
            AccessToken.setCurrentAccessToken(t);
            callback.onSuccess(new LoginResult(t));
        });
    }

    /**
     * Only the current token is cleared; the SDK's logOut also clears the current profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
