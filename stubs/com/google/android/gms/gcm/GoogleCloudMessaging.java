// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm), written from its callers: GCM is gone, so registering fails as it does without Play services.
package com.google.android.gms.gcm;

import java.io.IOException;

public class GoogleCloudMessaging {

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
