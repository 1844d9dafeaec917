/* Stand-in for the Facebook SDK v4's ShareOpenGraphAction (with its Builder): an Open Graph action type and the
   objects it acts on. */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {
    private final String mActionType;
    private final Bundle mBundle;

    private ShareOpenGraphAction(Builder builder) {
        mActionType = builder.mActionType;
        mBundle = new Bundle(builder.mBundle);
    }

    public String getActionType() {
        return mActionType;
    }

    /** The action's properties; each object is the Bundle of its own properties. */
    public Bundle getBundle() {
        return mBundle;
    }

    public static final class Builder {
        private String mActionType;
        private final Bundle mBundle = new Bundle();

        public Builder setActionType(String actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            mBundle.putBundle(key, value.getBundle());
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
