package com.dalrodex.api.ads;

/**
 * Where a banner sits on the screen. Native callers pass the ordinal.
 */
public enum BannerAlignment {
    TopMiddle, TopLeft, TopRight, BottomMiddle, BottomLeft, BottomRight
}
