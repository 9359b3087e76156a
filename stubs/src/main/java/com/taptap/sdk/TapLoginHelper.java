// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt). Nobody is signed in until a
// test's own call to nextSignIn names the outcome of the next sign-in; with nothing named, the
// sign-in is cancelled.
package com.taptap.sdk;

import android.app.Activity;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    /** The client id given to init. */
    public static String clientId;
    private static TapLoginResultCallback callback;
    private static Profile current;
    private static Profile nextProfile;
    private static AccountGlobalError nextError;

    /** Names the outcome of the next sign-in only: an account, or else the error. */
    public static void nextSignIn(Profile profile, AccountGlobalError error) {
        nextProfile = profile;
        nextError = error;
    }

    public static void init(Activity activity, String id) {
        clientId = id;
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        Profile profile = nextProfile;
        AccountGlobalError error = nextError;
        nextSignIn(null, null);
        if (profile != null) {
            current = profile;
            callback.onLoginSuccess(new AccessToken());
        } else if (error != null) {
            callback.onLoginError(error);
        } else {
            callback.onLoginCancel();
        }
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void logout() {
        current = null;
    }
}
