package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscribe or unsubscribe request for one event. The action is
 * com.lorvivel.android.ACTION_REGISTER_EVENT or ACTION_UNREGISTER_EVENT.
 */
public class SubscriptionRequest implements Parcelable {
    public String identifier;
    public String eventName;
    public String action;
    public String usageDescription;
    public SubscriptionMethod method;
    public String webhookId;
    public String appUid;
    public String accessToken;

    public SubscriptionRequest() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getEventName() {
        return eventName;
    }

    public String getAction() {
        return action;
    }

    public String getAppUid() {
        return appUid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Body of POST v1/subscriptions. The method is sent in lower case ("push", "webhook", "all");
     * webhook_id only when one is set.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            json.put("event_name", eventName);
            if (method != null) {
                json.put("method", method.name().toLowerCase());
            }
            if (!TextUtils.isEmpty(webhookId)) {
                json.put("webhook_id", webhookId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(eventName);
        dest.writeString(action);
        dest.writeString(usageDescription);
        dest.writeInt(method == null ? -1 : method.ordinal());
        dest.writeString(webhookId);
        dest.writeString(appUid);
        dest.writeString(accessToken);
    }

    public static final Creator<SubscriptionRequest> CREATOR = new Creator<SubscriptionRequest>() {
        @Override
        public SubscriptionRequest createFromParcel(Parcel in) {
            SubscriptionRequest request = new SubscriptionRequest();
            request.identifier = in.readString();
            request.eventName = in.readString();
            request.action = in.readString();
            request.usageDescription = in.readString();
            int method = in.readInt();
            request.method = method < 0 ? null : SubscriptionMethod.values()[method];
            request.webhookId = in.readString();
            request.appUid = in.readString();
            request.accessToken = in.readString();
            return request;
        }

        @Override
        public SubscriptionRequest[] newArray(int size) {
            return new SubscriptionRequest[size];
        }
    };

    public static class Builder {
        public final SubscriptionRequest request = new SubscriptionRequest();

        public Builder(String identifier, String eventName, String action, String usageDescription,
                       SubscriptionMethod method, String webhookId, String appUid) {
            request.identifier = identifier;
            request.eventName = eventName;
            request.action = action;
            request.usageDescription = usageDescription;
            request.method = method;
            request.webhookId = webhookId;
            request.appUid = appUid;
        }

        public SubscriptionRequest build() {
            return request;
        }
    }
}
