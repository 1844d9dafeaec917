package com.dalrodex.ads.adapters.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalrodex.utils.L;

import java.lang.ref.WeakReference;

/**
 * Base of the banner adapters whose ad is an Android view placed in the ads container: show and
 * hide switch the view's visibility on the main thread. The subclass creates the view and loads
 * its ads.
 */
public abstract class AndroidViewBannersProvider<T extends View> implements BannersProvider {

    protected final WeakReference<ViewGroup> viewContainerRef;
    private final String mProviderName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BannersProvider.Listener mListener;

    public AndroidViewBannersProvider(Activity activity, ViewGroup viewContainer, String providerName) {
        this.viewContainerRef = new WeakReference<ViewGroup>(viewContainer);
        this.mProviderName = providerName;
    }

    public void setListener(BannersProvider.Listener listener) {
        mListener = listener;
    }

    protected BannersProvider.Listener getListener() {
        return mListener;
    }

    protected void show() {
        inMainLooper(new Runnable() {
            @Override
            public void run() {
                T adView = getAdView();
                if (adView != null) {
                    if (L.isEnabled()) {
                        L.d("%s - showing %s banner %s", "Ads_Management", mProviderName, getUnitId());
                    }
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hide() {
        inMainLooper(new Runnable() {
            @Override
            public void run() {
                T adView = getAdView();
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    protected void inMainLooper(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    protected abstract T getAdView();

    protected abstract void destroyAdView(T adView);

    protected abstract boolean isReady();

    protected abstract void sendAdRequest();

    protected abstract void abortAdRequest();

    protected abstract String getUnitId();
}
