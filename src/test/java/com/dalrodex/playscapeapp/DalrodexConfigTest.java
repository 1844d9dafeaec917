package com.dalrodex.playscapeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The configuration as the app has it once started: the shipped assets/dalrodex/DalrodexConfig.xml,
 * read through DalrodexConfig after DalrodexStartup gave it the application.
 */
@RunWith(RobolectricTestRunner.class)
public class DalrodexConfigTest {

    private DalrodexConfig startedConfig() {
        RuntimeEnvironment.getApplication();
        return DalrodexConfig.getInstance();
    }

    @Test
    public void readsValuesAndUserOverrides() throws Exception {
        DalrodexConfig config = startedConfig();

        assertEquals("http://127.0.0.1:18475/ads/config", config.getAdsConfigUrl());
        assertTrue(config.getEnableAdsSystem());
        // user_dalrodex_ads_refresh_interval_secs (1800) wins over the SDK's 3600
        assertEquals(1800, config.getAdsRefreshIntervalSecs());
        // user_dalrodex_remote_logger_campaign_id is empty, so the SDK value stays
        assertEquals("gallatia-levels", config.getRemoteLoggerCampaignId());
        assertEquals(4096, config.getRemoteLoggerDumpSizeThresholdBytes());
        assertEquals(2.0f, config.getCPSyncFailureRecedeFactor(), 0f);
        assertEquals(10080L, config.getCPSyncMaxMinutesFromLastLaunch());
    }

    @Test
    public void listsEveryExperimentInOrder() {
        List<ExperimentConfigElement> experiments = startedConfig().getAllExperimentsConfig();

        assertEquals(2, experiments.size());
        assertEquals("bubble_speed", experiments.get(0).getName());
        assertEquals("int", experiments.get(0).getType());
        // the variables are the items after the name and the type
        assertEquals(Arrays.asList("5", "8"), experiments.get(0).getVars());
        // the second array's name is its second attribute
        assertEquals("daily_bonus", experiments.get(1).getName());
        assertEquals("bool", experiments.get(1).getType());
        assertEquals(Arrays.asList(), experiments.get(1).getVars());
    }
}
