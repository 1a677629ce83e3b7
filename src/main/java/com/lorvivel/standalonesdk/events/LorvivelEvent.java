/*
 * Turns a Lorvivel event push payload, a JSONObject, into plain objects and renders them as one
 * readable line. The LorvivelEvent constructor reads the top-level fields, then builds a Metadata
 * from the nested "event" object's "metadata", and Metadata builds a PlaceMetadata for "from" and
 * for "to". Both nested classes are inner classes, so each instance is tied to its enclosing
 * object, and Metadata.toString reads through that link. Because only opt* readers are used,
 * missing keys give empty strings, zero or NaN rather than exceptions.
 */
package com.lorvivel.standalonesdk.events;

import android.text.TextUtils;

import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.TimeUtils;

import org.json.JSONObject;

/**
 * Parsed view of a Lorvivel event push payload. The fields are public and also exposed through
 * getters.
 */
@SuppressWarnings("unused")
public class LorvivelEvent {

    public String mIdentifier;
    public String mUserId;
    public String mState;
    public String mEventName;
    public long mEventTimestamp;
    public String mLorvivelId;
    public Metadata mMetadata;

    /**
     * Fields from "event" are set only when that object exists; otherwise mEventName and
     * mLorvivelId stay null, the timestamp stays 0 and no Metadata is made.
     */
    public LorvivelEvent(JSONObject data) {
        this.mIdentifier = data.optString("identifier");
        this.mUserId = data.optString("userId");
        this.mState = data.optString("state");
        JSONObject event = data.optJSONObject("event");
        if (event != null) {
            this.mEventName = event.optString("name");
            this.mEventTimestamp = event.optLong("timestamp", 0);
            mLorvivelId = event.optString("lorvivelId");
            // A Metadata is created even when "metadata" is absent; it then keeps null from, to
            // and by.
            mMetadata = new Metadata(event.optJSONObject("metadata"));
        }
    }

    /**
     * @return the identifier of the event.
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * @return the LORVIVEL ID
     */
    public String getLorvivelId() {
        return mLorvivelId;
    }

    /**
     * @return the user identifier
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @return the event time stamp.
     */
    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    /**
     * @return the event name.
     */
    public String getEventName() {
        return mEventName;
    }

    /**
     * @return event metadata, or null if the push data had no event
     */
    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * @return the state of the user
     */
    public String getState() {
        return mState;
    }

    @Override
    public String toString() {
        // The State segment appears only when mState is non-empty. The timestamp is treated as
        // seconds and multiplied by 1000 for formatting, so a value of 90 is formatted as 90000 ms
        // after the epoch.
        StringBuilder builder = StringUtils.newBuilder("Event : ")
                .append(mEventName)
                .append(", Identifier : ")
                .append(mIdentifier)
                .append(TextUtils.isEmpty(mState) ? "" : StringUtils.newBuilder(", State : ").append(mState).toString())
                .append(", UserId : ")
                .append(mUserId)
                .append(", Timestamp : ")
                .append(mEventTimestamp)
                .append("(Date : ")
                .append(TimeUtils.formatDefaultTime(mEventTimestamp * 1000))
                .append(")");
        // Metadata.toString returns "" when no part has content, so such an event's text ends
        // after the date.
        builder.append(mMetadata == null ? "" : mMetadata.toString());
        return builder.toString();
    }

    /**
     * This is an inner, non-static class, so every instance needs an enclosing LorvivelEvent.
     */
    @SuppressWarnings("unused")
    public class Metadata {

        public PlaceMetadata from;
        public PlaceMetadata to;
        public String by;

        public Metadata(JSONObject data) {
            if (data == null) {
                return;
            }
            // Both place objects are always created here, even for missing keys, so from and to
            // are never null once data is non-null; whether they count as empty is decided by
            // PlaceMetadata.toString.
            PlaceMetadata from = new PlaceMetadata(data.optJSONObject("from"));
            this.from = from;
            PlaceMetadata to = new PlaceMetadata(data.optJSONObject("to"));
            this.to = to;
            this.by = data.optString("by");
        }

        public PlaceMetadata getFrom() {
            return from;
        }

        public PlaceMetadata getTo() {
            return to;
        }

        public String getBy() {
            return by;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // This reads the enclosing event's mMetadata, which is this instance when built by the
            // LorvivelEvent constructor. A null from PlaceMetadata.toString counts as empty and is
            // skipped.
            builder.append(mMetadata.getFrom() == null || TextUtils.isEmpty(mMetadata.getFrom().toString()) ?
                    ""
                    : StringUtils.newBuilder(" From : ").append(mMetadata.getFrom().toString()).toString());
            builder.append(mMetadata.getTo() == null || TextUtils.isEmpty(mMetadata.getTo().toString()) ?
                    ""
                    : StringUtils.newBuilder(" To : ").append(mMetadata.getTo().toString()).toString());
            builder.append(TextUtils.isEmpty(mMetadata.getBy())
                    ?
                    ""
                    : StringUtils.newBuilder(" By : ").append(mMetadata.getBy()).toString());
            // The " Metadata : " prefix is added only when at least one of the From, To or By
            // segments was written.
            return TextUtils.isEmpty(builder.toString()) ? "" : StringUtils.concat(" Metadata : ", builder.toString());
        }


        @SuppressWarnings("unused")
        public class PlaceMetadata {

            public String nodeId;
            public String name;
            public double latitude;
            public double longitude;

            public PlaceMetadata(JSONObject data) {
                if (data == null) {
                    return;
                }
                this.nodeId = data.optString("nodeId");
                // The display name comes from the "nodeName" key, not "name".
                this.name = data.optString("nodeName");
                JSONObject location = data.optJSONObject("location");
                if (location != null) {
                    // optDouble returns NaN for a missing key, so a location without "lat" gives
                    // NaN here, while a missing location leaves 0.
                    this.latitude = location.optDouble("lat");
                    this.longitude = location.optDouble("lon");
                }
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getName() {
                return name;
            }

            public String getNodeId() {
                return nodeId;
            }

            @Override
            public String toString() {

                // Returning null tells Metadata.toString there is nothing to show. A place with no
                // name or id at exactly 0, 0 also counts as empty, but a NaN coordinate never
                // does, since NaN == 0 is false.
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(nodeId) && (latitude == 0) && (longitude == 0)) {
                    return null;
                }
                // Only the name is optional; nodeId and both coordinates are always appended. For
                // example, an empty name, nodeId "n1", latitude 1.5 and longitude 2.0 give "
                // nodeId:n1 latitude :1.5 longitude :2.0".
                return (TextUtils.isEmpty(name) ? "" : StringUtils.newBuilder("name :").append(name).toString())
                        +
                        " nodeId:" + nodeId +
                        " latitude :" + latitude +
                        " longitude :" + longitude;
            }
        }
    }
}
