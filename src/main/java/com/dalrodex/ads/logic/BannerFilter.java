/*
 * Accepts every banner provider, so filtering with it removes none.
 */
package com.dalrodex.ads.logic;

import com.dalrodex.ads.BannerProvider;
import com.dalrodex.utils.CollectionUtils;

public class BannerFilter implements CollectionUtils.Predicate<BannerProvider> {
    @Override
    public boolean accept(BannerProvider provider) {
        return true;
    }
}
