package com.dalrodex.ads;

import android.content.Context;
import android.os.SystemClock;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.HttpUtils;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ads configuration served at a URL, as plain text, one setting a line ('#' starts a comment):
 * <pre>
 * id = &lt;name of this configuration, reported as Json=&gt;
 * &lt;location&gt; &lt;os&gt; &lt;mediaType&gt; = &lt;ProviderId&gt;, &lt;ProviderId&gt;, ...
 * &lt;Provider&gt;.&lt;idType&gt; = &lt;value&gt;
 * </pre>
 * e.g. "FR ANDROID INTERSTITIAL = Chartboost, AdMob" and "Admob.InterstitialsAdUnitId = ca-app-pub-1/2".
 * syncConfiguration fetches it off the main thread, at most once per
 * getAdsMinIntervalBetweenSyncs() seconds. A text that changed is kept in a file (so a restart
 * works offline) and the listener is told; a text that cannot be fetched or read leaves the last
 * good one in use.
 */
public class FileAdConfiguration implements AdConfiguration {

    private static final String TAG = "Ads_Management";
    private static final String CACHE_FILE_NAME = "ads_config.txt";
    private static final int TIME_OUT = 10000;

    private final String mAdConfigUrl;
    private final AdLogic.ConfigChangedListener mConfigChangedListener;
    private volatile Content mContent;
    private boolean mSyncInProgress;
    private boolean mSynced;
    private long mLastSyncTime;

    public FileAdConfiguration(String adConfigUrl, AdLogic.ConfigChangedListener configChangedListener) {
        mAdConfigUrl = adConfigUrl;
        mConfigChangedListener = configChangedListener;

        // Until the first fetch, the copy saved by an earlier run is used; without one there are no
        // entries, so every media type uses the registration order.
        Content saved = null;
        Context context = AppContextHolder.getApplicationContext();
        if (context != null) {
            String text = FileManager.readInternalFile(context, CACHE_FILE_NAME);
            saved = text != null ? parse(text) : null;
        }
        mContent = saved != null ? saved : new Content(null, "None",
                Collections.<AdConfigurationParameters, List<String>>emptyMap(), Collections.<String, String>emptyMap());
        if (L.isEnabled()) {
            L.d("%s - Ads configuration %s loaded from %s", TAG, mContent.id, saved != null ? "the saved copy" : "nowhere");
        }
    }

    @Override
    public Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        return mContent.map;
    }

    @Override
    public String getId() {
        return mContent.id;
    }

    @Override
    public String getProviderId(String providerName, String idType) {
        return mContent.providerIds.get((providerName + "." + idType).toLowerCase(Locale.US));
    }

    @Override
    public void syncConfiguration() {
        long now = SystemClock.elapsedRealtime();
        long minIntervalMs = DalrodexConfig.getInstance().getAdsMinIntervalBetweenSyncs() * 1000L;
        synchronized (this) {
            if (mSyncInProgress || (mSynced && now - mLastSyncTime < minIntervalMs)) {
                if (L.isEnabled()) {
                    L.d("%s - Ads configuration synced lately, skipping", TAG);
                }
                return;
            }
            mSyncInProgress = true;
            mSynced = true;
            mLastSyncTime = now;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                } finally {
                    synchronized (FileAdConfiguration.this) {
                        mSyncInProgress = false;
                    }
                }
            }
        }, "dalrodex-ads-config").start();
    }

    private void fetch() {
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put("X-API-Key", DalrodexConfig.getInstance().getGameApiKey());
        HttpUtils.HttpDownloadResult<String> result = HttpUtils.downloadDataAsString(mAdConfigUrl, null,
                HttpUtils.HttpRequestType.GET, null, headers, null, null, TIME_OUT);
        String text = result != null ? result.getResult() : null;
        Content content = text != null ? parse(text) : null;
        if (content == null) {
            L.w("%s - No valid ads configuration from %s, keeping %s", TAG, mAdConfigUrl, mContent.id);
            return;
        }
        if (text.equals(mContent.text)) {
            if (L.isEnabled()) {
                L.d("%s - Ads configuration %s unchanged", TAG, content.id);
            }
            return;
        }
        mContent = content;
        Context context = AppContextHolder.getApplicationContext();
        if (context != null) {
            FileManager.writeInternalFile(context, CACHE_FILE_NAME, text);
        }
        if (L.isEnabled()) {
            L.d("%s - Ads configuration changed to %s", TAG, content.id);
        }
        mConfigChangedListener.onConfigChanged();
    }

    /**
     * @return the settings in the text, or null if it is empty or has a line that is none of the
     * three kinds (an error page, say)
     */
    private static Content parse(String text) {
        Map<AdConfigurationParameters, List<String>> map = new HashMap<AdConfigurationParameters, List<String>>();
        Map<String, String> providerIds = new HashMap<String, String>();
        String id = null;
        boolean empty = true;
        for (String rawLine : text.split("\n")) {
            String line = rawLine.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                return null;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            String[] keyParts = key.split("\\s+");
            if (keyParts.length == 3) {
                List<String> providers = new ArrayList<String>();
                for (String provider : value.split(",")) {
                    if (provider.trim().length() > 0) {
                        providers.add(provider.trim());
                    }
                }
                map.put(new AdConfigurationParameters(keyParts[0], keyParts[1], keyParts[2]), providers);
            } else if (key.equals("id")) {
                id = value;
            } else if (keyParts.length == 1 && key.indexOf('.') > 0) {
                // Provider names are matched regardless of case: AdManager asks for "Admob", the
                // adapter calls itself "AdMob".
                providerIds.put(key.toLowerCase(Locale.US), value);
            } else {
                return null;
            }
            empty = false;
        }
        return empty ? null : new Content(text, id, map, providerIds);
    }

    private static class Content {
        final String text;
        final String id;
        final Map<AdConfigurationParameters, List<String>> map;
        final Map<String, String> providerIds;

        Content(String text, String id, Map<AdConfigurationParameters, List<String>> map, Map<String, String> providerIds) {
            this.text = text;
            this.id = id;
            this.map = map;
            this.providerIds = providerIds;
        }
    }
}
