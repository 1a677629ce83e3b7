/*
 * Describes one HTTP call, covering the url, method, JSON body, caching, retry and listeners, and
 * turns it into a LorvivelJsonRequest. RequestBuilder fills in the required url and method and
 * validates them in build(). The remaining fields are public and are read by toRequest when it
 * builds the Volley request.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;

public class NetworkRequest {

    public Object payload;
    public String url;
    public String dataFormatVersion;
    /**
     * -1 marks an unset method, and build() rejects it.
     */
    public int httpMethod = -1; //POST, GET, etc...
    public SyncSource syncSource;
    public JSONObject body;
    public int cacheMillis = 0;
    public boolean shouldCache = false;
    public Object tag;
    public int retryLimit;
    public Response.ErrorListener errorListener;
    public Response.Listener<JSONObject> successListener;
    public boolean enabled = true;
    public String subPath;
    public RetryPolicy retryPolicy = null;

    /**
     * Only the builder uses this constructor. The public constructor that takes a tag never goes
     * through build(), so its url stays null and its method stays -1.
     */
    private NetworkRequest() {

    }

    public NetworkRequest(Object tag) {
        this.tag = tag;
    }

    public static class RequestBuilder {

        /**
         * build() returns this same instance, so setters called after build() still change the
         * returned request.
         */
        public NetworkRequest request;

        public RequestBuilder(String url, int httpMethod) {
            request = new NetworkRequest();
            request.url = url;
            request.httpMethod = httpMethod;
        }

        public RequestBuilder setPayload(Object payload) {
            request.payload = payload;
            return this;
        }

        public RequestBuilder setBody(JSONObject body) {
            request.body = body;
            return this;
        }

        public RequestBuilder setSubPath(String subPath) {
            request.subPath = subPath;
            return this;
        }

        public NetworkRequest build() throws IllegalArgumentException {
            // An empty or null url is rejected before the method is checked.
            if (TextUtils.isEmpty(request.url)) {
                throw new IllegalArgumentException("Missing url");
            } else if (request.httpMethod == -1) {
                throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
            }
            return request;
        }

    }

    public LorvivelJsonRequest toRequest(Context context) {
        LorvivelJsonRequest jsonRequest;
        PreferenceStore store = PreferenceStore.getInstance(context);
        // Only one extra argument is passed, and a positive cacheMillis takes precedence. With
        // cacheMillis 60000 and a subPath set, the subPath is not passed; subPath is used only
        // when caching is off.
        if (cacheMillis > 0) {
            jsonRequest = new LorvivelJsonRequest(store, httpMethod, url, body, cacheMillis, successListener, errorListener);
        } else if (!TextUtils.isEmpty(subPath)) {
            jsonRequest = new LorvivelJsonRequest(store, httpMethod, url, body, subPath, successListener, errorListener);
        } else {
            jsonRequest = new LorvivelJsonRequest(store, httpMethod, url, body, successListener, errorListener);
        }

        // A null syncSource is sent as SyncSource.NotDefined.
        if (syncSource != null) {
            jsonRequest.syncSource = syncSource.name();
        } else {
            jsonRequest.syncSource = SyncSource.NotDefined.name();
        }

        if (tag != null) {
            jsonRequest.setTag(tag);
        }

        if (!TextUtils.isEmpty(dataFormatVersion)) {
            // The header is added only when a version is given.
            jsonRequest.headers.put("x-lorvivel-data-format-version", dataFormatVersion);
        }

        if (retryPolicy != null) {
            jsonRequest.setRetryPolicy(retryPolicy);
        }

        // enabled controls gzip, and retryLimit is copied into chunkNumber. The retry policy is
        // replaced only when one is set.
        jsonRequest.gzipEnabled = enabled;
        jsonRequest.setShouldCache(shouldCache);
        jsonRequest.chunkNumber = retryLimit;

        return jsonRequest;
    }

}
