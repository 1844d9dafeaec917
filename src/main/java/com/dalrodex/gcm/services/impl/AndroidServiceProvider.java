/*
 * Turns push messages into Android actions: a notification whose tap opens
 * NotificationClickActivity with the message as JSON, or a market page, installed app or URL
 * opened from the construction context. Every launch goes through startActivity, which adds the
 * new-task flag.
 */
package com.dalrodex.gcm.services.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dalrodex.gcm.services.IAndroidServiceProvider;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.GcmIntentService;
import com.dalrodex.utils.gcm.NotificationClickActivity;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;
import com.dalrodex.utils.tools.MetadataAdapterTool;

/**
 * Shows a push message as a notification whose tap reaches PushManager.onNotificationClicked
 * (through NotificationClickActivity), and opens the market, an app or a URL for it.
 */
public class AndroidServiceProvider implements IAndroidServiceProvider {

    private static final String CHANNEL_ID = "push";

    private Context mContext;

    public AndroidServiceProvider(Context context) {
        mContext = context;
    }

    @Override
    public void sendNotification(Message message) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent clickIntent = new Intent(mContext, NotificationClickActivity.class);
        clickIntent.putExtra(NotificationClickActivity.EXTRA_MESSAGE, MetadataAdapterTool.toJson(message));
        // Request code 0 and one target make all notifications share a single PendingIntent;
        // FLAG_UPDATE_CURRENT puts in the latest message, and FLAG_IMMUTABLE, a mutability flag
        // required from Android 12, stops other apps altering it.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // From Android 8.0 a notification without a channel is not shown; creating the channel
        // again for an existing id only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(getIconId(message.getIcon()))
                .setContentTitle(message.getTitle())
                .setContentText(message.getText())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        L.d("GCM: showing the notification of campaign %s", message.getCampaignId());
        // The fixed id makes a new notification replace the one still shown.
        manager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
    }

    /**
     * The message names a drawable of the app; the app's own icon stands in when there is none.
     */
    private int getIconId(String iconName) {
        int iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        if (iconId == 0) {
            iconId = mContext.getApplicationInfo().icon;
        }
        // A notification needs a valid small icon, so the platform's default app icon is the last
        // fallback.
        return iconId != 0 ? iconId : android.R.drawable.sym_def_app_icon;
    }

    @Override
    public void openMarket(Message message) {
        MessageExecution execution = message.getExecution();
        String uri = "market://details?id=" + execution.getDestination();
        if (execution.getReferrer() != null) {
            uri += "&referrer=" + Uri.encode(execution.getReferrer());
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Override
    public void openApp(String packageName) {
        // Null when the package is not installed or has no launch activity.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            L.e("GCM: no launch intent for %s", packageName);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void openURL(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void startActivity(Intent intent) {
        // Required to start an activity from a non-activity context; if no app handles the intent,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
