package com.lorvivel.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback on an event (LorvivelApiClient.sendFeedbackOnEvent): posts {questionable} for the event
 * with the given lorvivel id, with the user token. The result is only logged by the caller.
 */
public class FeedbackRequest extends TokenRequestBase {
    public final boolean questionable;

    public FeedbackRequest(NetworkRequestParams params, String lorvivelId) {
        this(params, lorvivelId, false);
    }

    public FeedbackRequest(NetworkRequestParams params, String lorvivelId, boolean questionable) {
        super(params.appendPath("api/events/" + lorvivelId + "/feedback"));
        this.questionable = questionable;
    }

    @Override
    public NetworkRequest buildRequest(Object tag) {
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder(request.path, request.method);
        builder.request.tag = tag;
        JSONObject body = new JSONObject();
        try {
            body.put("questionable", questionable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setPayload(request.callbackArg).setSubPath(getToken()).setBody(body);
        builder.request.successListener = new BaseResponseHandler(request.callback, request.callbackArg);
        builder.request.errorListener = new ErrorResponseListener(request.callback, request.callbackArg);
        return builder.build();
    }

    @Override
    public String getEndpoint() {
        return "api/events";
    }
}
