/*
 * Advice around the older Facebook SDK API (Session, Request, Response) and around the
 * org.cocos2dx.plugin and com.facebook.unity entry points reports login, logout, share,
 * app-request and Graph request steps to FacebookUtils_v3. Login start points set the
 * explicit-login and login-started flags there before the original runs, while result points
 * proceed first and then track. Both the cocos2dx and the unity app-request entries lead to the
 * same tracking call.
 */
package com.dalrodex.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.dalrodex.utils.L;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Aspect can hook onto Facebook API and track operation status from user's actions
 *
 * 1) Get control for UserWrapper.onActionResult(.. resultCode, message) to track Login result
 * 2) Get control on LoginButton.onClick(...) to track user's login
 */
@Aspect
public class FacebookLoggerAspect_v3x {
    private static final String TAG = FacebookLoggerAspect_v3x.class.getSimpleName();

    /**
     * Type for onActionResult
     */
    private final static int ACTION_RET_LOGIN_SUCCEED = 0;
    /**
     * Compared against resultCode in adviceFinishLogin; for example, 1 routes to a Failed login
     * report.
     */
    private final static int ACTION_RET_LOGIN_FAILED = 1;
    private final static int ACTION_RET_LOGOUT_SUCCEED = 2;


    /**
     * Log finished login operation Event.
     */
    @Around("execution(* org.cocos2dx.plugin.UserWrapper.onActionResult(..)) && args(.., resultCode, message)")
    public void adviceFinishLogin(ProceedingJoinPoint pjp, int resultCode, String message) throws Throwable {
        // The original handles the result first; tracking follows only if it returns normally.
        pjp.proceed();

        FacebookUtils.OperationResult operationResult = FacebookUtils.OperationResult.Unknown;
        // Code 0 only sets the login-started flag, code 1 reports a failed login, and any other
        // code, 2 included, does nothing here.
        switch(resultCode) {
            case ACTION_RET_LOGIN_SUCCEED:
                FacebookUtils_v3.setLoginStarted();
                break;
            case ACTION_RET_LOGIN_FAILED:
                // No token is available in this hook, so "UNKNOWN" is passed as the user id,
                // through FacebookUtils rather than FacebookUtils_v3.
                FacebookUtils.trackLoginFinished(FacebookUtils.OperationResult.Failed, "UNKNOWN");
                break;
            default:
                break;
        }
    }

    /**
     * Set up flag when login process started by button
     */
    @Around("execution(void com.facebook.widget.LoginButton.LoginClickListener.onClick(..)) && args(..)")
    public void adviceExplicitLoginStart(ProceedingJoinPoint pjp) throws Throwable {
        FacebookUtils_v3.setExplicitLogin();
        // Both flags are set before proceeding so they hold while the click handler runs the
        // login.
        FacebookUtils_v3.setLoginStarted();

        pjp.proceed();
    }

    @Around("execution(void com.facebook.unity.FBLogin.finalizeLogin(..)) && args(session, ..)")
    public void adviceExplicitLoginStart(ProceedingJoinPoint pjp, Session session) throws Throwable {
        // Same name as the LoginButton advice but a separate overload, bound to the unity
        // finalizeLogin with its Session argument.
        Log.i(TAG, "adviceExplicitLoginStart");
        // The null check comes before equals, so a missing token skips the flags instead of
        // throwing; an open session with an empty token also sets nothing. A null session throws
        // at isOpened before the original runs.
        if(session.isOpened() && session.getAccessToken() != null && !session.getAccessToken().equals("")) {
            FacebookUtils_v3.setExplicitLogin();
            FacebookUtils_v3.setLoginStarted();
        }
        // The original runs whether or not the flags were set.
        pjp.proceed();
    }

    /**
     * Track logout before the session tokens are cleared
     */
    @Before("(call(void com.facebook.Session.closeAndClearTokenInformation()))")
    public void adviceLogoutClearTokens() {
        // A call join point, so this runs at each calling site before the tokens are cleared.
        FacebookUtils_v3.trackLogout();
    }

    /**
     * Track start of an explicit share dialog
     */
    @Before("execution(* com.facebook.widget.FacebookDialog.present())")
    public void adviceShareStart() {
        // Before advice, so the share start is tracked even if present then fails.
        FacebookUtils_v3.trackStartExplicitShare();
    }

    @Around("execution(* com.facebook.UiLifecycleHelper.handleFacebookDialogActivityResult(..)) && args(requestCode, resultCode, data, ..)")
    public boolean adviceShareFinished(ProceedingJoinPoint pjp, int requestCode, int resultCode, Intent data) throws Throwable {
        L.i("adviceShareFinished");

        Boolean result = (Boolean)pjp.proceed();

        // Tracks with the same Intent after the original has handled it; the original's boolean is
        // returned unchanged.
        FacebookUtils_v3.trackHandleActivityResultFinished(data);

        return result;
    }

    @Around("execution(* com.facebook.Request.executeAsync())")
    public RequestAsyncTask adviceGraphRequestExecute(ProceedingJoinPoint pjp) throws Throwable {
        // getThis is the Request being executed, registered before the async task starts.
        FacebookUtils_v3.startGraphRequest((Request)pjp.getThis());
        L.i("adviceGraphRequestExecute");
        return (RequestAsyncTask)pjp.proceed();
    }
    @Around("execution(void com.facebook.Request.Callback.onCompleted(com.facebook.Response)) && args(response)")
    public void adviceOnCallback(ProceedingJoinPoint pjp, Response response) throws Throwable {
        L.i("adviceOnCallback");
        pjp.proceed();

        // Runs only after the callback returns normally.
        FacebookUtils_v3.finishGraphRequest(response);
    }

    /*App Request's share information*/
    @Before("execution(* org.cocos2dx.plugin.ShareFacebook.appRequest(org.json.JSONObject))")
    public void adviceOnAppRequest_cocos() {
        L.i("adviceOnAppRequest");
        FacebookUtils_v3.trackStartsAppRequest();
    }
    @Around("execution(void com.facebook.widget.WebDialog.OnCompleteListener.onComplete(android.os.Bundle, com.facebook.FacebookException)) && args(values, error)")
    public void adciveOnCompleteWebDialog(ProceedingJoinPoint pjp, Bundle values, FacebookException error) throws Throwable {
        pjp.proceed();
        // The dialog's result bundle and error are passed on after the listener has run.
        FacebookUtils_v3.trackAppInviteFinished(values, error);
    }

    @Before("execution(* com.facebook.unity.FB.AppRequest(java.lang.String))")
    public void adviceOnAppRequest_unity() {
        L.i("adviceOnAppRequest");
        // Same tracking as the cocos2dx app request, so either entry point counts as an app
        // request start.
        FacebookUtils_v3.trackStartsAppRequest();
    }

    // Singleton instance and its accessor, as ajc generates them for the woven callers.
    private static final FacebookLoggerAspect_v3x INSTANCE = new FacebookLoggerAspect_v3x();

    /**
     * Advice is dispatched through this one shared instance; the aspect keeps no state.
     */
    public static FacebookLoggerAspect_v3x aspectOf() {
        return INSTANCE;
    }

}
