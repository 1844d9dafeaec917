/* Stand-in for the Facebook SDK v3's WebDialog: show completes at once, as the user sending what the dialog was
   given: for "apprequests", the listener gets a new request id under "request" and each id of the "to"
   parameter (comma-separated) under "to[i]", as Facebook's dialog answers. */
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {
    private final String mAction;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        mAction = action;
        mParameters = parameters;
        mListener = listener;
    }

    public void show() {
        Bundle values = new Bundle();
        if ("apprequests".equals(mAction)) {
            values.putString("request", String.valueOf(System.currentTimeMillis()));
            String to = mParameters.getString("to");
            if (to != null) {
                String[] ids = to.split(",");
                for (int i = 0; i < ids.length; i++) {
                    values.putString("to[" + i + "]", ids[i].trim());
                }
            }
        }
        mListener.onComplete(values, null);
    }
}
