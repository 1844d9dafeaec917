/*
 * Accepts any video ad provider, so filtering with it removes none.
 */
package com.dalrodex.ads.logic;

import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.utils.CollectionUtils;

public class VideoAdsFilter implements CollectionUtils.Predicate<VideoAdProvider> {

    @Override
    public boolean accept(VideoAdProvider obj) {
        return true;
    }
}
