/*
 * Coordinates push notifications. On startup it records the activation time and asks the GCM
 * helper to register; as that helper's delegate, it sends new registration ids to the server or
 * schedules a doubling retry after registration errors. Incoming messages are checked against the
 * campaign-id history while the repository is held, then stored, then validated by MessageExecutor
 * and either shown through the Android service provider or rejected, with each outcome logged to
 * analytics. Clicks are routed by the message's action to the market, an app launch or a URL.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrodex.gcm.services.IAnalytics;
import com.dalrodex.gcm.services.IAndroidServiceProvider;
import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.gcm.services.IGCMInitializer;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.utils.L;
import com.dalrodex.utils.gcm.GcmHelper;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;
import com.dalrodex.utils.gcm.handlers.AutomaticRetryExponentialBackOff;
import com.dalrodex.utils.gcm.handlers.MessageExecutor;
import com.dalrodex.utils.gcm.handlers.NotificationLogInfo;
import com.dalrodex.utils.http.APIClient;
import com.dalrodex.utils.http.IClient;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.ResponseHandlerAPI;
import com.dalrodex.utils.http.rest.HttpRESTFactory;
import com.dalrodex.utils.http.rest.data.request.RequestBuilder;

import java.io.IOException;

/**
 * A class that represents all GCM logic
 */
public class PushManager implements IPushManager, IGCMInitializer.IGCMDelegate {

    /**
     * 300000 ms; this is the delay used after the first registration error and again after a
     * successful registration resets the stored error time.
     */
    private static final long DEFAULT_RETRY_TIME = 1000 * 60 * 5; // 5 min. register again in 5 min

    private Context mContext;
    private IAndroidServiceProvider mAndroidServiceProvider;
    private IAppProvider mAppProvider;
    private IPushMsgRepository mPushRepo;
    private IGCMInitializer mGcmHelper;
    private IAnalytics mAnalytics;
    private IClient mAPIClient;
    private IClientDataProvider mClientDataProvider;
    private IClient.IClientSetting mSettings;

    public PushManager(Context context, IPushMsgRepository pushRepo, String gcmProjectNumber,
            IClientDataProvider clientDataProvider, IClient.IClientSetting settings, IAppProvider appProvider,
            IAndroidServiceProvider androidServiceProvider, IAnalytics analytics) {
        mContext = context;
        mPushRepo = pushRepo;
        mClientDataProvider = clientDataProvider;
        mSettings = settings;
        mAppProvider = appProvider;
        mAndroidServiceProvider = androidServiceProvider;

        mGcmHelper = new GcmHelper(mContext, gcmProjectNumber, mAppProvider);
        // The helper calls back into this instance through onNewGCMRegistration and
        // onErrorRegistration.
        mGcmHelper.setGCMDelegate(this);

        APIClient.Builder builderClientAPI = new APIClient.Builder(mContext);
        builderClientAPI.setRESTSettings(new HttpRESTFactory(mContext), new ResponseHandlerAPI());
        builderClientAPI.setHandleLoop(Looper.getMainLooper());
        builderClientAPI.setAPISetting(mSettings);
        mAPIClient = builderClientAPI.build();

        mAnalytics = analytics;
    }

    @Override
    public void onStartup() {
        // update activation time
        mPushRepo.setActivationTime(System.currentTimeMillis());

        // registration upon every activation is needed to handle the situation that registration was failed
        mGcmHelper.registerIfNeeded();
    }

    /******************************** IGCMInitializer.IGCMDelegate *******************************/
    @Override
    public void onNewGCMRegistration(String gcmRegistrationId) {
        L.d("GCM: onObtainRegistrationId=%s", gcmRegistrationId);
        // An empty registration id is not sent to the server. A registration ends the back-off, so
        // a later failure starts again at DEFAULT_RETRY_TIME.
        if (!TextUtils.isEmpty(gcmRegistrationId)) {
            mPushRepo.setLastRegisterGCMErrorTime(0);
            gcmRegister();
        }
    }

    @Override
    public void onErrorRegistration(boolean isRecoverable) {
        L.e("PushNotificationCampaign.onErrorRegistration: isRecoverable=%b", isRecoverable);
        // Every registration error schedules a retry, whether or not it is recoverable.
        scheduleRetryExponentialBackOff();
    }

    @Override
    public void onMsgReceived(Message message) {
        if (message == null) {
            return;
        }
        // Declared outside the try so that the finally block can release whatever open() returned.
        IPushMsgRepository.IHistoryModifier repoModifier = null;
        try {
            // the repository is held locked while the campaign id is checked and stored
            try {
                repoModifier = mPushRepo.open();
                if (repoModifier.hasId(message.getCampaignId())) {
                    // repeating message
                    mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.REJECTED,
                            NotificationLogInfo.Reason.DUPLICATE));
                    return;
                }
                // The id is stored before validation, so a message later rejected by
                // MessageExecutor is still remembered and a resend of it is rejected as a
                // duplicate.
                repoModifier.storeId(message.getCampaignId());
            } finally {
                if (repoModifier != null) {
                    // Runs on every exit from the inner block, including the duplicate return and
                    // an IOException, so the owner thread and the file lock are freed before
                    // notification work begins.
                    repoModifier.release();
                }
            }

            MessageExecutor messageExecutor = new MessageExecutor(mAppProvider, mPushRepo);
            NotificationLogInfo.Reason rejectReason = messageExecutor.checkMesageExecution(message);

            // A null reason means the message passed the checks; any non-null reason is logged
            // with a REJECTED event.
            if (rejectReason == null) { // message is valid
                mAndroidServiceProvider.sendNotification(message);
                mPushRepo.setLastDisplayedMsgDate(System.currentTimeMillis());
                mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.DISPLAYED, null));
            } else {
                mAnalytics.logAnalytics(makeLog(message, NotificationLogInfo.Event.REJECTED, rejectReason));
            }
        } catch (IOException e) {
            L.e(e, "Severe error occurred while processing push message");
            // something went really wrong, log
        }
    }

    private void scheduleRetryExponentialBackOff() {
        // Simple exponential backoff that double the time
        long currentTimeMillis = System.currentTimeMillis();
        long lastRegisterGCMErrorTime = mPushRepo.getLastRegisterGCMErrorTime();

        // The delay doubles the time since the last recorded error. The first error at time T
        // gives 5 min; if the retry fails at T+5 min, the delay is 10 min; a failure 10 min after
        // that gives 20 min.
        long differentialBackOff = lastRegisterGCMErrorTime == 0 ?
        DEFAULT_RETRY_TIME // first time that returns an error you have to reschedule again in 5 minutes
                : (currentTimeMillis - lastRegisterGCMErrorTime) << 1; // each time rescheduled mult by 2
        long whenStartRetryExponentialBackOff = currentTimeMillis + differentialBackOff;

        // The current error time becomes the base for the next doubling, until
        // onNewGCMRegistration resets it to zero.
        mPushRepo.setLastRegisterGCMErrorTime(currentTimeMillis);
        AutomaticRetryExponentialBackOff.startRetryExponentialBackOff(mContext, whenStartRetryExponentialBackOff);
    }

    /************************************* Register GCM *****************************************/

    private class RegisterAsyncTask extends AsyncTask<Object, Void, RequestBuilder.GCMRegisterBuilder> {

        @Override
        protected RequestBuilder.GCMRegisterBuilder doInBackground(Object... params) {
            // doInBackground runs off the main thread, which keeps the file I/O done by
            // getDeviceUDID away from the UI.
            RequestBuilder.GCMRegisterBuilder requestBuilder = RequestBuilder.getGCMRegisterBuilder();

            requestBuilder.setAdvertisingId(mClientDataProvider.getAdvertisingID());
            requestBuilder.setAndroidId(mClientDataProvider.getAndroidID());
            requestBuilder.setClientId(mClientDataProvider.getDeviceUDID());
            // The registration id is read from the helper here, not taken from the value passed to
            // onNewGCMRegistration.
            requestBuilder.setGCMId(mGcmHelper.getGCMId());
            requestBuilder.setAppId(mContext.getPackageName());
            requestBuilder.setOSValue("Android");

            return requestBuilder;
        }

        @Override
        protected void onPostExecute(RequestBuilder.GCMRegisterBuilder result) {
            // onPostExecute runs on the main thread, where the filled builder is turned into the
            // registration request.
            mAPIClient.request(RequestType.PostGCMRegister, result.build());
        }
    }

    private void gcmRegister() {
        RegisterAsyncTask registerAsyncTask = new RegisterAsyncTask();
        registerAsyncTask.execute();
    }

    @Override
    public void onNotificationClicked(Message msg) {
        MessageExecution execution = msg.getExecution();
        // The action is lower-cased so matching ignores case; any action other than market or
        // launch is treated as a URL destination.
        String action = execution.getAction().toLowerCase();
        if ("market".equals(action)) {
            mAndroidServiceProvider.openMarket(msg);
        } else if ("launch".equals(action)) {
            mAndroidServiceProvider.openApp(execution.getDestination());
        } else {
            mAndroidServiceProvider.openURL(execution.getDestination());
        }
        // The click is logged after the action has run, with no reason.
        mAnalytics.logAnalytics(makeLog(msg, NotificationLogInfo.Event.CLICKED, null));
    }

    private String makeLog(Message message, NotificationLogInfo.Event event, NotificationLogInfo.Reason reason) {
        NotificationLogInfo.Builder builder = NotificationLogInfo.buildUpon(message);
        builder.setPackageName(mContext.getPackageName());
        builder.setEvent(event);
        // A reason is only set for rejections; displayed and clicked events pass null.
        if (reason != null) {
            builder.setReason(reason);
        }
        return builder.build().toString();
    }
}
