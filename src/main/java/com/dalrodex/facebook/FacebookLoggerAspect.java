/*
 * Advice around Facebook SDK login, logout, share, app-invite and Graph request methods lets the
 * original run and reports each step to FacebookUtils_v4, mostly after the original returns. Start
 * points first record state there (explicit login, implicit share started, a Graph request being
 * executed) so that later advice, such as the share error callback or the Graph response, can be
 * matched to it.
 */
package com.dalrodex.facebook;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.dalrodex.utils.L;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class FacebookLoggerAspect {
    private static final String TAG = FacebookLoggerAspect.class.getSimpleName();

    /**
     * Track the result of a finished login
     */
    @Around("execution(* *.finishLogin(..)) && args(newToken, .., exception, isCanceled, callback)")
    public void adviceFinishLogin(ProceedingJoinPoint pjp, AccessToken newToken, FacebookException exception, boolean isCanceled, FacebookCallback callback) throws Throwable {
        L.i(TAG + " adviceFinishLogin");

        // The original runs first, so tracking happens only after finishLogin returns; if it
        // throws, nothing is tracked.
        pjp.proceed();

        // Cases are tried in order: cancel beats an exception, and an exception beats a token, so
        // isCanceled=true with a non-null exception gives Canceled. With no cancel, no exception
        // and no token the result stays Unknown.
        FacebookUtils.OperationResult result = FacebookUtils.OperationResult.Unknown;
        // Stays empty for every result except Success.
        String userId = "";
        if (isCanceled) {
            result = FacebookUtils.OperationResult.Canceled;
        } else if (exception != null) {
            result = FacebookUtils.OperationResult.Failed;
        } else if (newToken != null) {
            result = FacebookUtils.OperationResult.Success;
            userId = newToken.getUserId();
        }
        FacebookUtils_v4.trackLoginFinished(result, userId);
    }

    /**
     * Set up flag when login process started by button
     */
    @Around("execution(void com.facebook.login.widget.LoginButton.LoginClickListener.onClick(..)) && args(..)")
    public void adviceExplicitLoginStart(ProceedingJoinPoint pjp) throws Throwable {
        L.i(TAG + " adviceExplicitLoginStart");
        // Set before proceeding so the flag is in place while the click handler starts the login.
        FacebookUtils_v4.setExplicitLogin();

        pjp.proceed();
    }

    /**
     * Track logout before LoginManager.logOut() is called
     */
    @Before("(call(void com.facebook.login.LoginManager.logOut()))")
    public void adviceLogout() {
        L.i(TAG + " adviceLogout");
        // A call join point, so this runs at each calling site just before logOut, even if logOut
        // then throws.
        FacebookUtils_v4.trackLogout();
    }

    /**
     * After advice runs whether show returns normally or throws.
     */
    @After("execution(void com.facebook.share.widget.ShareDialog.show(..))")
    public void adviceShowFBShareDialog() {
        L.i(TAG + " adviceShow share dialog");
        FacebookUtils_v4.trackStartExplicitShare();
    }

    @After("execution(void com.facebook.share.widget.AppInviteDialog.show(..))")
    public void adviceShowFBAppInviteDialog() {
        L.i(TAG + " adviceShow app invide dialog");
        FacebookUtils_v4.trackStartExplicitInvite();
    }

    @Around("execution(boolean com.facebook.share.internal.ShareInternalUtility.handleActivityResult(..)) && args(requestCode, resultCode, data, ..)")
    public boolean adviceHandleActivityResult(ProceedingJoinPoint pjp, int requestCode, int resultCode, Intent data) throws Throwable {
        L.i(TAG + " adviceHandleActivityResult");

        // The original's result is returned unchanged after tracking, so the advice does not alter
        // what the caller sees.
        Boolean result = (Boolean)pjp.proceed();

        FacebookUtils_v4.trackHandleActivityResultFinished(data);

        return result;
    }

    @Around("execution(void com.facebook.share.ShareApi.share(com.facebook.FacebookCallback)) && args(callback)")
    public void adviceShare(ProceedingJoinPoint pjp, FacebookCallback callback) throws Throwable {
        // Set before the share runs; among these advices only the error-callback advice clears it.
        FacebookUtils_v4.setImplicitShareStarted(true);

        pjp.proceed();
    }

    @Around("execution(void com.facebook.share.internal.ShareInternalUtility.invokeCallbackWithError(..)) && args(..)")
    public void adviceInvokeCallbackWithError(ProceedingJoinPoint pjp) throws Throwable {
        pjp.proceed();

        // Only errors that follow a ShareApi.share call are tracked; clearing the flag keeps a
        // second error callback from tracking again.
        if(FacebookUtils_v4.isImplicitShareStarted()) {
            FacebookUtils_v4.trackShareFinished(true); //cancel share
            FacebookUtils_v4.setImplicitShareStarted(false);
        }
    }

    @Around("execution(* com.facebook.GraphRequest.executeAsync())")
    public GraphRequestAsyncTask adviceGraphRequestExecute(ProceedingJoinPoint pjp) throws Throwable {
        // getThis is the GraphRequest being executed, registered before the async task starts so
        // its start is recorded ahead of its response.
        FacebookUtils_v4.startGraphRequest((GraphRequest)pjp.getThis());

        return (GraphRequestAsyncTask)pjp.proceed();
    }
    @Around("execution(void com.facebook.GraphRequest.Callback.onCompleted(com.facebook.GraphResponse)) && args(response)")
    public void adviceOnCallback(ProceedingJoinPoint pjp, GraphResponse response) throws Throwable {
        pjp.proceed();

        // Runs after the callback's own handling; if the callback throws, finishGraphRequest is
        // not reached.
        FacebookUtils_v4.finishGraphRequest(response);
    }

    // Singleton instance and its accessor, as ajc generates them for the woven callers.
    private static final FacebookLoggerAspect INSTANCE = new FacebookLoggerAspect();

    public static FacebookLoggerAspect aspectOf() {
        return INSTANCE;
    }

}
