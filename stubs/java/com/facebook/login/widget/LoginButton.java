/* Stand-in for the Facebook SDK v4's LoginButton: a click logs out when a token is current, else starts a read
   login (no permissions asked) through LoginManager. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new LoginClickListener());
    }

    protected class LoginClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            } else {
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(),
                        Collections.<String>emptyList());
            }
        }
    }
}
