/*
 * Callbacks an incentivised video provider makes as its video caches or fails to, and as a shown
 * video completes, is skipped, fails or is clicked; every show event carries the placement it was
 * shown for.
 */
package com.dalrodex.ads;

public interface IncentivisedVideoAdListener {

    void onIncentivisedVideoCachingCompleted(IncentivisedVideoAdProvider sender);

    void onIncentivisedVideoCachingFailed(IncentivisedVideoAdProvider sender, CacheFailureReason reason);

    /**
     * The video was watched to the end: the reward is granted.
     */
    void onIncentivisedVideoShowCompleted(IncentivisedVideoAdProvider sender, String placement);

    void onIncentivisedVideoShowSkipped(IncentivisedVideoAdProvider sender, String placement);

    void onIncentivisedVideoShowFailed(IncentivisedVideoAdProvider sender, String placement);

    void onIncentivisedVideoClicked(IncentivisedVideoAdProvider sender, String placement);
}
