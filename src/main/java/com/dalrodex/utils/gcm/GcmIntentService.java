/*
 * Processes one incoming GCM intent on the IntentService worker thread. It reads the message type;
 * for a regular message it parses the "data" extra as JSON into a Message and passes any non-empty
 * one to the push manager obtained from ServiceProvider. A null or empty parsed message is logged
 * and reported to analytics as a rejected event with an invalid-JSON reason. Send-error and
 * deleted types are only logged. After all branches, the wake lock held for the intent is
 * released.
 */
package com.dalrodex.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrodex.gcm.services.IAnalytics;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.Analytics;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.handlers.NotificationLogInfo;
import com.dalrodex.utils.tools.MetadataAdapterTool;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 19860309;

	public GcmIntentService() {
		// The name passed to IntentService labels its worker thread.
		super("GcmIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Null or empty extras skip all handling but still fall through to completeWakefulIntent
		// below.
		if ( extras != null && !extras.isEmpty() ) {  // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				L.e("GcmIntentService.onHandleIntent: error=%s", messageType);
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				L.e("GcmIntentService.onHandleIntent: error=%s", messageType);
			}
			else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals( messageType ) )
			{
				// Both null and isEmpty are treated as an invalid message, here and in the
				// analytics check below.
				Message msg = this.getMsgData( extras );
				if ( msg == null || msg.isEmpty() )
					L.e( "GcmIntentService.onHandleIntent: the message is empty" );
				else
					ServiceProvider.getInstance( IPushManager.class )
						.onMsgReceived( msg );
				
				// The same test is repeated so a rejection is reported after the error log. With
				// package "pkg", the three-slot template yields
				// "pkg/notification/event=rejected/reason=invalid_json", because both enums print
				// their lower-case names.
				if ( msg == null || msg.isEmpty() )
				{
					IAnalytics analytics = new Analytics();
					analytics.logAnalytics( String.format(
							NotificationLogInfo.INVALID_JSON_MSG,
							getPackageName(),
							NotificationLogInfo.Event.REJECTED,
							NotificationLogInfo.Reason.INVALID_JSON ) );
				}
			}
		}

		// Release the wake lock taken by GcmBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Reads the "data" string extra and converts it to a Message with MetadataAdapterTool.
	 */
	private Message getMsgData( Bundle extras )
	{
		String stringifiedMsgData = extras.getString( "data" );
		return MetadataAdapterTool.toObject( stringifiedMsgData,
				Message.class );

	}

}
