package norrolio.common.logger;

import android.content.Context;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norrolio.logger.IOutsideRemoteLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the analytics entries to Google Analytics (the config's ga_trackingId) as events: an entry
 * "a/b/c..." becomes category a, action b, label "c...". The install referrer goes with each hit.
 */
public class GARemoteLogger implements IOutsideRemoteLogger {

    private final Tracker mTracker;
    private volatile String mReferrer;

    public GARemoteLogger(Context context, String referrer) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(DalrodexConfig.getInstance().getGATrackingId());
        mReferrer = referrer;
    }

    @Override
    public void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    @Override
    public void logAnalytics(String message) {
        String[] parts = message.split("/", 3);
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", parts[0]);
        hit.put("&ea", parts.length > 1 ? parts[1] : "");
        if (parts.length > 2) {
            hit.put("&el", parts[2]);
        }
        if (mReferrer != null) {
            hit.put("&dr", mReferrer);
        }
        mTracker.send(hit);
    }
}
