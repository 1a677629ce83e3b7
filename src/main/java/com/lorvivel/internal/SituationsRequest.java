/*
 * Builds the situations request. The constructor appends the endpoint with a timestamp query, and
 * buildRequest adds the token and payload and sets SituationHandler for success and
 * ErrorResponseListener for errors.
 */
package com.lorvivel.internal;

public class SituationsRequest extends TokenRequestBase {
    public SituationsRequest(NetworkRequestParams params, SituationTimeRange timeRange) {
        // For example, time 1000 with enabled true gives
        // "v1/users/@bearer/situations?timestamp=1000&contextual=true"; with enabled false, the
        // contextual part is left out.
        super(params.appendPath("v1/users/@bearer/situations"
                + "?timestamp=" + timeRange.time
                + (timeRange.enabled ? "&contextual=true" : "")));
    }

    @Override
    public String getEndpoint() {
        return "v1/users/@bearer/situations";
    }

    @Override
    public NetworkRequest buildRequest(Object caller) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(request.path, request.method);
        builder.request.tag = caller;
        NetworkRequest.RequestBuilder configured = builder.setPayload(request.callbackArg).setSubPath(getToken());
        configured.request.successListener = new SituationHandler(request.callback, request.callbackArg);
        configured.request.errorListener = new ErrorResponseListener(request.callback, request.callbackArg);
        return builder.build();
    }
}
