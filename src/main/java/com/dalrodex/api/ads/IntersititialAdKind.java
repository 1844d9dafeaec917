package com.dalrodex.api.ads;

/**
 * Overlay interstitials cover a part of the screen, non-overlay ones all of it; Both accepts
 * either. Native callers pass the ordinal.
 */
public enum IntersititialAdKind {
    NonOverlay, Overlay, Both
}
