/*
 * Builds JSON REST commands from one client setting given at construction. Each call creates a
 * JSONRESTCommand for the request type, the app id and the configured server URL, attaches the
 * request body, and adds a JSON content-type header and an API-key header.
 */
package com.dalrodex.utils.http.rest;

import com.dalrodex.utils.http.IClient;
import com.dalrodex.utils.http.RequestType;
import com.dalrodex.utils.http.rest.data.request.APIRequest;

import org.json.JSONObject;

public final class CommandsAPIFactory{
    public static final String API_REQUEST = "api_request";
    public static final String HEADER_API_KEY = "X-API-Key";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String HEADER_VALUE_MEDIA_TYPE_JSON = "application/json";

    private IClient.IClientSetting mAPISetting;

    /**
     * A null setting is rejected here, so createCommand can read the server URL and API key with
     * no checks of its own.
     */
    public CommandsAPIFactory(IClient.IClientSetting APISetting) {
        if (APISetting == null)
            throw new NullPointerException("apiSetting == NULL!!!");
        mAPISetting = APISetting;
    }

    public final IRESTCommand<JSONObject> createCommand(String appID, RequestType typeRequest,
			APIRequest apiRequest)
	{
		JSONRESTCommand jsonRestCommand = new JSONRESTCommand(typeRequest, appID,
				mAPISetting.getWebServerUrl());
		jsonRestCommand.setRequest(apiRequest);

		jsonRestCommand.appendHeader(HEADER_CONTENT_TYPE,
				HEADER_VALUE_MEDIA_TYPE_JSON);

		// The key is read from the setting on every call rather than cached, so each command
		// carries the value current at its creation.
		jsonRestCommand.appendHeader(HEADER_API_KEY, mAPISetting.getApiKey());

		return jsonRestCommand;
	}
}
