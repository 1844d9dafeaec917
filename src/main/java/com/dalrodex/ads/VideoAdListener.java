/*
 * Callbacks a video provider makes as its video caches or fails to, and as a shown video
 * completes, is skipped, fails or is clicked.
 */
package com.dalrodex.ads;

public interface VideoAdListener {

    void onVideoCachingCompleted(VideoAdProvider sender);

    void onVideoCachingFailed(VideoAdProvider sender, CacheFailureReason reason);

    void onVideoShowCompleted(VideoAdProvider sender, String placement);

    void onVideoShowSkipped(VideoAdProvider sender, String placement);

    void onVideoShowFailed(VideoAdProvider sender, String placement);

    void onVideoClicked(VideoAdProvider sender, String placement);
}
