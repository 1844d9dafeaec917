/*
 * Lazily created singleton that starts SDK initialisation with a configured timeout and shows the
 * catalog once an outcome is known. init must run before showCatalog, because the show path reads
 * the executor and the init future that init stores. showCatalog builds a join point and passes
 * through checkSdkAndShowCatalog, which checks the build config and the SDK before calling
 * doShowCatalog. The first show waits for the init future on the executor and records the outcome
 * in mResult and mIsInit; later shows skip the wait. The SDK's showCatalog call is always made on
 * the main thread.
 */
package com.dalrodex.api.exchange;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TimeFormatException;

import com.dalrodex.aspect.DalrodexAspect;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;
import com.dalrodex.utils.Ln;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import norrolio.common.DalrodexSdk;
import norrolio.common.services.sync.SyncAdapterProvider;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Singleton that starts Dalrodex SDK initialisation in the background. It shows the exchange
 * catalog once initialisation has finished, whatever the outcome.
 */
public class ExchangeManager {
    /**
     * Built once in the static block. Every showCatalog call makes a fresh join point from it.
     */
    private static JoinPoint.StaticPart showCatalogJoinPoint = null;
    private static ExchangeManager sExchangeManager;
    private static Object sLockObject;
    private Context mContext;
    private ExecutorService mExecutor;
    /**
     * mIsInit becomes true only once mResult holds an outcome. These fields are written on an
     * executor thread and read on whichever thread calls showCatalog.
     */
    boolean mIsInit;
    Future<DalrodexSdk.DalrodexInitResult> mInitTask;
    DalrodexSdk.DalrodexInitResult mResult;

    static {
        // Runs before the other assignments, so the join point is ready before any instance
        // exists.
        initJoinPoints();
        sExchangeManager = null;
        sLockObject = new Object();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ExchangeManager.java", ExchangeManager.class);
        showCatalogJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showCatalog", "com.dalrodex.api.exchange.ExchangeManager", "", "", "", "void"), 93);
    }

    public void showCatalog() {
        JoinPoint joinPoint = Factory.makeJP(showCatalogJoinPoint, this, this);
        DalrodexAspect aspect = DalrodexAspect.aspectOf();
        // An excluded exchange surfaces here as a RuntimeException to the caller, before any wait
        // or display.
        checkSdkAndShowCatalog(this, joinPoint, aspect, (ProceedingJoinPoint) joinPoint);
    }

    // Around advice: refuses to run when the exchange is excluded, then checks the SDK before showing the catalog.
    private static final void checkSdkAndShowCatalog(ExchangeManager manager, JoinPoint thisJoinPoint,
            DalrodexAspect aspectInstance, ProceedingJoinPoint pjp) {
        if (!DalrodexConfig.getInstance().getDalrodexExchangeEnabled()) {
            throw new RuntimeException("Dalrodex Exchange was excluded from build.");
        }
        // Runs the aspect's SDK check before any catalog work starts.
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspectInstance);
        doShowCatalog(manager, pjp);
    }

    private ExchangeManager() {
        this.mInitTask = null;
        this.mResult = null;
        this.mIsInit = false;
    }

    public static ExchangeManager getInstance() {
        // The outer test skips locking once the instance exists. The inner test stops two threads
        // that both saw null from each creating an instance.
        if (sExchangeManager == null) {
            synchronized (sLockObject) {
                if (sExchangeManager == null) {
                    sExchangeManager = new ExchangeManager();
                }
            }
        }
        return sExchangeManager;
    }

    public void init(Application app, Context context, ExecutorService executor) {
        this.mContext = context;
        this.mExecutor = executor;
        List<SyncAdapterProvider.SyncAdapterCategory> listUnblockCategories = Arrays.asList(SyncAdapterProvider.SyncAdapterCategory.values());
        int initTimeout = 1000;
        try {
            initTimeout = DalrodexConfig.getInstance().getCPInitTimeout();
        } catch (Exception e) {
            L.e(e, "could not read dalrodex init timeout from conifugration");
        }
        // Every SyncAdapterCategory is passed as unblocked, with the configured init timeout, or
        // 1000 when it cannot be read.
        this.mInitTask = DalrodexSdk.init(app, initTimeout, listUnblockCategories);
    }

    private static final void doShowCatalog(final ExchangeManager manager, JoinPoint thisJoinPoint) {
        // Once any outcome has been recorded, success or failure, the catalog is shown at once
        // with no waiting.
        if (manager.mIsInit) {
            manager.showCatalog_internal();
        } else {
            // Wait for SDK initialization off the calling thread, then show the catalog.
            manager.mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the task because an earlier queued task may already
                        // have recorded the outcome.
                        if (!manager.mIsInit) {
                            // This blocks the executor thread, never the caller, until the init
                            // future completes. mInitTask must have been set by init.
                            manager.mResult = manager.mInitTask.get();
                            manager.mIsInit = true;
                        }
                    } catch (TimeFormatException e) {
                        manager.mResult = DalrodexSdk.DalrodexInitResult.TIMEOUT;
                        manager.mIsInit = true;
                        Ln.w("Cross promotion sdk has timed out");
                    } catch (InterruptedException e) {
                        manager.mResult = DalrodexSdk.DalrodexInitResult.INTERRUPTED;
                        manager.mIsInit = true;
                        Ln.w(e, "get() interrupted but task was done!");
                    } catch (ExecutionException e) {
                        manager.mResult = DalrodexSdk.DalrodexInitResult.FAILURE;
                        manager.mIsInit = true;
                        Ln.e(e, "SDK initialization failed");
                    }
                    // After success or any caught failure, this flag is true, so the catalog is
                    // shown whatever the result.
                    if (manager.mIsInit) {
                        manager.showCatalog_internal();
                    }
                }
            });
        }
    }

    final void showCatalog_internal() {
        // DalrodexSdk.showCatalog always runs on the main thread. When called from another
        // thread, the call is posted to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DalrodexSdk.showCatalog(this.mContext, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returning here keeps the post path below from showing the catalog a second time.
            return;
        }
        // Posting means the catalog appears later on the main thread, after this method has
        // already returned to the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DalrodexSdk.showCatalog(ExchangeManager.this.mContext, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }
}
