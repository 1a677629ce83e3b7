/*
 * Body for creating a subscription, plus a helper that builds the Authorization value from the
 * token of the current LorvivelManager client.
 */
package com.zalrafen.myndyou.model.network.lorvivel.request;

import com.google.gson.annotations.SerializedName;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;

public class CreateSubscriptionRequest {
    @SerializedName("event_name")
    public String eventName;
    /**
     * Gson skips static fields, so only the instance fields reach the JSON, and fields without
     * SerializedName keep their Java names.
     */
    public static final String DEF_WEBHOOK_ID = "webHookIdentifier";
    public static final String DEF_METHOD = "all";
    public static final String BEARER = "Bearer";

    public String method;
    public String identifier;
    public  String state ="";

    @SerializedName("webhook_id")

    public String webhookId;



    public static String getAccessTokenWithBearer(){
        String token = LorvivelManager.getInstance().getClient().getUserAccessToken();
        // Token abc gives "Bearer abc", and a null token gives "Bearer null".
        return BEARER + " " + token;
    }

    public CreateSubscriptionRequest(String eventName, String method, String prefix, String webhookId) {
        super();
        this.eventName = eventName;
        this.method = method;
        // Prefix "app" with eventName "walk" gives the identifier "app_walk".
        this.identifier = prefix + "_" + eventName;
        this.webhookId = webhookId;
    }
}
