package com.lorvivel.sdk.object;

import java.util.HashMap;

/**
 * What anonymous authentication sends: the push token (instance id token), an optional external
 * id and optional user metadata.
 */
public class AnonymousAuthenticationRequest {
    public String instanceIdToken;
    public String externalId;
    public HashMap<String, String> userMetaData;

    public AnonymousAuthenticationRequest(String instanceIdToken) {
        this.instanceIdToken = instanceIdToken;
    }

    public String getInstanceIdToken() {
        return instanceIdToken;
    }

    public String getExternalId() {
        return externalId;
    }

    public HashMap<String, String> getUserMetaData() {
        return userMetaData;
    }
}
