package com.dalrodex.ads;

public interface VideoAdProvider extends BaseAdProvider {

    /**
     * @return true if the provider started showing a video
     */
    boolean showVideoAd(String placement);

    void cacheVideoAd();

    boolean hasCachedVideoAd();

    void setListener(VideoAdListener listener);

    int getVideoCacheFailCount();

    void setVideoCacheFailCount(int failCount);
}
