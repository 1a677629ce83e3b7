/*
 * Builds the sleep-profile request. The constructor appends the endpoint with URL-encoded start
 * and end dates, and buildRequest adds the token and payload and sets SleepProfileHandler for
 * success and ErrorResponseListener for errors.
 */
package com.lorvivel.internal;

public class SleepProfileRequest extends TokenRequestBase {
    public SleepProfileRequest(NetworkRequestParams params, String startDate, String endDate) {
        super(params.appendPath("v1/users/profile/sleep"
                + "?start_date=" + ServerRequestTask.urlEncode(startDate)
                + "&end_date=" + ServerRequestTask.urlEncode(endDate)));
    }

    /**
     * Returns the bare path, without the date query that the constructor appends.
     */
    @Override
    public String getEndpoint() {
        return "v1/users/profile/sleep";
    }

    @Override
    public NetworkRequest buildRequest(Object caller) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(request.path, request.method);
        builder.request.tag = caller;
        NetworkRequest.RequestBuilder configured = builder.setPayload(request.callbackArg).setSubPath(getToken());
        // Both listeners get the same callback and callback argument, taken from the request.
        configured.request.successListener = new SleepProfileHandler(request.callback, request.callbackArg);
        configured.request.errorListener = new ErrorResponseListener(request.callback, request.callbackArg);
        return builder.build();
    }
}
