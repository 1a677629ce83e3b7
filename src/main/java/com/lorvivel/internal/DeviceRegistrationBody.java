/*
 * Serializes a device registration as JSON with three nodes. The user node holds the timezone,
 * identifier, phone node, an optional external id and custom fields. The deviceRegistration node
 * holds the token, the fixed platform "android" and the device id, and the authorization node
 * holds the client id, the secret and sdk true. The constructor fills every field except
 * customFields, which callers set directly.
 */
package com.lorvivel.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationBody extends JsonPayload {
        public String timezone;
        public String clientId;
        public String clientSecret;
        public String token;
        public String identifier;
        public DeviceNode phoneNode;
        public String deviceId;
        public String externalId;
        /**
         * Optional; null or an empty map adds nothing to the user node.
         */
        public @Nullable
    HashMap<String, String> customFields;

        public DeviceRegistrationBody(String timezone, String clientId, String clientSecret,
                                      String token, String identifier, String deviceId,
                                      DeviceNode phoneNode, String externalId) {
            this.timezone = timezone;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.token = token;
            this.identifier = identifier;
            this.deviceId = deviceId;
            this.phoneNode = phoneNode;
            this.externalId = externalId;
        }

        @Override
        public JSONObject toJson() {
            // Build the JSONObject.
            JSONObject root = new JSONObject();
            JSONObject user = new JSONObject();
            JSONObject authorization = new JSONObject();
            JSONObject deviceRegistration = new JSONObject();

            try {
                user.put("timezone", timezone);
                user.put("identifier", identifier);
                // phoneNode must be non-null here, since its toJson is called directly.
                user.put("phoneNode", phoneNode.toJson());
                if (!TextUtils.isEmpty(externalId)) {
                    user.put("externalId", externalId);
                }

                if (customFields != null && !customFields.isEmpty()) {
                    for (String key : customFields.keySet()) {
                        // Keys are lowercased and share the user node, so a custom key can replace
                        // a fixed field: "TimeZone" becomes "timezone" and overwrites the value
                        // written above. A null value leaves the key out, since JSONObject.put
                        // with null removes the mapping.
                        user.put(key.toLowerCase(), customFields.get(key));
                    }
                }

                deviceRegistration.put("token", this.token);
                deviceRegistration.put("platform", "android");
                deviceRegistration.put("deviceId", this.deviceId);

                // Authorization node
                authorization.put("clientId", this.clientId);
                authorization.put("clientSecret", this.clientSecret);
                authorization.put("sdk", true);

                // Append the three nodes to root.
                root.put("user", user);
                root.put("deviceRegistration", deviceRegistration);
                root.put("authorization", authorization);

            } catch (JSONException e) {
                // On a JSONException the stack trace is printed, and the partly filled root is
                // still returned.
                e.printStackTrace();
            }

            return root;
        }

}
