/* Stand-in for the Facebook SDK v4's LoginManager (sign-in is not rebuilt): a read or publish login completes
   at once in finishLogin, which makes current a token holding the permissions asked for (added to those of the
   current token, same user) and calls the registered callback; logOut clears the current token. A cancel or a
   failure happens only when a test asked for it with cancelNextLogin / failNextLogin. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager sInstance;
    private static boolean sCancelNext;
    private static String sFailNextMessage;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Tests only: the next login is canceled by the user. */
    public static void cancelNextLogin() {
        sCancelNext = true;
    }

    /** Tests only: the next login fails with this message. */
    public static void failNextLogin(String message) {
        sFailNextMessage = message;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        AccessToken newToken = null;
        FacebookException exception = null;
        boolean isCanceled = sCancelNext;
        if (!isCanceled && sFailNextMessage != null) {
            exception = new FacebookException(sFailNextMessage);
        } else if (!isCanceled) {
            AccessToken current = AccessToken.getCurrentAccessToken();
            Set<String> granted = new HashSet<String>(permissions);
            String userId;
            if (current != null) {
                granted.addAll(current.getPermissions());
                userId = current.getUserId();
            } else {
                userId = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
            }
            newToken = new AccessToken(UUID.randomUUID().toString(), userId, granted);
        }
        sCancelNext = false;
        sFailNextMessage = null;
        finishLogin(newToken, exception, isCanceled, mCallback);
    }

    private void finishLogin(AccessToken newToken, FacebookException exception, boolean isCanceled,
            FacebookCallback<LoginResult> callback) {
        if (newToken != null) {
            AccessToken.setCurrentAccessToken(newToken);
        }
        if (callback != null) {
            if (isCanceled) {
                callback.onCancel();
            } else if (exception != null) {
                callback.onError(exception);
            } else {
                callback.onSuccess(new LoginResult(newToken));
            }
        }
    }
}
