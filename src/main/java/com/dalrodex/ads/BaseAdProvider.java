package com.dalrodex.ads;

/**
 * An ad provider (an adapter of one ad network). The id names it in the ads configuration and in
 * reports, e.g. "AdMob".
 */
public interface BaseAdProvider {

    String getId();
}
