/*
 * Stand-in for Facebook sign-in: not the real SDK; the Facebook login screen and the account it
 * returns are not rebuilt here. This class only answers the sign-in that BaseFacebookLoginActivity
 * asks for. By default every sign-in is answered as cancelled by the user, so the caller stays on
 * its cancel path. Only a test may call setAccountForTest(userId, email); then a sign-in is answered
 * with that Facebook user id and email. No production code calls the setter.
 */
package com.facebook.signin;

import android.app.Activity;

public class FacebookSignIn {

    /**
     * Answer of a sign-in: the Facebook account, or a cancel.
     */
    public interface Callback {
        void onSuccess(String userId, String email);

        void onCancel();
    }

    private static String testUserId;
    private static String testEmail;

    /**
     * For tests only: a non-null userId makes the next sign-ins answer with this account; null
     * (the default) makes them answer cancelled.
     */
    public static synchronized void setAccountForTest(String userId, String email) {
        testUserId = userId;
        testEmail = email;
    }

    /**
     * Signs in from the given screen and answers the callback at once.
     */
    public static void logIn(Activity activity, Callback callback) {
        String userId;
        String email;
        synchronized (FacebookSignIn.class) {
            userId = testUserId;
            email = testEmail;
        }
        // The answer comes before logIn returns. A real Facebook login answers later, after its
        // screen closes.
        if (userId == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(userId, email);
        }
    }
}
