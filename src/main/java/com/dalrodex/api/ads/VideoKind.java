package com.dalrodex.api.ads;

/**
 * Incentivised videos reward the viewer who watches to the end. Native callers pass the ordinal.
 */
public enum VideoKind {
    NonIncentivised, Incentivised
}
