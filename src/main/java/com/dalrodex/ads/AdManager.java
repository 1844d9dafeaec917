/*
 * Coordinates ad display and preloading for four kinds of registered providers: banner,
 * interstitial, video and incentivised video. An AdLogic instance picks which provider to use.
 * Registering a provider wires an inner listener into it, so provider callbacks come back into
 * this class. Each show method asks AdLogic for a provider through a type-specific filter, shows
 * the ad and reports the outcome through report() as a slash-separated analytics page string. A
 * persisted disabled flag turns every show call into a Blocked report, and caching failures are
 * retried per provider with a linearly growing, capped delay.
 */
package com.dalrodex.ads;

import com.norrolio.logger.RemoteLogger;
import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.AndroidScheduler;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

import java.util.List;

public class AdManager {
    /**
     * Prefix of the debug log lines and of every message built by report, which also passes it to
     * the remote logger as the tag.
     */
    public static final String TAG = "Ads_Management";
    /**
     * Base retry delay per consecutive caching failure. It is read once in the constructor, and
     * the scheduled delay is this value multiplied by the provider's failure count.
     */
    private final int DELAY_INTERVAL_BETWEEN_FAILURES_MS;
    /**
     * Upper bound on any retry delay, so the linear growth stops at this value however many
     * failures accumulate.
     */
    private final int MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS;
    /**
     * Holds the provider registrations and configuration and does provider selection. The show,
     * cache and report paths, including the inner listeners, all read through this one instance.
     */
    private AdLogic mAdLogic;
    /**
     * Banner provider currently shown. showBanner sets it when a provider is found and hideBanner
     * clears it; while it is null, hideBanner only logs.
     */
    private BannerProvider mActiveBannerProvider;
    /**
     * Each listener field holds only the instance made by the latest register call of its type.
     * Earlier providers keep their own instances through setListener, and the listener classes
     * have no fields of their own, so each instance behaves the same.
     */
    private BannerManagerListener mBannerManagerListener;
    private InterstitialManagerListener mInterstitialManagerListener;
    private VideoAdManagerListener mVideoAdManagerListener;
    private IncentivisedVideoAdManagerListener mIncentivisedVideoAdManagerListener;
    /**
     * Receives end events for both plain and incentivised videos, told apart by VideoKind. Most
     * paths call it without a null check, so it needs to be set before videos are shown.
     */
    private VideoAdEventListener mVideoAdEventListener;
    /**
     * Receives end events for interstitials; most paths call it without a null check, so set it
     * before calling showInterstitial.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Optional target for setBannerAlignment; when it is null, alignment requests are only logged.
     */
    private BannerAlignmentProvider mBannerAlignmentProvider;
    /**
     * Optional handler consulted by onBackPressed; when it is null, back presses are reported as
     * not handled.
     */
    private BackPressedHandler mBackPressedHandler;
    /**
     * When true, each show method reports Blocked and shows nothing. It is loaded from
     * AdsPreferencesStorage at construction and changed only through toggleAdsState, which also
     * persists it.
     */
    private boolean mAdsDisabled;

    static {
        // Loads the native library when the class initialises; the native
        // setCustomVariableForAnalytics method can be called only once a library providing it is
        // loaded.
        System.loadLibrary("dalrodex_pubkit");
    }

    public AdManager(String adConfigUrl) {
        if (L.isEnabled()) {
            L.d("%s - Initializing Ad Manager", TAG);
        }
        // AdLogic is built from the given configuration URL before anything else, since every
        // later call goes through it.
        mAdLogic = new AdLogic(adConfigUrl);
        // Both retry limits are captured for the life of this instance, so the retry timing does
        // not follow later changes in DalrodexConfig.
        DELAY_INTERVAL_BETWEEN_FAILURES_MS = DalrodexConfig.getInstance().getAdsDelayIntervalBetweenFailuresMs();
        MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS = DalrodexConfig.getInstance().getAdsMaxDelayIntervalBetweenFailuresMs();
        // Restores the choice saved by an earlier enableAds or disableAds, so a disabled state
        // carries over to new AdManager instances.
        mAdsDisabled = AdsPreferencesStorage.getInstance().isAdsDisabled();
    }

    public void reset() {
        if (L.isEnabled()) {
            L.d("%s - Resetting ad configuration", TAG);
        }
        // Delegates entirely to AdLogic.initAdLogic; the disabled flag, listeners and active
        // banner in this class are left as they are.
        mAdLogic.initAdLogic();
    }

    /**
     * Each overload gives the provider a fresh inner listener before handing it to AdLogic, so the
     * provider's callbacks reach this manager's reporting and retry code.
     */
    public void registerAdProvider(BannerProvider bannerProvider) {
        if (L.isEnabled()) {
            L.d("%s - Registering a new banner ad provider: %s", TAG, bannerProvider.getId());
        }
        // The listener is attached before registration, so the provider already has somewhere to
        // send callbacks once AdLogic holds it.
        mBannerManagerListener = new BannerManagerListener();
        bannerProvider.setListener(mBannerManagerListener);
        mAdLogic.register(bannerProvider);
    }

    public void registerAdProvider(InterstitialProvider interstitialProvider) {
        if (L.isEnabled()) {
            L.d("%s - Registering a new interstitial provider: %s", TAG, interstitialProvider.getId());
        }
        mInterstitialManagerListener = new InterstitialManagerListener();
        interstitialProvider.setListener(mInterstitialManagerListener);
        mAdLogic.register(interstitialProvider);
    }

    public void registerAdProvider(VideoAdProvider videoProvider) {
        if (L.isEnabled()) {
            L.d("%s - Registering a new video ad provider: %s", TAG, videoProvider.getId());
        }
        mVideoAdManagerListener = new VideoAdManagerListener();
        videoProvider.setListener(mVideoAdManagerListener);
        mAdLogic.register(videoProvider);
    }

    public void registerAdProvider(IncentivisedVideoAdProvider incentivisedVideoProvider) {
        if (L.isEnabled()) {
            L.d("%s - Registering a new incentivised video ad provider: %s", TAG, incentivisedVideoProvider.getId());
        }
        mIncentivisedVideoAdManagerListener = new IncentivisedVideoAdManagerListener();
        incentivisedVideoProvider.setListener(mIncentivisedVideoAdManagerListener);
        mAdLogic.register(incentivisedVideoProvider);
    }

    public void syncConfiguration() {
        if (L.isEnabled()) {
            L.d("%s - Syncing configuration data", TAG);
        }
        mAdLogic.syncConfiguration();
    }

    /**
     * Starts caching on the given provider directly, without consulting AdLogic or the disabled
     * flag; InterstitialManagerListener handles the caching outcomes.
     */
    public void cacheInterstitial(InterstitialProvider interstitialProvider) {
        if (L.isEnabled()) {
            L.d("%s - Caching interstitial from provider: %s", TAG, interstitialProvider.getId());
        }
        interstitialProvider.cacheInterstitial();
    }

    /**
     * Returns true only if an interstitial should be show. It also needs to be cached before.
     *
     * @param supportNonOverlays Does support non overlays (full screen) Intersititial Ads
     * @param supportOverlays    Does support overlay (a part of screen, like banner) Interstitial Ads
     * @return If should Show an intersititial ad
     */
    public boolean hasCachedInterstitial(boolean supportNonOverlays, boolean supportOverlays) {
        boolean result = false;
        InterstitialProvider provider = null;

        try {
            // Uses the same filter as showInterstitial, but with a null placement and false as the
            // last argument, where the show path passes true. A ProviderUnavailableException is
            // treated as nothing cached.
            provider = mAdLogic.getInterstitialProvider(new InterstitialFilter(supportNonOverlays, supportOverlays), null, false);
            if (provider != null) {
                result = true;
            }
        } catch (ProviderUnavailableException ex) {
        }

        // provider is non-null whenever result is true, because result is set only after the null
        // check, so getId can be read in this branch.
        if (result) {
            if (L.isEnabled()) {
                L.d("%s - hasCachedInterstitial: Interstitial cached (supportNonOverlays:%s, supportOverlays:%s) : id:%s",
                        TAG, supportNonOverlays, supportOverlays, provider.getId());
            }
        } else {
            if (L.isEnabled()) {
                L.d("%s - hasCachedInterstitial: No interstitial cached (supportNonOverlays :%s, supportOverlays:%s)", TAG, supportNonOverlays, supportOverlays);
            }
        }

        return result;
    }

    /**
     * @param placement A Human Readable string identifying the ad placement
     */
    public void showInterstitial(boolean supportNonOverlays, boolean supportOverlays, String placement) {
        if (L.isEnabled()) {
            L.d("%s - showInterstitial (supportNonOverlays: %s, supportOverlays: %s)", TAG, supportNonOverlays, supportOverlays);
        }

        // Suffix appended to every report for this call: "MainMenu" gives "/AdPlacement=MainMenu",
        // while null adds nothing, giving pages such as
        // DisplayAd/Result=Disabled/MediaType=Interstitial/AdProvider=None.
        String placementAnalytic;
        if (placement != null) {
            placementAnalytic = "/AdPlacement=" + placement;
        } else {
            placementAnalytic = "";
        }

        // The blocked branch still ends the request through the listener, so the caller receives
        // onEnded even though nothing is shown. The kind is NonOverlay whenever non-overlays are
        // supported and Overlay otherwise.
        if (mAdsDisabled) {
            // We don't show ads anymore
            report("DisplayAd/Result=Failure/Reason=Blocked" + placementAnalytic + "/MediaType=Interstitial/AdProvider=All");
            L.d("%s - showInterstitial (supportNonOverlays: %s, supportOverlays: %s) BLOCKED.", TAG, supportNonOverlays, supportOverlays);
            mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Blocked, supportNonOverlays ? IntersititialAdKind.NonOverlay
                    : IntersititialAdKind.Overlay);
        } else {
            try {
                InterstitialProvider interstitialProvider = mAdLogic.getInterstitialProvider(new InterstitialFilter(supportNonOverlays, supportOverlays),
                        placementAnalytic, true);
                // A null provider and an exception are reported differently: null as
                // Result=Disabled with provider None, the exception as a NoCachedProvider failure.
                // Both end the request with State.Failure.
                if (interstitialProvider != null) {
                    // Success is not reported here; onInterstitialShown in the listener reports it
                    // and notifies the event listener.
                    interstitialProvider.showInterstitial(placement);
                } else {
                    report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Interstitial/AdProvider=None");
                    mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure, supportNonOverlays ? IntersititialAdKind.NonOverlay
                            : IntersititialAdKind.Overlay);
                }

            } catch (ProviderUnavailableException ex) {
                if (L.isEnabled()) {
                    L.w("%s - No interstitial provider found!", TAG);
                }
                report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic + "/MediaType=Interstitial/AdProvider=All");
                mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure, supportNonOverlays ? IntersititialAdKind.NonOverlay
                        : IntersititialAdKind.Overlay);
            }
        }
    }

    /**
     * Unlike showInterstitial, this returns a result: true only when a provider was found and its
     * showVideoAd returned true. In the null-provider branch, Disabled is reported but the event
     * listener is not called.
     */
    public boolean showVideoAd(String placement) {
        if (L.isEnabled()) {
            L.d("%s - showVideoAd", TAG);
        }

        boolean result = false;

        String placementAnalytic;
        if (placement != null) {
            placementAnalytic = "/AdPlacement=" + placement;
        } else {
            placementAnalytic = "";
        }

        if (mAdsDisabled) {
            report("DisplayAd/Result=Failure/Reason=Blocked" + placementAnalytic + "/MediaType=Video/AdProvider=All");
            L.d("%s - showVideoAd BLOCKED.", TAG);
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Blocked, VideoKind.NonIncentivised);
        } else {
            try {
                VideoAdProvider video = mAdLogic.getVideoAdProvider(new VideoAdsFilter(), placementAnalytic, true);
                if (video != null) {
                    result = video.showVideoAd(placement);
                    // Success is reported at once from the provider's return value. A false return
                    // leaves result false, with no report or listener call at this point.
                    if (result) {
                        report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=Video/AdProvider=" + video.getId());
                    }
                } else {
                    report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Video/AdProvider=None");
                }
            } catch (ProviderUnavailableException ex) {
                if (L.isEnabled()) {
                    L.w("%s - No video ad provider found!", TAG);
                }
                report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic + "/MediaType=Video/AdProvider=All");
                mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.NonIncentivised);
            }
        }
        return result;
    }

    /**
     * Mirrors showVideoAd with IncentivisedVideo in the reports; it uses the same
     * VideoAdEventListener as plain videos, with VideoKind.Incentivised to tell the events apart.
     */
    public boolean showIncentivisedVideoAd(String placement) {
        if (L.isEnabled()) {
            L.d("%s - showIncentivisedVideoAd", TAG);
        }

        boolean result = false;

        String placementAnalytic;
        if (placement != null) {
            placementAnalytic = "/AdPlacement=" + placement;
        } else {
            placementAnalytic = "";
        }

        if (mAdsDisabled) {
            report("DisplayAd/Result=Failure/Reason=Blocked" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=All");
            L.d("%s - showIncentivisedVideoAd BLOCKED.", TAG);
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Blocked, VideoKind.Incentivised);
        } else {
            try {
                IncentivisedVideoAdProvider video = mAdLogic.getIncentivisedVideoAdProvider(new IncentivisedVideoAdsFilter(), placementAnalytic, true);
                if (video != null) {
                    result = video.showIncentivisedVideoAd(placement);
                    if (result) {
                        report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + video.getId());
                    }
                } else {
                    report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=None");
                }
            } catch (ProviderUnavailableException ex) {
                if (L.isEnabled()) {
                    L.w("%s - No incentivised video ad provider found!", TAG);
                }
                report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=All");
                mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.Incentivised);
            }
        }
        return result;
    }

    /**
     * Has no return value and no event listener, so the outcome reaches only the analytics
     * reports.
     */
    public void showBanner(String placement) {
        if (L.isEnabled()) {
            L.d("%s - showBanner", TAG);
        }

        String placementAnalytic;
        if (placement != null) {
            placementAnalytic = "/AdPlacement=" + placement;
        } else {
            placementAnalytic = "";
        }

        if (mAdsDisabled) {
            report("DisplayAd/Result=Failure/Reason=Blocked" + placementAnalytic + "/MediaType=Banner/AdProvider=All");
            L.d("%s - showBanner BLOCKED.", TAG);
        } else {
            try {
                BannerProvider banner = mAdLogic.getBannerProvider(new BannerFilter(), placementAnalytic, true);
                if (banner != null) {
                    // Stored before showing so hideBanner can reach this provider later. A later
                    // showBanner replaces the reference.
                    mActiveBannerProvider = banner;
                    banner.showBanner(placement);
                    if (L.isEnabled()) {
                        L.d("%s - Banner was shown (Placement: %s)", TAG, placement);
                    }
                    // Success is reported as soon as showBanner returns, and the same provider
                    // then starts caching its next banner.
                    report("DisplayAd/Result=Success" + placementAnalytic + "/MediaType=Banner/AdProvider=" + banner.getId());
                    cacheBanner(banner);
                } else {
                    report("DisplayAd/Result=Disabled" + placementAnalytic + "/MediaType=Banner/AdProvider=None");
                }
            } catch (ProviderUnavailableException ex) {
                if (L.isEnabled()) {
                    L.w("%s - No banner provider found!", TAG);
                }
                report("DisplayAd/Result=Failure/Reason=NoCachedProvider" + placementAnalytic + "/MediaType=Banner/AdProvider=All");
            }
        }
    }

    public void disableAds() {
        toggleAdsState(true);
    }

    public void enableAds() {
        toggleAdsState(false);
    }

    /**
     * Keeps three copies of the setting in step: the in-memory flag read by the show methods, the
     * stored value read by the next constructor, and the analytics variable. There isDisable + ""
     * yields "true" or "false".
     */
    private void toggleAdsState(boolean isDisable) {
        mAdsDisabled = isDisable;
        AdsPreferencesStorage.getInstance().setAdsDisabled(isDisable);
        setCustomVariableForAnalytics("disable_ads", isDisable + "");

        if (L.isEnabled()) {
            L.d("%s - disable_ads: " + isDisable, TAG);
        }
    }

    public void hideBanner() {
        if (L.isEnabled()) {
            L.d("%s - hideBanner", TAG);
        }

        if (mActiveBannerProvider == null) {
            if (L.isEnabled()) {
                L.d("%s - Cannot hide banner: no active banner provider.", TAG);
            }
        } else {
            // The placement part comes from the provider's last banner placement and is left out
            // when that is null, e.g.
            // HideAd/Result=Success/AdPlacement=Level1/MediaType=Banner/AdProvider= followed by
            // the provider id.
            report("HideAd/Result=Success" + (mActiveBannerProvider.getLastBannerPlacement() != null ? ("/AdPlacement=" + mActiveBannerProvider
                    .getLastBannerPlacement()) : "") + "/MediaType=Banner/AdProvider=" + mActiveBannerProvider.getId());
            mActiveBannerProvider.hideBanner();
            // Clearing the reference makes a repeated hideBanner a logged no-op until the next
            // successful showBanner.
            mActiveBannerProvider = null;
        }
    }

    public void cacheVideoAd(VideoAdProvider videoProvider) {
        if (L.isEnabled()) {
            L.d("%s - Caching video ad from provider: %s", TAG, videoProvider.getId());
        }
        videoProvider.cacheVideoAd();
    }

    public void cacheIncentivisedVideoAd(IncentivisedVideoAdProvider videoProvider) {
        if (L.isEnabled()) {
            L.d("%s - Caching incentivised video ad from provider: %s", TAG, videoProvider.getId());
        }
        videoProvider.cacheIncentivisedVideoAd();

    }

    public void cacheBanner(BannerProvider bannerProvider) {
        if (L.isEnabled()) {
            L.d("%s - Caching banner from provider: %s", TAG, bannerProvider.getId());
        }
        bannerProvider.cacheBanner();
    }

    /**
     * Uses separate if checks rather than else-if, so a provider that implements several ad
     * interfaces is cached once for each. Banner caching gets no Preloading/Started report, while
     * the other three types are reported with Timing=Launch.
     */
    public void cacheAll() {
        if (L.isEnabled()) {
            L.d("%s - cacheAll() called", TAG);
        }
        List<BaseAdProvider> providers = mAdLogic.getRegisteredProviders();
        for (int i = 0; i < providers.size(); i++) {
            BaseAdProvider provider = providers.get(i);
            if (provider instanceof BannerProvider) {
                cacheBanner((BannerProvider) provider);
            }
            if (provider instanceof InterstitialProvider) {
                cacheInterstitial((InterstitialProvider) provider);
                // UserLocation falls back to "Unknown" while AdLogic.lastLocation is null; the
                // same fallback recurs in every preloading report below.
                reportCachingStarted("Launch", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                        .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", provider.getId());
            }
            if (provider instanceof VideoAdProvider) {
                cacheVideoAd((VideoAdProvider) provider);
                reportCachingStarted("Launch", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                        .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", provider.getId());
            }
            if (provider instanceof IncentivisedVideoAdProvider) {
                cacheIncentivisedVideoAd((IncentivisedVideoAdProvider) provider);
                reportCachingStarted("Launch", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                        .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", provider.getId());
            }
        }
    }

    /**
     * The four preloading helpers share one field order: configuration id, user country code,
     * configuration origin as location type, selected location, media type and provider id. Only
     * the prefix differs: Started with a timing label, Success, Failure with a reason, or
     * AlreadyCached.
     */
    private static void reportCachingStarted(String timing, String jsonId, String userLocation, String locationType, String selectedLocation, String mediaType,
                                             String adProvider) {
        // e.g. timing "Launch", id "cfg1", location "Unknown" and media "Video" produce
        // "Preloading/Started/Timing=Launch/Json=cfg1/UserLocation=Unknown/SelectedLocationType=..."
        // ending in "/MediaType=Video/AdProvider=" and the id.
        report("Preloading/Started/Timing=" + timing + "/Json=" + jsonId + "/UserLocation=" + userLocation + "/SelectedLocationType=" + locationType
                + "/SelectedLocation=" + selectedLocation + "/MediaType=" + mediaType + "/AdProvider=" + adProvider);
    }

    private static void reportCachingSuccess(String jsonId, String userLocation, String locationType, String selectedLocation, String mediaType,
                                             String adProvider) {
        report("Preloading/Result=Success/Json=" + jsonId + "/UserLocation=" + userLocation + "/SelectedLocationType=" + locationType + "/SelectedLocation="
                + selectedLocation + "/MediaType=" + mediaType + "/AdProvider=" + adProvider);
    }

    private static void reportCachingFailed(String reason, String jsonId, String userLocation, String locationType, String selectedLocation, String mediaType,
                                            String adProvider) {
        report("Preloading/Result=Failure/Reason=" + reason + "/Json=" + jsonId + "/UserLocation=" + userLocation + "/SelectedLocationType=" + locationType
                + "/SelectedLocation=" + selectedLocation + "/MediaType=" + mediaType + "/AdProvider=" + adProvider);
    }

    private static void reportAlreadyCached(String jsonId, String userLocation, String locationType, String selectedLocation, String mediaType, String adProvider) {
        report("Preloading/Result=AlreadyCached/Json=" + jsonId + "/UserLocation=" + userLocation + "/SelectedLocationType=" + locationType + "/SelectedLocation="
                + selectedLocation + "/MediaType=" + mediaType + "/AdProvider=" + adProvider);
    }

    /**
     * Sets a custom variable in the analytics library.
     */
    public native static void setCustomVariableForAnalytics(String varName, String varValue);

    /**
     * Every analytics page passes through here. The message joins TAG, the page and the
     * connectivity report with slashes, e.g.
     * "Ads_Management/ClickedAd/MediaType=Banner/AdProvider=x/conn=" followed by the report, and
     * goes to the remote logger with the fixed arguments 2 and true.
     */
    static void report(String page) {
        // Connectivity is read when the report is made, so each event records the network state at
        // the moment it was logged.
        String connectivity = AndroidUtils.getConnectivityReport(AppContextHolder.getApplicationContext());
        String msg = AndroidUtils.usFormat("%s/%s/conn=%s", TAG, page, connectivity);
        RemoteLogger.getFactory().getRemoteLogger().log(2, TAG, msg, true);
    }

    public void setVideoAdEventListener(VideoAdEventListener listener) {
        mVideoAdEventListener = listener;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        mInterstitialAdEventListener = listener;
    }

    /**
     * Forwards to the registered alignment provider; with none registered, the request is logged
     * as a warning and dropped.
     */
    public void setBannerAlignment(BannerAlignment alignment) {
        if (mBannerAlignmentProvider != null) {
            mBannerAlignmentProvider.setBannerAlignment(alignment);
        } else {
            if (L.isEnabled()) {
                L.w("%s - mBannerAlignmentProvider is null!", TAG);
            }
        }
    }

    public void setBannerAlignmentProvider(BannerAlignmentProvider provider) {
        mBannerAlignmentProvider = provider;
    }

    public void setBackPressedHandler(BackPressedHandler backPressedHandler) {
        mBackPressedHandler = backPressedHandler;
    }

    public boolean onBackPressed() {
        // Returns false when no handler has been set; otherwise it returns whatever the handler
        // answers.
        return mBackPressedHandler != null ? mBackPressedHandler.onBackPressed() : false;
    }

    public static interface BackPressedHandler {
        public boolean onBackPressed();
    }

    public static interface BannerAlignmentProvider {
        public void setBannerAlignment(BannerAlignment alignment);
    }

    /**
     * getProviderId uses the constant names, through toString, as lookup keys, so renaming a
     * constant changes which id is found.
     */
    public static enum KnownProviders {
        Vungle, MillennialMedia, Chartboost, Admob, Startapp, Adcolony;
    }

    public String getProviderId(KnownProviders providerName, String idType) {
        // The remote ad configuration takes precedence, and the DalrodexConfig value is used only
        // when the remote one is null. The result is null if neither has an id.
        // providerName.toString() gives the constant's declared name.
        String fromRemote = mAdLogic.getAdConfig().getProviderId(providerName.toString(), idType);

        if (fromRemote == null) {
            fromRemote = DalrodexConfig.getInstance().getAdProviderId(providerName.toString(), idType);
        }

        return fromRemote;
    }

    /**
     * Handles banner caching callbacks. A success resets the provider's banner failure count, and
     * a failure of any reason raises the count and schedules another cacheBanner. Clicks are
     * reported here, while display success is reported by showBanner itself.
     */
    private class BannerManagerListener implements BannerAdListener {

        @Override
        public void onBannerAdCachingComplete(BannerProvider sender) {
            if (L.isEnabled()) {
                L.d("%s - Banner caching succeeded - Provider: %s", TAG, sender.getId());
            }
            // Resetting to zero makes the next failure start again from the base delay.
            sender.setBannerCacheFailCount(0);
        }

        @Override
        public void onBannerAdCachingFailed(final BannerProvider sender, CacheFailureReason reason) {
            // The count is kept on the provider itself, so each provider backs off on its own; a
            // third failure in a row gives failureCount 3.
            int failureCount = sender.getBannerCacheFailCount() + 1;
            sender.setBannerCacheFailCount(failureCount);
            if (L.isEnabled()) {
                L.d("%s - Banner caching failed (Failures count: %d) - Provider: %s", TAG, failureCount, sender.getId());
            }
            scheduleCacheRetry(sender, failureCount);
        }

        private void scheduleCacheRetry(final BannerProvider sender, int failureCount) {
            // The delay grows linearly and is capped. With a base of 5000 ms and a cap of 30000
            // ms, failure counts 1, 2 and 7 give 5000, 10000 and 30000 ms (35000 capped).
            long delayLength = Math.min(DELAY_INTERVAL_BETWEEN_FAILURES_MS * failureCount, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
            if (L.isEnabled()) {
                L.d("%s - Scheduling retry attempt for banner provider in %d ms", TAG, delayLength);
            }
            // The retry simply calls cacheBanner again. If the provider reports another failure,
            // this callback runs again with a higher count, and the loop continues until a success
            // resets it.
            AndroidScheduler.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (L.isEnabled()) {
                        L.d("%s - Retrying caching of banner provider", TAG);
                    }
                    cacheBanner(sender);
                }
            }, delayLength);
        }

        @Override
        public void onBannerAdClicked(BannerProvider sender, String placement) {
            report("ClickedAd" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=Banner/AdProvider=" + sender.getId());
        }

    }

    /**
     * Handles interstitial callbacks. Caching success resets the failure count and is reported,
     * and caching failures are reported and retried unless the reason is ALREADY_CACHED. Display
     * callbacks report the outcome and forward it to the interstitial event listener.
     */
    private class InterstitialManagerListener implements InterstitialListener {

        @Override
        public void onInterstitialCachingComplete(InterstitialProvider sender) {
            if (L.isEnabled()) {
                L.d("%s - Interstitial caching succeeded - Provider: %s", TAG, sender.getId());
            }
            reportCachingSuccess(mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic
                    .getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", sender.getId());
            sender.setInterstitialCacheFailCount(0);
        }

        @Override
        public void onInterstitialCachingFailed(final InterstitialProvider sender, CacheFailureReason reason) {
            int failureCount = sender.getInterstitialCacheFailCount() + 1;
            sender.setInterstitialCacheFailCount(failureCount);
            if (L.isEnabled()) {
                L.d("%s - Interstitial caching failed (Failures count: %d) - Provider: %s", TAG, failureCount, sender.getId());
            }
            // An ad is already cached, so no retry is needed
            if (reason.getReason() == CacheFailureReason.ALREADY_CACHED) {
                // ALREADY_CACHED still raised the failure count above, but it gets its own
                // AlreadyCached report and no retry.
                reportAlreadyCached(mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic
                        .getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", sender.getId());
            } else {
                reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                        .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", sender.getId());
                // Only genuine failures reach the retry, so an already cached provider is not
                // asked to cache again.
                scheduleCacheRetry(sender, failureCount);
            }
        }

        private void scheduleCacheRetry(final InterstitialProvider sender, int failureCount) {
            long delayLength = Math.min(DELAY_INTERVAL_BETWEEN_FAILURES_MS * failureCount, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
            if (L.isEnabled()) {
                L.d("%s - Scheduling retry attempt for interstitial provider in %d ms", TAG, delayLength);
            }
            AndroidScheduler.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (L.isEnabled()) {
                        L.d("Retrying caching of interstitial provider", TAG);
                    }
                    cacheInterstitial(sender);
                    // Started is reported with Timing=AfterFailure right after the retry request
                    // is issued, matching the label used by the video retries.
                    reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                            .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", sender.getId());
                }
            }, delayLength);
        }

        @Override
        public void onInterstitialShown(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
            // Only this callback null-checks the event listener; onShown passes on the kind the
            // provider reported.
            report("DisplayAd/Result=Success" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=Interstitial/AdProvider=" + sender.getId());
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onShown(kind);
            }
        }

        @Override
        public void onInterstitialClicked(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
            report("ClickedAd" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=Interstitial/AdProvider=" + sender.getId());
            // A click ends the request with Clicked, and onInterstitialHidden then skips its
            // Skipped event when wasClicked is true, so a clicked ad is not ended twice.
            mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Clicked, kind);
        }

        @Override
        public void onInterstitialDisplayFailed(InterstitialProvider sender, String placement, IntersititialAdKind kind) {
            report("DisplayAd/Result=Failure/Reason=Unknown" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=Interstitial/AdProvider="
                    + sender.getId());
            mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failure, kind);
        }

        @Override
        public void onInterstitialHidden(InterstitialProvider sender, IntersititialAdKind kind, boolean wasClicked) {
            if (L.isEnabled()) {
                L.d("%s - Interstitial hidden, caching the next interstitial - Provider: %s", TAG, sender.getId());
            }
            // Hiding always starts caching the next interstitial, reported with
            // Timing=AfterSuccess, whether the ad was clicked or closed.
            cacheInterstitial(sender);
            reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                    .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Interstitial", sender.getId());
            if (!wasClicked) {
                mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Skipped, kind);
            }
        }

    }

    /**
     * Each show outcome (completed, skipped or failed) first notifies the event listener, then
     * caches the next video and reports Started with a matching timing label: AfterSuccess,
     * AfterSkipped or AfterFailure. Caching failures use the same capped linear delay as banners
     * and interstitials, with the count kept in the provider's video fail count.
     */
    private class VideoAdManagerListener implements VideoAdListener {

        @Override
        public void onVideoShowCompleted(VideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Video show completed - Provider: %s", TAG, sender.getId());
            }
            // Completion sends no DisplayAd report here, since showVideoAd reports Success itself
            // from the provider's return value.
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Completed, VideoKind.NonIncentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next video ad...", TAG);
            }
            cacheVideoAd(sender);
            reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
        }

        @Override
        public void onVideoShowSkipped(VideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Video show skipped - Provider: %s", TAG, sender.getId());
            }

            String placementAnalytic;
            if (placement != null) {
                placementAnalytic = "/AdPlacement=" + placement;
            } else {
                placementAnalytic = "";
            }
            // Skipped and failed shows are reported with the sender's id; the placement suffix is
            // built the same way as in the show methods.
            report("DisplayAd/Result=Skipped" + placementAnalytic + "/MediaType=Video/AdProvider=" + sender.getId());
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Skipped, VideoKind.NonIncentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next video ad...", TAG);
            }
            cacheVideoAd(sender);
            reportCachingStarted("AfterSkipped", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
        }

        @Override
        public void onVideoShowFailed(VideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Video show failed - Provider: %s", TAG, sender.getId());
            }

            String placementAnalytic;
            if (placement != null) {
                placementAnalytic = "/AdPlacement=" + placement;
            } else {
                placementAnalytic = "";
            }
            report("DisplayAd/Result=Failure/Reason=Unknown" + placementAnalytic + "/MediaType=Video/AdProvider=" + sender.getId());
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.NonIncentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next video ad...", TAG);
            }
            cacheVideoAd(sender);
            reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
        }

        @Override
        public void onVideoCachingCompleted(VideoAdProvider sender) {
            L.d("%s - Video caching succeeded - Provider: %s", TAG, sender.getId());
            reportCachingSuccess(mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic
                    .getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
            // Resetting the video fail count makes the next failure start again at the base delay.
            sender.setVideoCacheFailCount(0);
        }

        @Override
        public void onVideoCachingFailed(final VideoAdProvider sender, CacheFailureReason reason) {
            int failureCount = sender.getVideoCacheFailCount() + 1;
            sender.setVideoCacheFailCount(failureCount);
            if (L.isEnabled()) {
                L.d("%s - Video caching failed (Failures count: %d) - Provider: %s", TAG, failureCount, sender.getId());
            }
            reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                    .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "Video", sender.getId());
            // No failure reason is treated specially here: every failure is reported and retried.
            scheduleCacheRetry(sender, failureCount);

        }

        private void scheduleCacheRetry(final VideoAdProvider sender, int failureCount) {
            // Same formula as for the other ad types: with a 5000 ms base and a 30000 ms cap, a
            // fourth failure in a row waits 20000 ms.
            long delayLength = Math.min(DELAY_INTERVAL_BETWEEN_FAILURES_MS * failureCount, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
            if (L.isEnabled()) {
                L.d("%s - Scheduling retry attempt for video provider in %d ms", TAG, delayLength);
            }
            AndroidScheduler.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (L.isEnabled()) {
                        L.d("%s - Retrying caching of video provider", TAG);
                    }
                    cacheVideoAd(sender);
                    reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
                            AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic.getConfigurationOrigin(),
                            mAdLogic.getSelectedLocation(), "Video", sender.getId());
                }
            }, delayLength);
        }

        @Override
        public void onVideoClicked(VideoAdProvider sender, String placement) {
            // Clicks are only reported; the event listener is not told, unlike interstitial
            // clicks.
            report("ClickedAd" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=Video/AdProvider=" + sender.getId());
        }

    }

    /**
     * Mirrors the plain video listener, with IncentivisedVideo as the media type,
     * VideoKind.Incentivised in listener events, and a separate incentivised fail count on the
     * provider. Plain and incentivised videos therefore back off independently even when one
     * provider serves both.
     */
    private class IncentivisedVideoAdManagerListener implements IncentivisedVideoAdListener {

        @Override
        public void onIncentivisedVideoShowCompleted(IncentivisedVideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Incentivised video show completed - Provider: %s", TAG, sender.getId());
            }
            // The listener hears completion before the next ad is cached, so a reward decision
            // based on Completed does not wait for caching to start.
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Completed, VideoKind.Incentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next incentivised video ad...", TAG);
            }
            cacheIncentivisedVideoAd(sender);
            reportCachingStarted("AfterSuccess", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());

        }

        @Override
        public void onIncentivisedVideoShowSkipped(IncentivisedVideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Incentivised video show skipped - Provider: ", TAG, sender.getId());
            }

            String placementAnalytic;
            if (placement != null) {
                placementAnalytic = "/AdPlacement=" + placement;
            } else {
                placementAnalytic = "";
            }
            report("DisplayAd/Result=Skipped" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + sender.getId());
            // Skipped ends the request with State.Skipped, distinct from Completed, which lets the
            // listener tell a finished incentivised video from an abandoned one.
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Skipped, VideoKind.Incentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next incentivised video ad...", TAG);
            }
            cacheIncentivisedVideoAd(sender);
            reportCachingStarted("AfterSkipped", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());

        }

        @Override
        public void onIncentivisedVideoShowFailed(IncentivisedVideoAdProvider sender, String placement) {
            if (L.isEnabled()) {
                L.d("%s - Incentivised video show failed - Provider: %s", TAG, sender.getId());
            }

            String placementAnalytic;
            if (placement != null) {
                placementAnalytic = "/AdPlacement=" + placement;
            } else {
                placementAnalytic = "";
            }
            report("DisplayAd/Result=Failure/Reason=Unknown" + placementAnalytic + "/MediaType=IncentivisedVideo/AdProvider=" + sender.getId());
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.Incentivised);
            if (L.isEnabled()) {
                L.d("%s - Caching the next incentivised video ad...", TAG);
            }
            cacheIncentivisedVideoAd(sender);
            reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(),
                    mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());

        }

        @Override
        public void onIncentivisedVideoCachingCompleted(IncentivisedVideoAdProvider sender) {
            if (L.isEnabled()) {
                L.d("%s - Incentivised video caching succeeded - Provider: %s", TAG, sender.getId());
            }
            reportCachingSuccess(mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic
                    .getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());
            // Resetting the incentivised count leaves the plain video count untouched.
            sender.setIncentivisedVideoCacheFailCount(0);
        }

        @Override
        public void onIncentivisedVideoCachingFailed(final IncentivisedVideoAdProvider sender, CacheFailureReason reason) {
            int failureCount = sender.getIncentivisedVideoCacheFailCount() + 1;
            // The incremented count is stored before the retry is scheduled, so a failure during
            // the retry reads the higher value and waits longer.
            sender.setIncentivisedVideoCacheFailCount(failureCount);
            if (L.isEnabled()) {
                L.d("%s - Incentivised video caching failed (Failures count: %d - Provider: %s", TAG, failureCount, sender.getId());
            }
            reportCachingFailed(reason.toString(), mAdLogic.getConfigurationId(), AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation
                    .getmCountryCode(), mAdLogic.getConfigurationOrigin(), mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());
            scheduleCacheRetry(sender, failureCount);

        }

        private void scheduleCacheRetry(final IncentivisedVideoAdProvider sender, int failureCount) {
            // A second failure in a row gives twice the base delay, e.g. 10000 ms with a 5000 ms
            // base, never more than the cap.
            long delayLength = Math.min(DELAY_INTERVAL_BETWEEN_FAILURES_MS * failureCount, MAX_DELAY_INTERVAL_BETWEEN_FAILURES_MS);
            if (L.isEnabled()) {
                L.d("%s - Scheduling retry attempt for incentivised video provider in %d ms", TAG, delayLength);
            }
            AndroidScheduler.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    if (L.isEnabled()) {
                        L.d("%s - Retrying caching of incentivised video provider", TAG);
                    }
                    cacheIncentivisedVideoAd(sender);
                    reportCachingStarted("AfterFailure", mAdLogic.getConfigurationId(),
                            AdLogic.lastLocation == null ? "Unknown" : AdLogic.lastLocation.getmCountryCode(), mAdLogic.getConfigurationOrigin(),
                            mAdLogic.getSelectedLocation(), "IncentivisedVideo", sender.getId());
                }
            }, delayLength);
        }

        @Override
        public void onIncentivisedVideoClicked(IncentivisedVideoAdProvider sender, String placement) {
            // Clicks are only reported; the event listener is not told.
            report("ClickedAd" + (placement != null ? "/AdPlacement=" + placement : "") + "/MediaType=IncentivisedVideo/AdProvider=" + sender.getId());
        }

    }
}
