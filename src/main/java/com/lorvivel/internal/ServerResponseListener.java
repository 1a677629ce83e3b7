/*
 * Forwards each response to NetworkRequestWrapper.handleResponse together with the request
 * parameters and the cache flag.
 */
package com.lorvivel.internal;

import com.android.volley.Response;

import org.json.JSONObject;

public final class ServerResponseListener implements Response.Listener {
    public final NetworkRequestParams request;
    public final boolean cacheResult;

    public ServerResponseListener(NetworkRequestParams request, boolean cacheResult) {
        this.request = request;
        this.cacheResult = cacheResult;
    }

    @Override
    public void onResponse(Object response) {
        // Because the Listener type is raw, the response must be a JSONObject; any other type
        // fails this cast.
        NetworkRequestWrapper.handleResponse((JSONObject) response, request, cacheResult);
    }
}
