package com.dalrodex.ads;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrodex.api.ads.IntersitialAd;

import org.junit.Test;

/**
 * No application, so the SDK never started (plain JUnit, a JVM of its own).
 */
public class AdsBeforeStartupTest {

    @Test
    public void adsCalledBeforeTheSdkStartsThrowTheInitialisationError() {
        try {
            IntersitialAd.getInstance().displayInterstitialAd("menu");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Dalrodex SDK wasn't initialized"));
        }
    }
}
