/* Stand-in for the Facebook SDK v4's ShareOpenGraphContent (with its Builder): an Open Graph action to share and
   the name of its property that previews it. */
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    private final String mPreviewPropertyName;
    private final ShareOpenGraphAction mAction;

    private ShareOpenGraphContent(Builder builder) {
        mPreviewPropertyName = builder.mPreviewPropertyName;
        mAction = builder.mAction;
    }

    public String getPreviewPropertyName() {
        return mPreviewPropertyName;
    }

    public ShareOpenGraphAction getAction() {
        return mAction;
    }

    public static final class Builder {
        private String mPreviewPropertyName;
        private ShareOpenGraphAction mAction;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            mPreviewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            mAction = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
