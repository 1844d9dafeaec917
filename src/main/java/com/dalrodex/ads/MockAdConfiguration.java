package com.dalrodex.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Used when no configuration URL is set: no entries, so every media type uses the providers in
 * registration order, and no provider ids, so they come from DalrodexConfig.
 */
public class MockAdConfiguration implements AdConfiguration {

    public MockAdConfiguration(String adConfigUrl) {
    }

    @Override
    public Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        return Collections.emptyMap();
    }

    @Override
    public String getId() {
        return "Mock";
    }

    @Override
    public String getProviderId(String providerName, String idType) {
        return null;
    }

    @Override
    public void syncConfiguration() {
    }
}
