package com.dalrodex.utils.gcm.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the {@code conditions} json object of a {@link MessageExecution}: the apps that must and
 * must not be installed, and the hours that must have passed since the last notification and
 * since the activation.
 */
public class MessageExecutionConditions {

	private List<String> installed;
	@SerializedName("not_installed")
	private List<String> notInstalled;
	@SerializedName("delay_between_notifications_hours")
	private int delayBetweenNotificationsHours;
	@SerializedName("minimum_delay_hours")
	private int minimumDelayHours;

	public List<String> getInstalled() {
		return installed;
	}

	public List<String> getNotInstalled() {
		return notInstalled;
	}

	public int getDelayBetweenNotificationsHours() {
		return delayBetweenNotificationsHours;
	}

	public int getMinimumDelayHours() {
		return minimumDelayHours;
	}
}
