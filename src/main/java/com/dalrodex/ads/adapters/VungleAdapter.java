/*
 * Adapts the static VunglePub SDK to the app's video, incentivised video and activity lifecycle
 * interfaces. The cache calls download nothing: they ask VunglePub whether a video is available
 * and report success or a failure reason to the matching listener. Each show call records the
 * placement and kind before displaying. The single event listener that
 * setListener(VideoAdListener) registers then uses those to send the completed or skipped result
 * to the right listener. End-of-view events reach either listener only after that setListener has
 * run, and both kinds share one availability check and one record of the last show.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrodex.ads.CacheFailureReason;
import com.dalrodex.ads.IncentivisedVideoAdListener;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;
import com.vungle.sdk.VunglePub;

public class VungleAdapter implements VideoAdProvider, IncentivisedVideoAdProvider, ActivityLifeCycle {
    /**
     * These counters are stored only: nothing in this class changes them except the two setters,
     * so callers own their counting.
     */
    private int mIncentivisedFailCount = 0;
    private int mVideoFailCount = 0;
    /**
     * Read by the event listener to choose which listener gets the result. It starts as
     * NonIncentivised, so an event before any show goes to the video listener.
     */
    private VideoKind mLastDisplayedVideoAdType = VideoKind.NonIncentivised;
    /**
     * This is the placement passed back in every completed, skipped or show-failed callback. It is
     * null until the first show call.
     */
    private String mLastVideoAdPlacement;
    private IncentivisedVideoAdListener mIncentivisedVideoAdListener;
    private VideoAdListener mVideoAdListener;

    /**
     * Passed as the only argument to displayIncentivizedAdvert on every incentivised show.
     */
    private final static boolean USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO = true;
    /**
     * Both back-button flags are applied once, in the constructor: incentivised ads get it enabled
     * and non-incentivised ads get it disabled.
     */
    private static final boolean ENABLE_BACK_BUTTON_WITH_INCENTIVISED = true;
    private static final boolean ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED = false;

    /**
     * VunglePub.init comes first so the two back-button settings that follow act on an initialised
     * SDK.
     */
    public VungleAdapter(final Activity activity, final String appId) {
        VunglePub.init(activity, appId);
        VunglePub.setBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_NON_INCENTIVISED);
        VunglePub.setIncentivizedBackButtonEnabled(ENABLE_BACK_BUTTON_WITH_INCENTIVISED);
    }

    @Override
    public void cacheVideoAd() {
        // Vungle automatically manages its videos.
        CacheFailureReason reason;
        // The listener is called synchronously inside this method and without a null check, so
        // setListener(VideoAdListener) must have run first.
        if (hasCachedVideoAd()) {
            mVideoAdListener.onVideoCachingCompleted(this);
        } else {
            // Being offline is reported as NO_CONNECTION. Any other failure is reported as UNKNOWN.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                // There is no way of knowing the real reason.
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mVideoAdListener.onVideoCachingFailed(this, reason);
        }
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        // Vungle automatically manages its videos.
        CacheFailureReason reason;
        // hasCachedIncentivisedVideoAd delegates to hasCachedVideoAd, so both kinds always report
        // the same availability and failure reason at any moment.
        if (hasCachedIncentivisedVideoAd()) {
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingCompleted(this);
        } else {
            // Offline maps to NO_CONNECTION here as well, and any other unavailability maps to
            // UNKNOWN.
            if (AndroidUtils.getConnectionType(AppContextHolder.getApplicationContext()) == AndroidUtils.CONNECTION_TYPE.Offline) {
                reason = new CacheFailureReason(CacheFailureReason.NO_CONNECTION);
            } else {
                // There is no way of knowing the real reason.
                reason = new CacheFailureReason(CacheFailureReason.UNKNOWN);
            }
            mIncentivisedVideoAdListener.onIncentivisedVideoCachingFailed(this, reason);
        }
    }

    @Override
    public boolean showVideoAd(String placement) {
        // Recording before display matters: the view event can arrive later, and it reads these
        // two fields to route its result.
        mLastVideoAdPlacement = placement;
        mLastDisplayedVideoAdType = VideoKind.NonIncentivised;

        // A false result is reported to the listener and also returned, so the caller sees the
        // failure both ways.
        boolean result = VunglePub.displayAdvert();
        if (!result) {
            mVideoAdListener.onVideoShowFailed(this, placement);
        }

        return result;
    }

    @Override
    public boolean showIncentivisedVideoAd(String placement) {
        mLastVideoAdPlacement = placement;
        // A later show of either kind overwrites this kind, so only the most recent show is routed
        // correctly.
        mLastDisplayedVideoAdType = VideoKind.Incentivised;

        boolean result = VunglePub.displayIncentivizedAdvert(USE_CLOSE_BUTTON_WITH_INCENTIVISED_VIDEO);

        if (!result) {
            mIncentivisedVideoAdListener.onIncentivisedVideoShowFailed(this, placement);
        }
        return result;
    }

    @Override
    public void setListener(VideoAdListener videoAdListener) {
        // Each call installs a new global VunglePub event listener that replaces the previous one.
        // This is the only place one is registered.
        mVideoAdListener = videoAdListener;

        VunglePub.setEventListener(new VunglePub.EventListener() {
            @Override
            public void onVungleView(double view, double adLength) {
                if (L.isEnabled()) {
                    L.i("Vungle video ad - Viewed: %.2f , Total Ad Length: %.2f", view, adLength);
                }

                // A view counts as complete when the viewed length reaches the ad length. For
                // example, 30.0 of 30.0 is completed, while 12.5 of 30.0 is skipped.
                if (view >= adLength) {
                    // The non-incentivised listener is used without a null check because this
                    // listener only exists once mVideoAdListener has been set.
                    if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                        mVideoAdListener.onVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                    } else {
                        // The incentivised listener comes from a separate setter and may still be
                        // null, so its events are dropped until it is set.
                        if (mIncentivisedVideoAdListener != null) {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowCompleted(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                } else {
                    if (mLastDisplayedVideoAdType == VideoKind.NonIncentivised) {
                        mVideoAdListener.onVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                    } else {
                        if (mIncentivisedVideoAdListener != null) {
                            mIncentivisedVideoAdListener.onIncentivisedVideoShowSkipped(VungleAdapter.this, mLastVideoAdPlacement);
                        }
                    }
                }
            }

            @Override
            public void onVungleAdStart() {
                if (L.isEnabled()) {
                    L.d("Vungle video ad started");
                }
            }

            @Override
            public void onVungleAdEnd() {
                if (L.isEnabled()) {
                    L.d("Vungle video ad ended");
                }
            }
        });
    }

    @Override
    public void setListener(IncentivisedVideoAdListener incentivisedVideoAdListener) {
        // This only stores the listener. The VunglePub event listener comes from the other
        // setListener overload.
        mIncentivisedVideoAdListener = incentivisedVideoAdListener;
    }

    @Override
    public boolean hasCachedVideoAd() {
        // L.isEnabled() is passed straight through as the argument of isVideoAvailable.
        return VunglePub.isVideoAvailable(L.isEnabled());
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd() {
        return hasCachedVideoAd();
    }

    @Override
    public String getId() {
        // Fixed identifier returned for every instance.
        return "Vungle";
    }

    @Override
    public int getVideoCacheFailCount() {
        return mVideoFailCount;
    }

    @Override
    public void setVideoCacheFailCount(int failCount) {
        mVideoFailCount = failCount;
    }

    @Override
    public int getIncentivisedVideoCacheFailCount() {
        return mIncentivisedFailCount;
    }

    @Override
    public void setIncentivisedVideoCacheFailCount(int failCount) {
        mIncentivisedFailCount = failCount;
    }

    /**
     * No work is needed here; of the lifecycle callbacks, only onResume and onPause forward to
     * VunglePub.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        // Keeps VunglePub told of the activity's resume, matching onPause below.
        VunglePub.onResume();
    }

    @Override
    public void onPause() {
        VunglePub.onPause();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result unchanged to the remote logger aspect. The adapter itself takes no
        // action on activity results.
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {

    }
}
