/* Stand-in for Google Play services' GCM client, com.google.android.gms.gcm.GoogleCloudMessaging: the message
 * type constants, getMessageType(Intent) of a received GCM intent, and register(senderIds) which answers a
 * registration id made from the app's package and the sender ids. A test can make the next register() fail. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static String sFailNextRegister;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Tests only: the next register() throws an IOException with this error (e.g. ERROR_SERVICE_NOT_AVAILABLE). */
    public static synchronized void failNextRegister(String error) {
        sFailNextRegister = error;
    }

    /** The type of a received GCM intent: its "message_type" extra, a plain message when there is none; null for other intents. */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IllegalArgumentException("No senderIds");
        }
        synchronized (GoogleCloudMessaging.class) {
            if (sFailNextRegister != null) {
                String error = sFailNextRegister;
                sFailNextRegister = null;
                throw new IOException(error);
            }
        }
        return "gcm:" + mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
