package com.dalrodex.utils.gcm.data;

import com.google.gson.annotations.Expose;

/**
 * Holds the {@code execution} json object of a {@link Message}: the action,
 * its destination, the referrer and the execution conditions.
 */
public class MessageExecution {

	/**
	 * Value for the 'action' field to launch an application
	 */
	public static final String ACTION_LAUNCH = "launch";
	/**
	 * Value for the 'action' field to mark the destination object as an App
	 */
	public static final String ACTION_MARKET = "market";
	/**
	 * Value for the 'action' field to mark the destination object as an URL
	 */
	public static final String ACTION_OPEN_URL = "open_url";
	
	//-------------------------------------------------------------------------

	@Expose
	private String action;
	@Expose
	private String destination;
	@Expose
	private String referrer;
	private MessageExecutionConditions conditions;

	//-------------------------------------------------------------------------

	public boolean isEmpty() {
		// Empty when action or destination is null or zero-length; referrer and conditions are
		// optional.
		return action == null ||
			   destination == null ||
			   action.length() == 0 ||
			   destination.length() == 0;
	}

	public String getAction() {
		// May be null; isEmpty() reports that case.
		return action;
	}

	public String getDestination() {
		return destination;
	}

	public String getReferrer() {
		return referrer;
	}

	public MessageExecutionConditions getExecutionConditions() {

		return conditions;
	}

	//--------------------------------------------------------------------------
	//
	// Constructors
	//
	//--------------------------------------------------------------------------

	public MessageExecution() {
	}
}
