package com.dalrodex.ads;

import java.util.List;
import java.util.Map;

/**
 * The ads configuration: which providers, in which order, serve each media type per location, and
 * the ids each provider needs.
 */
public interface AdConfiguration {

    /**
     * Ordered provider ids per (location, os, media type). An empty list disables the media type
     * there; a missing entry leaves the choice to the registration order.
     */
    Map<AdConfigurationParameters, List<String>> getAdConfigurationMap();

    /**
     * Names the configuration in the reports.
     */
    String getId();

    /**
     * @return the id of the given type for the provider (e.g. "Admob", "BannersAdUnitId"), or null
     * if the configuration has none
     */
    String getProviderId(String providerName, String idType);

    /**
     * Brings the configuration up to date with its source.
     */
    void syncConfiguration();
}
