package com.dalrodex.ads;

import com.dalrodex.api.ads.VideoKind;

/**
 * What the app hears about a video it asked for: one onEnded with how it ended.
 */
public interface VideoAdEventListener {

    enum State {
        Completed, Skipped, Failed, Blocked
    }

    void onEnded(State state, VideoKind kind);
}
