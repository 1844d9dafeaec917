/*
 * Gives the app typed settings read from a key-value store. setContext must run before any getter:
 * it builds the backing DalrodexConfigInternal that every read goes through, and it fixes the
 * debug flag. Each getter passes one key to readFromConfig, which tries the key with a user_
 * prefix first and falls back to the plain key, then parses the text as needed. In debuggable
 * builds the sender id, GCM URL and tag URL getters read keys ending in _test instead.
 */
package com.dalrodex.playscapeapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.nfc.FormatException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DalrodexConfig {
    /**
     * The single shared instance, created when the class loads; it holds no config until
     * setContext is called.
     */
    private static final DalrodexConfig sInstance = new DalrodexConfig();

    private Context mContext;
    private IResources mConfig;
    private boolean mIsDebug;

    DalrodexConfig() {
    }

    void setContext(Context context) {
        mContext = context.getApplicationContext();
        // Debug mode comes from the debuggable flag of the installed app, not from any config key,
        // and it stays false until setContext runs.
        mIsDebug = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Calling setContext again replaces the store, so its contents are read afresh on the next
        // lookup.
        mConfig = new DalrodexConfigInternal(context);
    }

    public static DalrodexConfig getInstance() {
        return sInstance;
    }

    public boolean getEnableAdsSystem() {
        String val = readFromConfig("dalrodex_ads_config_enable_ads_system");
        // Boolean.valueOf yields true only for "true" in any letter case; a missing key or any
        // other text yields false.
        return Boolean.valueOf(val);
    }

    public boolean getDalrodexExchangeEnabled() {
        String val = readFromConfig("dalrodex_config_exchange_enabled");
        return Boolean.valueOf(val);
    }

    public String getRemoteLoggerUrl() {
        return readFromConfig("dalrodex_remote_logger_url");
    }

    public String getRemoteLoggerCampaignId() {
        return readFromConfig("dalrodex_remote_logger_campaign_id");
    }

    public int getRemoteLoggerDumpSizeThresholdBytes() {
        String val = readFromConfig("dalrodex_remote_logger_dump_size_threshold_bytes");
        // Integer.valueOf throws an unchecked NumberFormatException for a missing key or
        // non-numeric text, whereas the CP getters below use readAsInt, which turns that into a
        // checked exception naming the key.
        return Integer.valueOf(val);
    }

    public int getRemoteLoggerEntrySizeLimitBytes() {
        String val = readFromConfig("dalrodex_remote_logger_entry_size_limit_bytes");
        return Integer.valueOf(val);
    }

    public int getRemoteLoggerFileSizeLimitBytes() {
        String val = readFromConfig("dalrodex_remote_logger_file_size_limit_bytes");
        return Integer.valueOf(val);
    }

    public boolean getDebugMode() {
        return mIsDebug;
    }

    public String getReporterId() {
        return readFromConfig("dalrodex_reporter_id");
    }

    public String getPublishingKitVersion() {
        return readFromConfig("dalrodex_publishing_kit_version");
    }

    public int getIsAliveServiceRescheduleDelaySeconds() {
        String val = readFromConfig("dalrodex_is_alive_service_reschedule_delay_seconds");
        return Integer.valueOf(val);
    }

    public String getGoogleSenderId() {
        String senderId;
        // For example, a debuggable build reads dalrodex_google_sender_id_test and never consults
        // dalrodex_google_sender_id.
        if (getDebugMode()) {
            senderId = readFromConfig("dalrodex_google_sender_id_test");
        } else {
            senderId = readFromConfig("dalrodex_google_sender_id");
        }

        return senderId;
    }

    /**
     * Same debug switch as getGoogleSenderId: debuggable builds read dalrodex_gcm_api_url_test.
     */
    public String getGCMAPIurl() {
        String gcmURL;
        if (getDebugMode()) {
            gcmURL = readFromConfig("dalrodex_gcm_api_url_test");
        } else {
            gcmURL = readFromConfig("dalrodex_gcm_api_url");
        }

        return gcmURL;
    }

    /**
     * Both names go through snake case. For example, ("AdMob", "bannerId") reads
     * dalrodex_ad_mob_banner_id.
     */
    public String getAdProviderId(String providerName, String idType) {
        return readFromConfig("dalrodex_" + camelToSnake(providerName) + "_" + camelToSnake(idType));
    }

    public String getGameApiKey() {
        return readFromConfig("dalrodex_ads_api_key");
    }

    public String getAdsConfigUrl() {
        return readFromConfig("dalrodex_ads_config_url");
    }

    public int getAdsMaxDelayIntervalBetweenFailuresMs() {
        String adsMaxDelayBetweenFailures = readFromConfig("dalrodex_ads_max_delay_interval_between_failures_ms");
        return Integer.valueOf(adsMaxDelayBetweenFailures);
    }

    public int getAdsDelayIntervalBetweenFailuresMs() {
        String adsDelayBetweenFailures = readFromConfig("dalrodex_ads_delay_interval_between_failures_ms");
        return Integer.valueOf(adsDelayBetweenFailures);
    }

    public int getAdsRetryWaitSecs() {
        String adsRetryWaitSecs = readFromConfig("dalrodex_ads_retry_wait_secs");
        return Integer.valueOf(adsRetryWaitSecs);
    }

    public int getAdsRefreshIntervalSecs() {
        String adsRefreshIntervalSecs = readFromConfig("dalrodex_ads_refresh_interval_secs");
        return Integer.valueOf(adsRefreshIntervalSecs);
    }

    public int getAdsMinIntervalBetweenSyncs() {
        String adsMinIntervalBetweenSyncs = readFromConfig("dalrodex_ads_min_interval_between_syncs");
        return Integer.valueOf(adsMinIntervalBetweenSyncs);
    }

    public String getAdienceKey() {
        return readFromConfig("dalrodex_adience_key");
    }

    public String getTagApiUrl() {
        String tagURL;
        if (getDebugMode()) {
            tagURL = readFromConfig("dalrodex_tag_api_url_test");
        } else {
            tagURL = readFromConfig("dalrodex_tag_api_url");
        }

        return tagURL;
    }

    /**
     * Reads dalrodex_experiment_1, _2 and so on, and stops at the first number with no array or
     * an empty one. With 1, 2 and 4 present, 4 is never read.
     */
    public List<ExperimentConfigElement> getAllExperimentsConfig() {
        List<ExperimentConfigElement> experimentConfigElements = new ArrayList<ExperimentConfigElement>();

        int currentExperimentId = 1;
        String[] currentExperiment = null;
        // The post-increment makes the first lookup dalrodex_experiment_1 and the next _2. The
        // loop ends when readStringArrayFromConfig returns null, meaning neither the user_ key nor
        // the plain key holds an array.
        while ((currentExperiment = readStringArrayFromConfig(String.format("dalrodex_experiment_%d", currentExperimentId++))) != null) {
            if (currentExperiment.length <= 0) {
                break;
            }

            // Each array must hold at least two items, name then type; an array with a single item
            // throws ArrayIndexOutOfBoundsException.
            String currentExperimentName = currentExperiment[0];
            String currentExperimentType = currentExperiment[1];
            List<String> currentExperimentVars = new ArrayList<String>();

            // Items from index 2 on become the variables: ["banner", "ab", "red", "blue"] gives
            // name banner, type ab and variables [red, blue].
            for (int i = 2; i < currentExperiment.length; ++i) {
                currentExperimentVars.add(currentExperiment[i]);
            }

            ExperimentConfigElement ece = new ExperimentConfigElement(currentExperimentName, currentExperimentType, currentExperimentVars);
            experimentConfigElements.add(ece);
        }

        return experimentConfigElements;
    }

    public String getAmazonABTestingAppPublicKey() {
        return readFromConfig("dalrodex_amazon_abtesing_public_key");
    }

    public String getAmazonABTestingAppPrivateKey() {
        return readFromConfig("dalrodex_amazon_abtesing_private_key");
    }

    public boolean getEnableABTestingSystem() {
        String enableABTestingSystem = readFromConfig("dalrodex_enable_ab_testing_system");
        return Boolean.valueOf(enableABTestingSystem);
    }

    public String getGATrackingId() {
        return readFromConfig("ga_trackingId");
    }

    public int getGADispatchPeriod() {
        String val = readFromConfig("ga_dispatchPeriod");
        // Integer.parseInt fails the same way as the valueOf getters above, with an unchecked
        // NumberFormatException on a missing or non-numeric value.
        return Integer.parseInt(val);
    }

    public boolean getGAAutoActivityTracking() {
        String autoActivityTracking = readFromConfig("ga_autoActivityTracking");
        return Boolean.valueOf(autoActivityTracking);
    }

    public boolean getGAReportUncaughtExceptions() {
        String reportUncaughtExceptions = readFromConfig("ga_reportUncaughtExceptions");
        return Boolean.valueOf(reportUncaughtExceptions);
    }

    private static String camelToSnake(String camelCase) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < camelCase.length(); i++)
        {
            if(Character.isUpperCase(camelCase.charAt(i)))
            {
                if(i > 0)
                {
                    builder.append("_");
                }
            }
            builder.append(Character.toLowerCase(camelCase.charAt(i)));
        }

        return builder.toString();
    }

    private String[] readStringArrayFromConfig(final String key) {
        // An empty user_ array counts as absent, so it cannot hide the array stored under the
        // plain key.
        String[] array = mConfig.getStringArray("user_" + key);
        if (array == null || array.length == 0) {
            array = mConfig.getStringArray(key);
        }

        return array;
    }

    /**
     * Reads the requested string from configuration file. If the value is found in user xml config file it is returned.
     * If not, the value is then searched in main configuration file.
     *
     * @param key String value to retrieve
     * @return Value from config file
     */
    private String readFromConfig(final String key) {
        // Both lookups go to the same mConfig; the override is simply the key with a user_ prefix.
        String value = mConfig.getString("user_" + key);

        // TextUtils.isEmpty treats null and "" alike, so an empty user_ value also falls back, and
        // the result is null when neither key has text.
        if (TextUtils.isEmpty(value)) {
            value = mConfig.getString(key);
        }

        return value;
    }

    public String getCPMainCategory() {
        return readFromConfig("dalrodex_cp_catalog_main_category");
    }

    public String getMobPartnerCampaignId() {
        return readFromConfig("dalrodex_cp_mobpartner_campaign_id");
    }

    public String getCPWelcomeNotificationUrl() {
        return readFromConfig("dalrodex_cp_welcome_notification_url");
    }

    public String getCPUserDataUpdateUrl() {
        return readFromConfig("dalrodex_cp_user_data_update_url");
    }

    public String getCPuserDataLoginUrl() {
        return readFromConfig("dalrodex_cp_user_data_login_url");
    }

    public String getCPCategoriesUrl() {
        return readFromConfig("dalrodex_cp_categories_url");
    }

    public String getCPResolutionsUrl() {
        return readFromConfig("dalrodex_cp_resolutions_url");
    }

    public String getCPCatalogUrl() {
        return readFromConfig("dalrodex_cp_catalog_url");
    }

    public String getCPMissionsUrl() {
        return readFromConfig("dalrodex_cp_missions_url");
    }

    /**
     * Like the other readAsInt getters, this throws a FormatException naming the key when the
     * value is missing or not an int, though the declared type is Exception.
     */
    public int getCPInitTimeout() throws Exception {
        return readAsInt("dalrodex_cp_init_timeout");
    }

    public int getCPSyncInitialFailureDelayMin() throws Exception {
        return readAsInt("dalrodex_cp_sync_initial_failure_delay_min");
    }

    public float getCPSyncFailureRecedeFactor() throws Exception {
        return readAsFloat("dalrodex_cp_sync_failure_recede_factor");
    }

    public int getCPSyncMaxFailureDelayMin() throws Exception {
        return readAsInt("dalrodex_cp_sync_max_failure_delay_min");
    }

    public int getCPSyncMinRandomDelaySec() throws Exception {
        return readAsInt("dalrodex_cp_sync_random_delay_sec");
    }

    public int getCPSyncMaxRandomDelaySec() throws Exception {
        return readAsInt("dalrodex_cp_sync_max_random_delay_sec");
    }

    public int getCPSyncMinMinutesBetweenSyncs() throws Exception {
        return readAsInt("dalrodex_cp_sync_min_minutes_between_syncs");
    }

    public int getCPSyncPeriodicSyncMinutes() throws Exception {
        return readAsInt("dalrodex_cp_sync_periodic_sync_minutes");
    }

    /**
     * This getter declares the narrower FormatException, which readAsLong throws for a missing or
     * non-numeric value.
     */
    public long getCPSyncMaxMinutesFromLastLaunch() throws FormatException {
        return readAsLong("dalrodex_cp_sync_max_minutes_from_last_launch");
    }

    public String getCPNotificationDownloadUrl() {
        return readFromConfig("dalrodex_cp_notification_download_url");
    }

    public boolean isPublishedByDalrodex() {
        String val = readFromConfig("dalrodex_is_published_by_dalrodex");
        return Boolean.valueOf(val);
    }

    private long readAsLong(String key) throws FormatException {
        String sVal = readFromConfig(key);

        long iVal;
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing key is reported here
            // the same way as bad text.
            iVal = Long.parseLong(sVal);
        } catch (NumberFormatException e) {
            throw new FormatException(String.format("Error reading %s from config. It exits but is not a long", key));
        }

        return iVal;
    }

    /**
     * Same scheme as readAsLong: a null or non-numeric value, such as "12a" under
     * dalrodex_cp_init_timeout, becomes a FormatException carrying the key.
     */
    private int readAsInt(String key) throws Exception {
        String sVal = readFromConfig(key);

        int iVal;
        try {
            iVal = Integer.parseInt(sVal);
        } catch (NumberFormatException e) {
            throw new FormatException(String.format("Error reading %s from config. It exits but is not an int", key));
        }

        return iVal;
    }

    private float readAsFloat(String key) throws Exception {
        String sVal = readFromConfig(key);

        float fVal;
        try {
            // Float.parseFloat(null) throws NullPointerException rather than
            // NumberFormatException, so a missing key passes through unwrapped. Only unparsable
            // text is turned into a plain Exception naming the key.
            fVal = Float.parseFloat(sVal);
        } catch (NumberFormatException e) {
            throw new Exception(String.format("Error reading %s from config. It exits but is not a float", key));
        }

        return fVal;
    }
}
