/*
 * Connects a set of ad providers to a host activity's life cycle. onCreate adds a full-size
 * overlay RelativeLayout to the activity's content, builds the AdManager from the configured ads
 * URL and loads each ad adapter by class name through AdProviderFactory. Each adapter that loads
 * is registered with the manager, and also with the listener holder if it implements
 * ActivityLifeCycle. It then starts caching, installs the banner-alignment and back-press hooks,
 * and hands the manager to the subclass. The later callbacks forward events to the holder and use
 * fields first assigned in onCreate, so onCreate has to run first. Location callbacks update
 * AdLogic.lastLocation and reset the manager when the region changes.
 */
package com.dalrodex.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleBundle;
import com.dalrodex.ads.ActivityLifeCycleListenersHolder.LifeCycleEvent;
import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.services.location.Location;
import com.dalrodex.services.location.LocationListener;
import com.dalrodex.services.location.LocationServices;
import com.dalrodex.services.location.LocationServicesListener;
import com.dalrodex.utils.L;
import com.dalrodex.utils.PermissionUtil;

/**
 * Subclasses receive the fully wired AdManager through onAdsManagerReady. Every other life-cycle
 * event ends in a notification to the adapters that registered as listeners.
 */
public abstract class AdsLifeCycle implements ActivityLifeCycle, LocationServicesListener {

    private static final String TAG = AdsLifeCycle.class.getSimpleName();
    private final Activity mActivity;
    private AdManager mAdManager;
    private ActivityLifeCycleListenersHolder mLifeCycleListenersHolder;
    /**
     * Overlay view that the banner adapter is given to draw into; its gravity decides where a
     * banner sits on screen.
     */
    private RelativeLayout mAdContainer;
    /**
     * Each enabled flag becomes true only when the matching adapter is found and registered in
     * onCreate, and otherwise stays false.
     */
    private boolean mChartboostEnabled;
    private boolean mAdColonyEnabled;
    private boolean mVungleEnabled;
    private boolean mStartAppEnabled;
    private boolean mAdMobAdsEnabled;
    private LocationServices mLocationServices;

    public AdsLifeCycle(Activity activity) {
        this.mActivity = activity;
        // The holder exists from construction, so the notify helpers always have a target.
        // Providers are only added to it during onCreate.
        mLifeCycleListenersHolder = new ActivityLifeCycleListenersHolder();
    }

    protected AdManager getAdManager() {
        return mAdManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede initAdMobBanner, which passes mAdContainer to the banner adapter; before
        // this call the field is still null.
        initAdContainer();


        // Created before any init method, because each of them passes mAdManager to the factory
        // and registers the loaded provider with it.
        mAdManager = new AdManager(DalrodexConfig.getInstance().getAdsConfigUrl());

        mLocationServices = ServicesProvider.instance.getLocationServices();
        mLocationServices.setListener(this);

        // A false result means AdProviderFactory returned null for that adapter class. Such a
        // provider is skipped, and the rest are still set up.
        boolean isVungleInitialized = initVungle();
        boolean isAdColonyInitialized = initAdColony();
        boolean isStartAppInitialized = initStartApp();
        boolean isChartboostInitialized = initChartboost();
        boolean isMillenniaMediaInitialized = initMillennialMedia();
        boolean isAdMobInterstitialInitialized = initAdMobInterstitial();
        boolean isAdMobBannerInitialized = initAdMobBanner();
        // Missing providers are only logged at info level and never stop start-up. For example, if
        // only the Vungle adapter is absent, the message shows isVungleInitialized=false and the
        // other six as true.
        if ( ! (isVungleInitialized &&
                isAdColonyInitialized &&
                isStartAppInitialized &&
                isChartboostInitialized &&
                isMillenniaMediaInitialized &&
                isAdMobInterstitialInitialized &&
                isAdMobBannerInitialized)) {

            String msg = String.format(
                    "Atleast one of the ad providers is not initialized. " +
                            "isVungleInitialized=%b, " +
                            "isAdColonyInitialized=%b, " +
                            "isStartAppInitialized=%b, " +
                            "isChartboostInitialized=%b, " +
                            "isMillenniaMediaInitialized=%b, " +
                            "isAdMobInterstitialInitialized=%b, " +
                            "isAdMobBannerInitialized=%b",
                    isVungleInitialized,
                    isAdColonyInitialized,
                    isStartAppInitialized,
                    isChartboostInitialized,
                    isMillenniaMediaInitialized,
                    isAdMobInterstitialInitialized,
                    isAdMobBannerInitialized);

            L.i(msg);
        }

        /*
        Initiate caching of ads
        */
        mAdManager.cacheAll();

        initBannerAlignmentProvider();

        initBackPressedHandler();

        // The subclass hook runs last, once providers, caching, alignment and back handling are
        // all set up.
        onAdsManagerReady(mAdManager);
    }

    /**
     * Converts a BannerAlignment into Gravity flags, e.g. BottomRight becomes Gravity.BOTTOM |
     * Gravity.RIGHT. A value outside the six cases leaves the flags at 0, which is
     * Gravity.NO_GRAVITY.
     */
    private void initBannerAlignmentProvider() {
        mAdManager.setBannerAlignmentProvider(new AdManager.BannerAlignmentProvider() {
            @Override
            public void setBannerAlignment(BannerAlignment bannerAlignment) {
                // A one-element array lets the anonymous Runnable below read a value set after its
                // declaration, since captured locals must be effectively final.
                final int[] gravity = new int[1];

                switch ( bannerAlignment ) {
                    case TopMiddle:
                        gravity[0] = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    case TopLeft:
                        gravity[0] = Gravity.TOP | Gravity.LEFT;
                        break;
                    case TopRight:
                        gravity[0] = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case BottomMiddle:
                        gravity[0] = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case BottomLeft:
                        gravity[0] = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case BottomRight:
                        gravity[0] = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                }

                // Android views may only be changed on the UI thread, so the gravity update is
                // posted there no matter which thread calls setBannerAlignment.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdContainer.setGravity(gravity[0]);

                        // in case banner is already displayed, we must re-display it to change its
                        // position
                        mAdContainer.invalidate();
                    }
                });
            }
        });
    }

    private void initBackPressedHandler() {
        mAdManager.setBackPressedHandler(new AdManager.BackPressedHandler() {
            @Override
            public boolean onBackPressed() {
                // Back presses reported by the manager go through the same BACK_PRESSED
                // notification as the activity's own onBackPressed. Returning true tells the
                // manager the press was handled.
                AdsLifeCycle.this.onBackPressed(); // notify the life cycle listeners

                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        notifyAllLifeCycleListeners(LifeCycleEvent.DESTROY);
    }

    @Override
    public void onResume() {
        // The manager refreshes its configuration on every resume, before listeners receive
        // RESUME.
        mAdManager.syncConfiguration();

        notifyAllLifeCycleListeners(LifeCycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        notifyAllLifeCycleListeners(LifeCycleEvent.PAUSE);
    }

    @Override
    public void onStart() {
        // Location updates start and stop only while coarse location permission is granted. The
        // same check guards onStop.
        if (PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mLocationServices.onStart();
        }
        notifyAllLifeCycleListeners(LifeCycleEvent.START);
    }

    @Override
    public void onStop() {
        if (PermissionUtil.isPermissionGranted(mActivity,Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mLocationServices.onStop();
        }
        notifyAllLifeCycleListeners(LifeCycleEvent.STOP);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        notifyAllLifeCycleListeners(LifeCycleEvent.SAVE_INSTANCE_STATE,
                new LifeCycleBundle(outState));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remote logging aspect sees the activity result before the ad listeners do.
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode,resultCode,data);
        notifyAllLifeCycleListeners(LifeCycleEvent.ACTIVITY_RESULT,
                new LifeCycleBundle(requestCode, resultCode, data));
    }

    @Override
    public void onNewIntent(Intent intent) {
        notifyAllLifeCycleListeners(LifeCycleEvent.NEW_INTENT, new LifeCycleBundle(intent));
    }

    @Override
    public void onBackPressed() {
        notifyAllLifeCycleListeners(LifeCycleEvent.BACK_PRESSED);
    }

    /**
     * Chooses where to attach the overlay. The first child of android.R.id.content is used if it
     * is a ViewGroup; otherwise the content view itself is used when it is a FrameLayout. That
     * second case also covers a content view with no children, where getChildAt(0) returns null
     * and the instanceof test fails.
     */
    private void initAdContainer() {

        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        final View topMostChild = content.getChildAt(0);

        ViewGroup topmostContainer;

        if ( (topMostChild instanceof ViewGroup)) {
            topmostContainer = (ViewGroup)topMostChild;
        } else if(content instanceof FrameLayout){
            topmostContainer = content;
        }else{
            throw new RuntimeException("Topmost view of activity is not a ViewGroup descandant, type of view is: " + topMostChild.getClass());
        }

        mAdContainer = new RelativeLayout(mActivity);
        // Added as the last child, so in a FrameLayout or RelativeLayout it is drawn above the
        // existing content.
        topmostContainer.addView(mAdContainer);

        MarginLayoutParams params;

        // LayoutParams must match the parent's type, so one of three MATCH_PARENT variants is
        // built. Any other parent type throws instead of attaching a mis-typed overlay.
        if ( topmostContainer instanceof FrameLayout ) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        } else if ( topmostContainer instanceof RelativeLayout ) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else if ( topmostContainer instanceof LinearLayout ) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

        } else {
            throw new RuntimeException("Unsupported topmost container class: " + topMostChild.getClass());
        }

        // Zero margins and padding make the overlay cover the whole parent, so banner gravity is
        // measured against the full area.
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;

        mAdContainer.setLayoutParams(params);

        mAdContainer.setPadding(0, 0, 0, 0);
    }

    /**
     * Every init method follows the same pattern: load an adapter by fully qualified class name,
     * treat null as unavailable, and otherwise register it. The cast assumes the adapter
     * implements the named interface; any other type throws ClassCastException.
     */
    private boolean initMillennialMedia() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {


            result = false;

        } else {

            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            result = true;
        }

        return result;
    }

    private boolean initAdMobInterstitial() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.AdMobInterstitialAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {


            result = false;

        } else {

            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            result = true;
        }

        return result;
    }

    private boolean initAdMobBanner() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.AdMobBannerAdapter";
        // Only the banner adapter also receives mAdContainer, the view it places banners in.
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity, mAdContainer);
        if ( adProvider == null ) {


            result = false;

        } else {

            // Registered as a BannerProvider, while the other adapters register as interstitial or
            // video providers.
            mAdManager.registerAdProvider((BannerProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            mAdMobAdsEnabled = true;
            
            result = true;
        }

        return result;
    }

    private boolean initChartboost() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.ChartboostAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {

            result = false;

        } else {

            mAdManager.registerAdProvider( (InterstitialProvider) adProvider);

            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            mChartboostEnabled = true;

            result = true;
        }

        return result;
    }

    private boolean initStartApp() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.StartAppAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {


            result = false;

        } else {

            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            mStartAppEnabled = true;

            result = true;
        }
        return result;
    }

    private boolean initAdColony() {
        boolean result;

        final String adapterName = "com.dalrodex.ads.adapters.AdColonyAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {


            result = false;

        } else {


            // Each video adapter is registered twice, once as a video provider and once as an
            // incentivised video provider, so the manager can use it for both kinds.
            mAdManager.registerAdProvider((VideoAdProvider) adProvider);
            mAdManager.registerAdProvider((IncentivisedVideoAdProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            mAdColonyEnabled = true;

            result = true;
        }

        return result;
    }

    private boolean initVungle() {
        boolean result;
        final String adapterName = "com.dalrodex.ads.adapters.VungleAdapter";
        final BaseAdProvider adProvider = AdProviderFactory.getAdProvider(adapterName, mAdManager, mActivity);
        if ( adProvider == null ) {

            result = false;

        } else {

            mAdManager.registerAdProvider((VideoAdProvider) adProvider);
            mAdManager.registerAdProvider((IncentivisedVideoAdProvider) adProvider);
            if ( adProvider instanceof ActivityLifeCycle ) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }

            mVungleEnabled = true;

            result = true;
        }

        return result;
    }

    /**
     * Called once at the end of onCreate with the configured manager.
     */
    protected abstract void onAdsManagerReady(AdManager adManager);

    @Override
    public void onLocationConnected() {
        if (L.isEnabled())
            L.d("%s - Location service connected","Ads_Management");

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationAvailable(Location location) {

                if (location != null) {
                    if (L.isEnabled())
                        L.d("%s - New location available", "Ads_Management");

                    // The manager is reset only when there is no stored location yet or the
                    // country code differs. A new location in the same country as the stored one
                    // changes nothing.
                    if (AdLogic.lastLocation == null ||
                            !AdLogic.lastLocation.getmCountryCode().equals(location.getmCountryCode())) {
                        AdLogic.lastLocation = location;

                        // Save location to persistent storage for future restore
                        ServicesProvider.instance.getLocationServices().saveLocationToPersistentStorage(location);

                        // The new location is persisted before the reset, so it can be restored
                        // later when no live location is available.
                        mAdManager.reset();
                    }
                    else {
                        if (L.isEnabled())
                            L.d("%s - Location remains unchanged.", "Ads_Management");
                    }

                } else {
                    if (L.isEnabled())
                        L.d("%s - No location available - retrieving location from persistent storage",
                                "Ads_Management");


                    // No current location; restore the last saved location to
                    // get the current region.
                    Location savedLocation = ServicesProvider.instance.getLocationServices().loadLocationFromPersistentStorage();

                    // Without a saved location, AdLogic.lastLocation keeps whatever value it
                    // already had and no reset happens.
                    if (savedLocation != null) {
                        AdLogic.lastLocation = savedLocation;
                        mAdManager.reset();
                    }
                }
            }
        };

        ServicesProvider.instance.getLocationServices().retrieveLocation(locationListener);
    }

    @Override
    public void onLocationDisconnected() {
        if (L.isEnabled())
            L.d("%s - Location service disconnected","Ads_Management");
    }

    @Override
    public void onLocationConnectionFailed() {
        if (L.isEnabled())
            L.d("%s - Location service connection failed","Ads_Management");
    }

    /**
     * Events that carry no data are sent with a null bundle.
     */
    protected void notifyAllLifeCycleListeners(LifeCycleEvent lifeCycleEvent) {
        mLifeCycleListenersHolder.notifyAllLifeCycleListeners(lifeCycleEvent,null);
    }

    protected void notifyAllLifeCycleListeners(LifeCycleEvent lifeCycleEvent,
                                                 LifeCycleBundle lifeCycleBundle) {
        mLifeCycleListenersHolder.notifyAllLifeCycleListeners(lifeCycleEvent,lifeCycleBundle);
    }


}
