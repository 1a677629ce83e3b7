package com.lorvivel.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subscription of the app user, as the server returns it.
 */
public class AppSubscription extends BaseResponseData implements Parcelable {
    public String identifier;
    public String eventName;
    public String usageDescription;
    public String lorvivelId;

    public AppSubscription(Object response) {
        super(response);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(eventName);
        dest.writeString(usageDescription);
        dest.writeString(lorvivelId);
    }

    public static final Creator<AppSubscription> CREATOR = new Creator<AppSubscription>() {
        @Override
        public AppSubscription createFromParcel(Parcel in) {
            AppSubscription subscription = new AppSubscription(null);
            subscription.identifier = in.readString();
            subscription.eventName = in.readString();
            subscription.usageDescription = in.readString();
            subscription.lorvivelId = in.readString();
            return subscription;
        }

        @Override
        public AppSubscription[] newArray(int size) {
            return new AppSubscription[size];
        }
    };
}
