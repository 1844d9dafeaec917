package com.dalrodex.utils.gcm.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A push message: the json of the GCM "data" extra.
 */
public class Message {

	@SerializedName("campaign_id")
	private String campaignId;
	@SerializedName("campaign_name")
	private String campaignName;
	private String icon;
	private String title;
	private String text;
	private MessageExecution execution;

	/**
	 * Empty when a field that the notification and its log need is missing.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(campaignId) ||
			   TextUtils.isEmpty(campaignName) ||
			   TextUtils.isEmpty(icon) ||
			   execution == null ||
			   execution.isEmpty();
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public MessageExecution getExecution() {
		return execution;
	}
}
