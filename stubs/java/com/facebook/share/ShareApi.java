/* Stand-in for the Facebook SDK v4's ShareApi: share posts an Open Graph action (each object as JSON) to
   "me/<action type>" through GraphRequest and hands the callback the new post's id, or an error through
   ShareInternalUtility when the current token lacks publish_actions or the post fails. */
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.internal.ShareInternalUtility;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareApi {
    private final ShareOpenGraphContent mContent;

    public ShareApi(ShareOpenGraphContent content) {
        mContent = content;
    }

    /**
     * The callback gets the new post's id as a plain String, whereas the SDK's ShareApi.share
     * takes a FacebookCallback of Sharer.Result and passes a result object that holds the post id.
     */
    public void share(final FacebookCallback<String> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || !token.getPermissions().contains("publish_actions")) {
            ShareInternalUtility.invokeCallbackWithError(callback, "Sharing needs the publish_actions permission");
            return;
        }
        ShareOpenGraphAction action = mContent.getAction();
        Bundle parameters = new Bundle();
        for (String key : action.getBundle().keySet()) {
            Object value = action.getBundle().get(key);
            parameters.putString(key, value instanceof Bundle ? toJSON((Bundle) value) : String.valueOf(value));
        }
        GraphRequest.Callback postCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    ShareInternalUtility.invokeCallbackWithError(callback, response.getError().getErrorMessage());
                } else if (callback != null) {
                    callback.onSuccess(response.getJSONObject().optString("id"));
                }
            }
        };
        new GraphRequest(token, "me/" + action.getActionType(), parameters, HttpMethod.POST, postCallback).executeAsync();
    }

    private static String toJSON(Bundle object) {
        JSONObject json = new JSONObject();
        try {
            for (String key : object.keySet()) {
                json.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
