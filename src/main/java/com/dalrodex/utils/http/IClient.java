package com.dalrodex.utils.http;

import com.dalrodex.utils.http.rest.data.request.APIRequest;

/**
 * Client of the project's REST API; the answer reaches the client's ResponseHandlerAPI.
 */
public interface IClient {

    void request(RequestType requestType, APIRequest apiRequest);

    interface IClientSetting {

        String getWebServerUrl();

        String getApiKey();
    }
}
