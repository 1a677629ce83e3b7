/*
 * One subscription entry; with no SerializedName, each field is read from the JSON key of the same
 * name, including webhook_id.
 */
package com.zalrafen.myndyou.model.network.lorvivel.response;

public class MomentsResponse {
    public String lorvivelId;
    public String identifier;
    public String state;
    public String method;
    public String webhook_id;
    public String createdAt;
    public String eventName;
}
