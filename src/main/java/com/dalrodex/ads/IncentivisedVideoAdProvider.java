package com.dalrodex.ads;

public interface IncentivisedVideoAdProvider extends BaseAdProvider {

    /**
     * @return true if the provider started showing a video
     */
    boolean showIncentivisedVideoAd(String placement);

    void cacheIncentivisedVideoAd();

    boolean hasCachedIncentivisedVideoAd();

    void setListener(IncentivisedVideoAdListener listener);

    int getIncentivisedVideoCacheFailCount();

    void setIncentivisedVideoCacheFailCount(int failCount);
}
