/* Stand-in for the Facebook SDK v4's ShareOpenGraphObject (with its Builder): an Open Graph object's properties. */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {
    private final Bundle mBundle;

    private ShareOpenGraphObject(Builder builder) {
        mBundle = new Bundle(builder.mBundle);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public static final class Builder {
        private final Bundle mBundle = new Bundle();

        public Builder putString(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
