/* Stand-in for the Facebook SDK v3's LoginButton: a click closes its open session (logout), else opens one for
   read (no permissions asked) and, as the SDK's button does to show the user, asks the graph for "me". */
package com.facebook.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Collections;

public class LoginButton extends Button {
    private Session mSession;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new LoginClickListener());
    }

    private class LoginClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mSession != null && mSession.isOpened()) {
                mSession.closeAndClearTokenInformation();
            } else {
                mSession = new Session(getContext());
                mSession.openForRead(Collections.<String>emptyList());
                new Request(mSession, "me", null, null, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        Log.d("LoginButton", "user " + response.getGraphObject());
                    }
                }).executeAsync();
            }
        }
    }
}
