package com.dalrodex.playscapeapp;

import android.app.Application;

import com.dalrodex.api.exchange.ExchangeManager;
import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.ServiceProvider;
import com.dalrodex.gcm.services.impl.Analytics;
import com.dalrodex.gcm.services.impl.AndroidServiceProvider;
import com.dalrodex.gcm.services.impl.AppProvider;
import com.dalrodex.gcm.services.impl.ClientDataProvider;
import com.dalrodex.gcm.services.impl.ClientSettings;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;
import com.dalrodex.gcm.services.impl.PushManager;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.utils.AppContextHolder;

import java.util.concurrent.Executors;

import norrolio.common.Initializer;

/**
 * Starts the SDK: onPreCreate right after Application.onCreate (AppAspect), onCreate on the first
 * main-activity onCreate (ActivityAspect).
 */
public class DalrodexStartup {

    // How often the remote logger ships its log even when the size threshold is not reached.
    private static final int REMOTE_LOGGER_DUMP_TIME_THRESHOLD_MS = 60 * 60 * 1000;

    private static final DalrodexStartup sInstance = new DalrodexStartup();

    private volatile boolean mIsInitialized = false;

    private DalrodexStartup() {
    }

    public static DalrodexStartup getInstance() {
        return sInstance;
    }

    public void onPreCreate(Application app) {
        AppContextHolder.setApplicationContext(app);
        DalrodexConfig config = DalrodexConfig.getInstance();
        config.setContext(app);

        // remote logger; the install referrer is not known yet and reaches it later through onReferrerUpdated
        Initializer.initRemoteLogger(app, config.getRemoteLoggerUrl(), config.getRemoteLoggerCampaignId(),
                config.getPublishingKitVersion(), app.getPackageName(),
                config.getRemoteLoggerDumpSizeThresholdBytes(), REMOTE_LOGGER_DUMP_TIME_THRESHOLD_MS,
                config.getRemoteLoggerFileSizeLimitBytes(), config.getRemoteLoggerEntrySizeLimitBytes(), null);

        // push: GcmIntentService and the notification tap reach the manager through ServiceProvider
        PushManager pushManager = new PushManager(app, new FileSystemPushMsgRepo(app), config.getGoogleSenderId(),
                new ClientDataProvider(app), new ClientSettings(app), new AppProvider(app),
                new AndroidServiceProvider(app), new Analytics());
        ServiceProvider.register(IPushManager.class, pushManager);
        pushManager.onStartup();

        // purchase tracking
        AndroidRemoteLoggerAspect.aspectOf().getPurchaseEventHandler().setIAPEventListener(new AutomatedEventLoger(app));

        mIsInitialized = true;
    }

    public void onCreate(Application app) {
        // exchange
        if (DalrodexConfig.getInstance().getDalrodexExchangeEnabled()) {
            ExchangeManager.getInstance().init(app, app, Executors.newSingleThreadExecutor());
        }
    }

    public boolean isDalrodexInitialized() {
        return mIsInitialized;
    }
}
