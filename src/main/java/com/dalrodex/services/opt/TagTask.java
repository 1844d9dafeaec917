/*
 * Sends a set of tag fields as JSON in an HTTP PUT to a user's tag endpoint and passes the parsed
 * reply back on the main thread. The Builder collects name, value and type into a map, along with
 * a user id and a delegate. build() turns that map into a JSON string once. run() makes the
 * request on whatever thread calls it, then posts the result to the main looper. There the
 * delegate is called only if it has not been garbage collected.
 */
package com.dalrodex.services.opt;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TagTask implements Runnable {

    private final String TAG = TagTask.class.getSimpleName();
    /**
     * Passed to the HTTP call as its timeout.
     */
    private final int TIME_OUT = 6000;
    // Data tags
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";

    public static final String HEADER_API_KEY = "X-API-Key";
    public static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";

    public enum Type {
        STRING("string"), BOOL("bool"), NUMBER("number");

        private final String mValue;

        Type(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }

    }

    public static class Builder {
        private String mUserId;
        private Context mContext;
        private Map<String, Object> mPostData;
        private TagTaskDelegate mDelegate;

        public Builder(Context context) {
            mContext = context;
            // Left empty unless setUserId is called, which makes the path ".../user//tag";
            // setUserId(null) makes concat throw when the request runs.
            mUserId = "";
            mPostData = new HashMap<String, Object>();
        }

        /**
         * A null type throws here from toString() instead of being skipped.
         */
        public Builder setType(Type type) {
            return setKeyValue(KEY_TYPE, type.toString());
        }

        public Builder setValue(Object obj) {
            return setKeyValue(KEY_VALUE, obj);
        }

        public Builder setName(String name) {
            return setKeyValue(KEY_NAME, name);
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        /**
         * A null key or value is dropped, so setName(null) leaves "name" out of the JSON; calling
         * a setter again replaces the earlier value.
         */
        private Builder setKeyValue(String key, Object value) {
            if (key != null && value != null) {
                mPostData.put(key, value);
            }
            return this;
        }

        public Builder setTaskDelegate(TagTaskDelegate delegate) {
            mDelegate = delegate;
            return this;
        }

        public TagTask build() {
            return new TagTask(this);
        }

    }

    private Map<String, Object> mPostMapData;
    private String mPostData;
    private String mUserId;
    private Handler mHandler;
    private WeakReference<TagTaskDelegate> mWeakReference;

    private TagTask(Builder builder) {
        // The task shares the builder's map, so later builder calls change what getValue returns
        // but not the JSON already built.
        mPostMapData = builder.mPostData;
        mPostData = new Gson().toJson(builder.mPostData);
        mUserId = builder.mUserId;
        // Tied to the main looper, so the delegate runs on the main thread even when run() is on a
        // worker thread.
        mHandler = new Handler(builder.mContext.getMainLooper());
        // Held weakly so a pending task does not keep the delegate alive; if it is collected, no
        // callback happens.
        mWeakReference = new WeakReference<>(builder.mDelegate);
    }

    public Object getValue(String key) {
        return mPostMapData.get(key);
    }

    @Override
    public void run() {
        // Blocks the current thread until the HTTP call returns.
        final TagResponse response = executeRequest();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWeakReference != null && mWeakReference.get() != null) {
                    mWeakReference.get().onSubscritionCompleted(TagTask.this, response);
                }
            }
        });
    }

    private TagResponse executeRequest() {
        HttpUtils.HttpDownloadResult<String> result;
        String baseUrl = DalrodexConfig.getInstance().getTagApiUrl();
        // For example, user id "42" gives base + "/user/42/tag".
        String requestUrl = baseUrl.concat("/user/").concat(mUserId).concat("/tag");
        Map<String, Object> headerTags = new HashMap<>();

        headerTags.put(HEADER_API_KEY, DalrodexConfig.getInstance().getGameApiKey());
        headerTags.put(HEADER_CONTENT_TYPE_KEY, "application/json");

        result = HttpUtils.downloadDataAsString(requestUrl, null, HttpUtils.HttpRequestType.PUT, null,
                headerTags, null, getPostData(), TIME_OUT);

        // A missing or empty body gives null, which the delegate still receives; malformed JSON
        // makes Gson throw out of run(), and then no callback is posted.
        return (result != null && !TextUtils.isEmpty(result.getResult())) ?
                new Gson().fromJson(result.getResult(), TagResponse.class) : null;
    }

    private String getPostData() {
        return mPostData;
    }

    /**
     * The task is passed back so the receiver can read the fields it sent through getValue.
     */
    public interface TagTaskDelegate {
        void onSubscritionCompleted(TagTask task, TagResponse response);
    }

}
