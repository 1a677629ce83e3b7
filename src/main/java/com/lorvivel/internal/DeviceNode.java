/*
 * Plain data holder for a device or place node, which toJson writes into a JSONObject with
 * snake_case keys. Before writing, toJson calls updateLocationLabel, which for location nodes
 * replaces the name with the node's home and work label names. The equals override decides how
 * ArrayList lookups such as contains and indexOf find nodes.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNode {
    public boolean pending = false;
    public String primaryPhone;
    public String lorvivelId;
    public final String tag = DeviceNode.class.getSimpleName();
    public String serialNumber;
    public String nodeType;
    public String type;
    public String nodeAlias;
    public String name;
    public String ip;
    public String mac;
    public String vendor;
    /**
     * Starts as an empty fix, so toJson can read its coordinates without a null check.
     */
    public LocationFix location = new LocationFix();
    public int communicationType;
    public int deviceId;
    public String googlePlaceId;
    public String formattedAddress;
    public ArrayList<String> relatedNodes = new ArrayList<>();
    
    public String relatedUserId;
    public ArrayList<ContextValue> labels;
    public boolean isMe;
    public String netbiosName;
    public String manufacturerName;
    public int page;
    public String imageUrl;

    public String visibility = "private";
    
    public long createdAt;
    public String deviceContactId;
    public String address;
    public boolean needAuth;
    public String uuid;
    public String category;
    public int nodeVersion;
    public int protocolVersion;
    public String model;
    public String hardwareId;

    public JSONObject toJson() {
        JSONObject node = new JSONObject();
        try {
            // Runs first so the name put below already reflects the labels. nodeType must be
            // non-null here, because updateLocationLabel calls equalsIgnoreCase on it and the
            // JSONException handler does not catch a NullPointerException.
            updateLocationLabel();

            // For these plain puts, a null field value removes the key instead of writing null, so
            // unset strings are simply absent from the output.
            node.put("primary_phone", primaryPhone);
            if (null != lorvivelId && !lorvivelId.isEmpty()) {
                node.put("lorvivel_id", lorvivelId);
            }
            node.put("pending", pending);
            node.put("node_alias", nodeAlias);
            node.put("name", name);
            node.put("ip", ip);
            if (!TextUtils.isEmpty(mac)) {
                node.put("mac", mac);
            }
            node.put("vendor", vendor);
            node.put("serial_number", serialNumber);
            node.put("visibility", visibility);
            // JSONObject rejects NaN with a JSONException, which would stop filling the object;
            // checking first just leaves that coordinate out.
            if (!Double.isNaN(location.getLongitude())) {
                node.put("lon", location.getLongitude());
            }
            if (!Double.isNaN(location.getLatitude())) {
                node.put("lat", location.getLatitude());
            }
            node.put("communication_type", communicationType);
            node.put("device_id", deviceId);
            node.put("node_type", nodeType);
            node.put("type", type);
            node.put("need_auth", needAuth);
            if (null != googlePlaceId) {
                node.put("google_place_id", googlePlaceId);
            }
            // relatedNodes starts as an empty list, which produces an empty related_nodes array
            // rather than no key.
            if (null != relatedNodes) {
                JSONArray arr = new JSONArray();
                for (String id : relatedNodes) arr.put(id);
                node.put("related_nodes", arr);
            }

            // Unlike related_nodes, _labels is left out entirely when there are no labels.
            if (labels != null && !labels.isEmpty()) {
                JSONArray labelsArray = new JSONArray();
                for (int i = 0; i < labels.size(); i++) {
                    labelsArray.put(labels.get(i).toJson());
                }
                node.put("_labels", labelsArray);
            }
            node.put("is_me", isMe);
            node.put("netbios_name", netbiosName);
            node.put("manufacturer_name", manufacturerName);
            node.put("page", page);
            // Any value containing http is written under both image keys; other values are
            // dropped.
            if (imageUrl != null && imageUrl.contains("http")) {
                node.put("image", imageUrl);
                node.put("remote_image_url", imageUrl);
            }
            // createdAt is in milliseconds and is sent in seconds; 90500 becomes 90.
            node.put("created_at", createdAt / 1000);
            node.put("formattedAddress", formattedAddress);
            node.put("related_user_id", relatedUserId);
            node.put("device_contact_id", deviceContactId);
            node.put("address", address);
            node.put("uuid", uuid);
            node.put("category", category);
            node.put("node_version", nodeVersion);
            node.put("protocol_version", protocolVersion);
            node.put("model", model);
            node.put("hardware_id", hardwareId);
        } catch (JSONException e) {
        }

        // A JSONException stops the filling, and the keys added so far are still returned.
        return node;
    }

    // for location nodes, the name becomes the joined "home"/"work" labels
    public final void updateLocationLabel() {
        if (!nodeType.equalsIgnoreCase("location")) return;

        // Example: labels Home, gym and Work give the name "Home, Work", keeping each label's own
        // case. With no home or work label, the name is left unchanged.
        String label = "";
        if (labels != null && !labels.isEmpty()) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).displayName.equalsIgnoreCase("home") || labels.get(i)
                        .displayName.equalsIgnoreCase("work")) {
                    label = label + (TextUtils.isEmpty(label) ? "" : ", ") + labels.get(i)
                            .displayName;
                }

            }
        }
        if (!TextUtils.isEmpty(label))
            name = label;
    }

    /**
     * Nodes are equal when the other node's lorvivelId matches ignoring case. Without that id, the
     * check falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument fails this test, so Object.equals returns false for it.
        if (!(obj instanceof DeviceNode)) {
            return super.equals(obj);
        }
        DeviceNode withOther = (DeviceNode) obj;

        if (withOther.lorvivelId == null) {
            return super.equals(obj);
        }
        // When this node's lorvivelId is null and the other's is not, the result is false.
        return withOther.lorvivelId.equalsIgnoreCase(lorvivelId);
    }
}
