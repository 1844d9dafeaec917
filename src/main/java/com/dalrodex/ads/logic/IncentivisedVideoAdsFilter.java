/*
 * Accepts every incentivised video provider, leaving any list filtered with it whole.
 */
package com.dalrodex.ads.logic;

import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.utils.CollectionUtils;

public class IncentivisedVideoAdsFilter implements CollectionUtils.Predicate<IncentivisedVideoAdProvider> {
    @Override
    public boolean accept(IncentivisedVideoAdProvider obj) {
        return true;
    }
}
