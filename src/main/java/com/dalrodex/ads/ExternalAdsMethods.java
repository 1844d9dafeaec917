/*
 * Routes static ad requests to one AdManager held in a static field, which must be registered
 * through setAdManager before any display, hide or cache query does anything. Each public advised
 * method builds an AspectJ join point for its call. It passes that join point and the
 * DalrodexAspect instance to a matching advice method, which runs the aspect's SDK check and then
 * a body method holding the real logic. Bodies turn int arguments into enum constants by ordinal
 * and translate them into AdManager calls. With no manager set, the display, hide, cache-query and
 * back-press paths throw when debug mode is on and otherwise return quietly, while enable and
 * disable just do nothing.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.aspect.DalrodexAspect;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class contains the implementation for displaying external ads.
 */
public final class ExternalAdsMethods {

    /**
     * Execution descriptions for the public methods. initStaticParts fills them once from the
     * static initializer, and every call reuses them.
     */
    private static JoinPoint.StaticPart setAdManagerStaticPart = null;
    private static JoinPoint.StaticPart displayInterstitialAdStaticPart = null;
    private static JoinPoint.StaticPart displayVideoAdStaticPart = null;
    private static JoinPoint.StaticPart displayBannerAdStaticPart = null;
    private static JoinPoint.StaticPart hideBannerAdStaticPart = null;
    private static JoinPoint.StaticPart disableAdsStaticPart = null;
    private static JoinPoint.StaticPart enableAdsStaticPart = null;

    /**
     * The single manager that every body forwards to. It is null until setAdManager runs, and each
     * later call overwrites it without any check.
     */
    private static AdManager sAdManager;
    /**
     * Tracks only banner calls made through this class. It is set after showBanner returns and
     * cleared after hideBanner returns, so disableAds or any change made directly on the manager
     * leaves it untouched.
     */
    private static boolean sBannerShown;

    static {
        // Runs before any static method of the class can execute, so the static parts are already
        // built when the first wrapper reads them.
        initStaticParts();
    }

    // Builds the join point descriptions used when the public methods are advised by DalrodexAspect
    private static void initStaticParts() {
        // The factory supplies the source name and declaring class for every signature below. Each
        // signature lists parameter types and names as colon-separated strings in the same order
        // as the public method's parameters.
        Factory factory = new Factory("ExternalAdsMethods.java", ExternalAdsMethods.class);
        setAdManagerStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "setAdManager", "com.dalrodex.ads.ExternalAdsMethods", "com.dalrodex.ads.AdManager", "adManager", "", "void"), 21);
        displayInterstitialAdStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "displayInterstitialAd", "com.dalrodex.ads.ExternalAdsMethods", "int:java.lang.String", "kind:placement", "", "void"), 33);
        displayVideoAdStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "displayVideoAd", "com.dalrodex.ads.ExternalAdsMethods", "int:java.lang.String", "kind:placement", "", "void"), 56);
        displayBannerAdStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "displayBannerAd", "com.dalrodex.ads.ExternalAdsMethods", "int:java.lang.String", "alignment:placement", "", "void"), 78);
        hideBannerAdStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "hideBannerAd", "com.dalrodex.ads.ExternalAdsMethods", "", "", "", "void"), 92);
        disableAdsStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "disableAds", "com.dalrodex.ads.ExternalAdsMethods", "", "", "", "void"), 125);
        enableAdsStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("9", "enableAds", "com.dalrodex.ads.ExternalAdsMethods", "", "", "", "void"), 134);
    }

    /**
     * Every advised wrapper follows the same order. It creates the join point with its arguments
     * boxed, ints through Conversions.intObject. Then it hands the join point to the advice
     * method, which checks first and runs the body second.
     */
    public static void disableAds() {
        JoinPoint joinPoint = Factory.makeJP(disableAdsStaticPart, null, null);
        disableAdsAdvice(joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * alignment is a BannerAlignment ordinal that is converted only in the body, after the
     * null-manager check. So an out-of-range value throws ArrayIndexOutOfBoundsException only when
     * a manager is set.
     */
    public static void displayBannerAd(int alignment, String placement) {
        JoinPoint joinPoint = Factory.makeJP(displayBannerAdStaticPart, null, null, Conversions.intObject(alignment), placement);
        displayBannerAdAdvice(alignment, placement, joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * kind is an IntersititialAdKind ordinal. Unlike the banner path, the body converts it before
     * looking at the manager, so a bad index throws even when no manager is registered.
     */
    public static void displayInterstitialAd(int kind, String placement) {
        JoinPoint joinPoint = Factory.makeJP(displayInterstitialAdStaticPart, null, null, Conversions.intObject(kind), placement);
        displayInterstitialAdAdvice(kind, placement, joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * kind is a VideoKind ordinal, converted before the manager check just as for interstitials.
     */
    public static void displayVideoAd(int kind, String placement) {
        JoinPoint joinPoint = Factory.makeJP(displayVideoAdStaticPart, null, null, Conversions.intObject(kind), placement);
        displayVideoAdAdvice(kind, placement, joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    public static void enableAds() {
        JoinPoint joinPoint = Factory.makeJP(enableAdsStaticPart, null, null);
        enableAdsAdvice(joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    public static void hideBannerAd() {
        JoinPoint joinPoint = Factory.makeJP(hideBannerAdStaticPart, null, null);
        hideBannerAdAdvice(joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Passing null is accepted and returns the class to the no-manager state.
     */
    public static void setAdManager(AdManager adManager) {
        JoinPoint joinPoint = Factory.makeJP(setAdManagerStaticPart, null, null, adManager);
        setAdManagerAdvice(adManager, joinPoint, DalrodexAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * The field is stored before logging, and the log message is formatted only when L.isEnabled
     * returns true.
     */
    private static final void setAdManagerBody(AdManager adsManager, JoinPoint joinPoint) {
        sAdManager = adsManager;
        if (L.isEnabled()) {
            L.d("%s setAdManager() called with %s", ExternalAdsMethods.class.getSimpleName(), adsManager);
        }
    }

    /**
     * Each advice method calls the aspect's check before its body. If that check throws, neither
     * the body nor any manager call runs.
     */
    private static final void disableAdsAdvice(JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        disableAdsBody(proceedingJoinPoint);
    }

    private static final void displayBannerAdAdvice(int type, String placement, JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        displayBannerAdBody(type, placement, proceedingJoinPoint);
    }

    private static final void displayInterstitialAdAdvice(int type, String placement, JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        displayInterstitialAdBody(type, placement, proceedingJoinPoint);
    }

    private static final void displayVideoAdAdvice(int type, String placement, JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        displayVideoAdBody(type, placement, proceedingJoinPoint);
    }

    private static final void enableAdsAdvice(JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        enableAdsBody(proceedingJoinPoint);
    }

    private static final void hideBannerAdAdvice(JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        hideBannerAdBody(proceedingJoinPoint);
    }

    private static final void setAdManagerAdvice(AdManager adManager, JoinPoint joinPoint, DalrodexAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        DalrodexAspect.ajc$inlineAccessMethod$com_dalrodex_aspect_DalrodexAspect$com_dalrodex_aspect_DalrodexAspect$checkDalrodexSDK(aspect);
        setAdManagerBody(adManager, proceedingJoinPoint);
    }

    /**
     * Skipping the manager lookup is only silent when debug mode is off. With debug mode on, a
     * missing manager raises a RuntimeException.
     */
    private static final void displayInterstitialAdBody(int type, String placement, JoinPoint joinPoint) {
        IntersititialAdKind kind = IntersititialAdKind.values()[type];
        if (sAdManager == null) {
            if (DalrodexConfig.getInstance().getDebugMode()) {
                throw new RuntimeException("setAdManager() wasn't called! - did you disabled the ads manager system?");
            }
            return;
        }
        boolean supportOverlay;
        // Both sets both flags. For example, NonOverlay leads to showInterstitial(true, false,
        // placement) and Overlay to showInterstitial(false, true, placement). Any other constant
        // would pass false for both flags.
        boolean supportNonOverlay = kind == IntersititialAdKind.Both || kind == IntersititialAdKind.NonOverlay;
        if (kind == IntersititialAdKind.Both || kind == IntersititialAdKind.Overlay) {
            supportOverlay = true;
        } else {
            supportOverlay = false;
        }
        sAdManager.showInterstitial(supportNonOverlay, supportOverlay, placement);
    }

    /**
     * Incentivised maps to showIncentivisedVideoAd, and every other VideoKind constant falls
     * through to showVideoAd. With no manager and debug mode off, the method ends without calling
     * anything.
     */
    private static final void displayVideoAdBody(int type, String placement, JoinPoint joinPoint) {
        VideoKind kind = VideoKind.values()[type];
        if (sAdManager == null) {
            if (DalrodexConfig.getInstance().getDebugMode()) {
                throw new RuntimeException("setAdManager() wasn't called!");
            }
        } else if (kind == VideoKind.Incentivised) {
            sAdManager.showIncentivisedVideoAd(placement);
        } else {
            sAdManager.showVideoAd(placement);
        }
    }

    /**
     * Alignment is set on the manager before showBanner. sBannerShown is assigned last, so an
     * exception from either manager call leaves the flag unchanged.
     */
    private static final void displayBannerAdBody(int alignment, String placement, JoinPoint joinPoint) {
        if (sAdManager == null) {
            if (DalrodexConfig.getInstance().getDebugMode()) {
                throw new RuntimeException("setAdManager() wasn't called!");
            }
            return;
        }
        sAdManager.setBannerAlignment(BannerAlignment.values()[alignment]);
        sAdManager.showBanner(placement);
        sBannerShown = true;
    }

    /**
     * With no manager and debug mode off, sBannerShown keeps whatever value it had.
     */
    private static final void hideBannerAdBody(JoinPoint joinPoint) {
        if (sAdManager == null) {
            if (DalrodexConfig.getInstance().getDebugMode()) {
                throw new RuntimeException("setAdManager() wasn't called!");
            }
            return;
        }
        sAdManager.hideBanner();
        sBannerShown = false;
    }

    /**
     * Has no advice wrapper, so the aspect check is not run. It builds the same (nonOverlay,
     * overlay) flag pair as the interstitial display path; for example, Overlay asks
     * hasCachedInterstitial(false, true). Here the ordinal is converted only after the null check.
     */
    public static boolean hasInterstitialInCache(int type) {
        if (sAdManager == null) {
            if (DalrodexConfig.getInstance().getDebugMode()) {
                throw new RuntimeException("setAdManager() wasn't called!");
            }
            return false;
        }
        switch (IntersititialAdKind.values()[type]) {
            case Both:
                return sAdManager.hasCachedInterstitial(true, true);
            case NonOverlay:
                return sAdManager.hasCachedInterstitial(true, false);
            case Overlay:
                return sAdManager.hasCachedInterstitial(false, true);
            // Returns false for any constant not listed above.
            default:
                return false;
        }
    }

    /**
     * Unlike the display methods, disable and enable never throw when no manager is set, and the
     * request is dropped. Nothing is stored to replay it once setAdManager runs.
     */
    private static final void disableAdsBody(JoinPoint joinPoint) {
        if (sAdManager != null) {
            sAdManager.disableAds();
        }
    }

    private static final void enableAdsBody(JoinPoint joinPoint) {
        if (sAdManager != null) {
            sAdManager.enableAds();
        }
    }

    /**
     * Reports only the local flag, not the manager's own view of the banner.
     */
    public static boolean isBannerShown() {
        return sBannerShown;
    }

    /**
     * With a manager, its answer is returned as is. Without one, the result is false when debug
     * mode is off, and a RuntimeException is thrown when it is on.
     */
    public static boolean onBackPressed() {
        if (sAdManager != null) {
            return sAdManager.onBackPressed();
        }
        if (!DalrodexConfig.getInstance().getDebugMode()) {
            return false;
        }
        throw new RuntimeException("setAdManager() wasn't called!");
    }
}
