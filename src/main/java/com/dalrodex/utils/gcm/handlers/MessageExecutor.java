package com.dalrodex.utils.gcm.handlers;

import android.text.TextUtils;

import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;
import com.dalrodex.utils.gcm.data.MessageExecutionConditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Delegating class in charge of running the execution statements in the Json
 * notification
 *
 */
public class MessageExecutor {

    /**
     * Read once in the constructor, so apps installed or removed later are not seen by this
     * instance.
     */
    private List<String> mInstalledAppList;
    private IPushMsgRepository mStorage;

    /**
     * 60 * 60 * 1000.
     */
    private static final long MILLISECONDS_IN_HOUR = 3600000;

    //----------------------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------------------

    public MessageExecutor(IAppProvider appProvider, IPushMsgRepository storage) {
        mStorage = storage;
        mInstalledAppList = appProvider.getInstalledApps();
    }

    //----------------------------------------------------------------------------------
    //
    // Public
    //
    //----------------------------------------------------------------------------------

    public NotificationLogInfo.Reason checkMesageExecution(Message msg) {

        // Returns the reason of the first failing check, or null when the message may run. Order:
        // launch destination, required and excluded apps, delay since last notification, delay
        // since activation. A missing execution or conditions object means no checks, so the
        // message passes.
        MessageExecution execution = msg.getExecution();
        NotificationLogInfo.Reason reason = null;

        if (null == execution) {

            return null;
        }

        MessageExecutionConditions conds = execution.getExecutionConditions();

        if (null == conds) {

            return null;
        }

        // Compared in lower case, so "LAUNCH" also matches ACTION_LAUNCH.
        String action = execution.getAction().toLowerCase();

        if (MessageExecution.ACTION_LAUNCH.equals(action)) {

            // Only launch actions require the destination app; market and open_url destinations
            // are not checked against installed apps.
            reason = checkMessageDestinationExecution(execution);

            if (null != reason) {

                return reason;
            }
        }

        reason = checkApps(conds.getInstalled(), conds.getNotInstalled());

        if (null != reason) {
            return reason;
        }

        reason = checkDelayBetweenNotificationsHours(conds.getDelayBetweenNotificationsHours());

        if (null != reason) {
            return reason;
        }

        reason = checkMinimumDelayHours(conds.getMinimumDelayHours());
        if (null != reason) {

            return reason;
        }

        return null;
    }

    //----------------------------------------------------------------------------------
    //
    // Private
    //
    //----------------------------------------------------------------------------------

    /**
     * A launch action requires its destination application to be installed
     */
    private NotificationLogInfo.Reason checkMessageDestinationExecution(MessageExecution execution) {

        if (null == execution) {

            return null;
        }

        // Wraps the single destination in a list to reuse checkInstalledApp, which then needs
        // exactly one match.
        List<String> mustBeInstalledList = new ArrayList<String>(Arrays.asList(execution.getDestination()));

        return checkInstalledApp(mustBeInstalledList);
    }

    /**
     * Returns whether the notification should be delayed based on the time elapsed from the activation
     */
    private NotificationLogInfo.Reason checkMinimumDelayHours(int minDelayHours) {

        // The int is widened to long before multiplying, so large hour counts do not overflow.
        // Strictly greater: with 24 hours the message is rejected until more than 86,400,000 ms
        // have passed since activation; with 0, any later time passes.
        return System.currentTimeMillis() > (mStorage.getActivationTime() + (minDelayHours * MILLISECONDS_IN_HOUR)) ?
                null : NotificationLogInfo.Reason.MIN_DELAY_FROM_ACTIVATION;
    }

    /**
     * Returns whether the notification should be delayed based on the time elapsed from the previous notification
     */
    private NotificationLogInfo.Reason checkDelayBetweenNotificationsHours(int delayBetweenNotificationsHours) {

        // Same rule measured from the last displayed message, e.g. 6 hours requires now > last +
        // 21,600,000 ms.
        return System.currentTimeMillis() > (mStorage.getLastDisplayedMsgDate()) + (delayBetweenNotificationsHours * MILLISECONDS_IN_HOUR) ?
                null : NotificationLogInfo.Reason.MIN_DELAY_FROM_NOTIFICATION;
    }

    /**
     * Returns whether the notification should be filtered out based on the apps installed/non installed on the device
     */
    private NotificationLogInfo.Reason checkApps(List<String> installed, List<String> notInstalled) {

        NotificationLogInfo.Reason reason;

        // Null or empty lists skip their check. Required apps are checked first, so APP_MISSING
        // wins when both lists fail.
        if (installed != null && !installed.isEmpty()) {
            reason = checkInstalledApp(installed);

            if (null != reason) {
                return reason;
            }
        }

        if (notInstalled != null && !notInstalled.isEmpty()) {
            reason = checkNotInstalledApp(notInstalled);

            if (null != reason) {
                return reason;
            }
        }

        return null;
    }

    /**
     * Returns whether the notification should be filtered out based on the required apps installed on the device
     */
    private NotificationLogInfo.Reason checkInstalledApp(List<String> installedList) {
        // Passes only when the match count equals the list size, e.g. required [a, b] with only a
        // on the device gives 1 of 2 and APP_MISSING. An empty list passes (0 == 0).
        int matches = 0;

        for (String installed : installedList) {
            for (String appName : mInstalledAppList) {

                if (TextUtils.equals(installed, appName)) {
                    matches++;
                }
            }
        }

        return matches == installedList.size() ? null : NotificationLogInfo.Reason.APP_MISSING;

    }

    /**
     * Returns whether the notification should be filtered out based on the required apps non installed on the device
     */
    private NotificationLogInfo.Reason checkNotInstalledApp(List<String> notInstalledList) {

        // Any single listed app on the device rejects the message.
        for (String notInstalled : notInstalledList) {
            for (String appName : mInstalledAppList) {

                if (TextUtils.equals(notInstalled, appName)) {

                    return NotificationLogInfo.Reason.APP_INSTALLED;
                }
            }
        }

        return null;
    }
}
