/*
 * Builds a slash-separated log line for one notification event. buildUpon prefills a Builder from
 * a Message with its icon, campaign, and, when an execution is present, its action and
 * destination. The caller adds the package name, the event and, optionally, a reason. build checks
 * that every required field is set before returning the instance, and toString then formats it.
 * INVALID_JSON_MSG is a shorter template for rejections where no parsed Message exists.
 */
package com.dalrodex.utils.gcm.handlers;

import android.text.TextUtils;

import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;

/**
 * Holders class of all the information to print in a Notification log circuit
 *
 */
public class NotificationLogInfo {

    /**
     * The three slots are package name, event and reason, in that order.
     */
    public static final String INVALID_JSON_MSG = "%s/notification/event=%s/reason=%s";

    /**
     * These are written only through Builder setters, so build is the one place that validates
     * them before toString reads them.
     */
    private String mPackageName;
    private Event mEvent;
    private Action mAction;
    private String mDestination;
    private Reason mReason;
    private String mIconName;
    private Campaign mCampaign;

   //----------------------------------------------------------------------------------
    //
    // Constructors
    //
    //----------------------------------------------------------------------------------

    private NotificationLogInfo() {}

    /**
     * The returned builder still needs setPackageName and setEvent before build succeeds;
     * setReason is optional.
     */
    public static Builder buildUpon(Message msg) {
        return new Builder(msg);
    }

    //----------------------------------------------------------------------------------
    //
    // Override
    //
    //----------------------------------------------------------------------------------

    @Override
    public String toString() {

        // A null reason prints as an empty string, while other null fields print as "null".
        // Campaign is dereferenced without a check, which relies on build having rejected a null
        // campaign. Example output:
        // "pkg/notification/event=displayed/action=market/destination=d/icon=i/campaign_name=n/campaign_id=7/reason=".
        return String.format("%s/notification/event=%s/action=%s/destination=%s/icon=%s/campaign_name=%s/campaign_id=%s" +
                "/reason=%s",

                this.mPackageName,
                this.mEvent,
                this.mAction,
                this.mDestination,
                this.mIconName,
                this.mCampaign.mName,
                this.mCampaign.mID,
                this.mReason == null ? "" : this.mReason);
    }

    //=======================================================================================
    //
    // Inner classes
    //
    //=======================================================================================

    public static class Builder {

        /**
         * build returns this same object, so setter calls made after build still change the
         * returned instance.
         */
        private NotificationLogInfo mNotificationLogInfo;

        //-----------------------------------------------------------------------------------
        //
        // Constructors
        //
        //-----------------------------------------------------------------------------------

        private Builder() {
            mNotificationLogInfo = new NotificationLogInfo();
        }

        /**
         * Icon and campaign are copied even when empty; build reports them later. An action string
         * matching none of the three constants leaves mAction null, so build will throw.
         */
        private Builder(Message msg) {
            this();

            this.setIconName(msg.getIcon());
            this.setCampaign(new Campaign(msg.getCampaignName(), msg.getCampaignId()));

            MessageExecution execution = msg.getExecution();

            if (null != execution) {

                // Lower-casing lets "Market" or "OPEN_URL" match the lower-case constants.
                String actionString = execution.getAction().toLowerCase();

                if (MessageExecution.ACTION_MARKET.equals(actionString)) {

                    this.setAction(Action.MARKET);

                } else if (MessageExecution.ACTION_LAUNCH.equals(actionString)) {

                    this.setAction(Action.LAUNCH);

                } else if (MessageExecution.ACTION_OPEN_URL.equals(actionString)) {
                    this.setAction(Action.OPEN_URL);
                }

                // The destination is copied for any non-null execution, whether or not its action
                // was recognised.
                this.setDestionation(execution.getDestination());
            }
        }

        //-----------------------------------------------------------------------------------
        //
        // Public
        //
        //-----------------------------------------------------------------------------------

        public Builder setPackageName(String packageName) {
            mNotificationLogInfo.mPackageName = packageName;
            return this;
        }

        public Builder setEvent(Event event) {
            mNotificationLogInfo.mEvent = event;
            return this;
        }

        public Builder setAction(Action action) {
            mNotificationLogInfo.mAction = action;
            return this;
        }

        public Builder setDestionation(String destination) {
            mNotificationLogInfo.mDestination = destination;
            return this;
        }

        public Builder setIconName(String iconName) {
            mNotificationLogInfo.mIconName = iconName;
            return this;
        }

        public Builder setCampaign(Campaign campaign) {
            mNotificationLogInfo.mCampaign = campaign;
            return this;
        }

        public Builder setReason(Reason reason) {
            mNotificationLogInfo.mReason = reason;
            return this;
        }

        /**
         * Each missing field adds one line, and a single NullPointerException then lists all of
         * them. For example, with no package name and no event the message is "Package name ==
         * null\nPackage event == null\n". Reason is not checked, since it may stay null.
         */
        public NotificationLogInfo build() {

            StringBuilder builder = new StringBuilder();

            if (TextUtils.isEmpty(mNotificationLogInfo.mPackageName)) {
                builder.append("Package name == null\n");
            }

            if (null == mNotificationLogInfo.mAction) {
                builder.append("Package action == null\n");
            }

            if (null == mNotificationLogInfo.mEvent) {
                builder.append("Package event == null\n");
            }

            if (TextUtils.isEmpty(mNotificationLogInfo.mDestination)) {
                builder.append("Package destionation == null\n");
            }

            if (TextUtils.isEmpty(mNotificationLogInfo.mIconName)) {
                builder.append("Package icon name == null\n");
            }

            // A campaign counts as missing when either its name or its id is empty, per
            // Campaign.isEmpty.
            if (null == mNotificationLogInfo.mCampaign || mNotificationLogInfo.mCampaign.isEmpty()) {
                builder.append("Package campaign == null\n");
            }

            if (builder.length() > 0) {
                throw new NullPointerException(builder.toString());
            }

            return mNotificationLogInfo;
        }
    }

    /**
     * Predefined acceptable values for the 'action' URI tag
     */
    public enum Action {
        /**
         * LAUNCH prints "launch_game" in the log, although it is matched from the message value
         * "launch".
         */
        MARKET("market"),
        LAUNCH("launch_game"),
        OPEN_URL("open_url");

        private String mName;

        Action(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Predefined acceptable values for the 'event' URI tag
     */
    public enum Event {
        /**
         * toString returns the lower-case name, which String.format places into the event slot.
         */
        REJECTED("rejected"),
        DISPLAYED("displayed"),
        CLICKED("clicked");

        private String mName;

        Event(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Predefined acceptable values for the 'reason' URI tag
     */
    public enum Reason {
        /**
         * Only the lower-case names reach the log, through toString.
         */
        APP_INSTALLED("app_installed"),
        APP_MISSING("app_missing"),
        MIN_DELAY_FROM_ACTIVATION("min_delay_from_activation"),
        MIN_DELAY_FROM_NOTIFICATION("min_delay_from_notification"),
        DUPLICATE("duplicate"),
        INVALID_JSON("invalid_json");

        private String mName;

        Reason(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Holder class for the campaign information
     */
    public static class Campaign {

        public String mName;
        public String mID;

        public Campaign(String name, String id) {
            mName = name;
            mID = id;
        }

        /**
         * True when either the name or the id is null or empty.
         */
        public boolean isEmpty() {

            return (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mID));
        }
    }
}
