package com.dalrodex.utils.gcm;

import android.app.Activity;
import android.os.Bundle;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.tools.MetadataAdapterTool;

/**
 * Opened by a tap on a push notification (no display): hands the message to the push manager,
 * which opens what the message says, and finishes.
 */
public class NotificationClickActivity extends Activity {

    public static final String EXTRA_MESSAGE = "com.dalrodex.utils.gcm.message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message message = MetadataAdapterTool.toObject(getIntent().getStringExtra(EXTRA_MESSAGE), Message.class);
        if (message != null) {
            ServiceProvider.getInstance(IPushManager.class).onNotificationClicked(message);
        }
        finish();
    }
}
