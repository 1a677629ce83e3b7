/*
 * Sends a server call only when remote configuration permits it. send() asks isAllowed() for the
 * subclass's endpoint, then queues the request that buildRequest produces under the application
 * context; a refusal becomes error 41 for the callback instead.
 */
package com.lorvivel.internal;

import com.lorvivel.standalonesdk.util.SDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class ServerRequestTask<T extends JsonPayload> {

    public NetworkRequestParams request;

    public ServerRequestTask(NetworkRequestParams request) {
        this.request = request;
    }

    public abstract String getEndpoint();

    public abstract NetworkRequest buildRequest(Object value);

    public void send() {
        if (isAllowed()) {

            // The subclass builds the request here with a null value, so buildRequest must handle
            // null.
            NetworkRequestWrapper.addWrappedRequest(request.context.getApplicationContext(), buildRequest(null));

        } else {
            // The refusal reaches the request's callback, when it has one, as an error.
            String message = getEndpoint() + " error code:41 " + SDKUtils.errorCodeToString(41);
            if (request.callback != null) {
                request.callback.onResultError(message, request.callbackArg);
            }
        }
    }


    public boolean isAllowed(){
        // The stored remote configuration is read again on every check.
        return new RemoteConfig(PreferenceStore.getInstance(request.context).getRemoteConfiguration(), request.context).isExposedApiAllowed(getEndpoint());
    }
    
    public static String urlEncode(String param){
        String encoded = param;
        try {
            // If UTF-8 encoding throws, the original unencoded param is returned.
            encoded = URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }
}
