/*
 * Parses a login response into an object whose loginState records which step of the flow the
 * server returned. fromJson reads the data object and checks its keys in order:
 * phoneConfirmationToken means phone confirmation, identifyingToken means phone identification,
 * and any other object is a normal login whose profile fields are copied. A parse failure is
 * printed, and the fields set before it are kept, so callers get a partly filled object rather
 * than an exception.
 */
package com.lorvivel.internal;

import com.lorvivel.android.object.LoginState;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseData extends BaseResponseData {
    public String accessToken;
    public String createdAt;
    public String email;
    public String identifyingToken;
    /**
     * Stays NotDefined when the input is null, is not valid JSON, or has no data object.
     */
    public LoginState loginState = LoginState.NotDefined;
    public String name;
    public String lorvivelId;
    public String phoneConfirmationToken;

    public static class CommunicationInterests {
        public ArrayList<String> interests;

        /**
         * Accepts anything whose toString is JSON. It returns an empty list for null input, for a
         * missing or empty communicationInterests array, or for a failure before any item is read.
         * A failure partway through keeps the items already read.
         */
        public static CommunicationInterests parse(Object obj) {
            CommunicationInterests communicationInterests = new CommunicationInterests();
            communicationInterests.interests = new ArrayList<>();
            if (obj != null) {
                try {
                    JSONObject jSONObject = new JSONObject(obj.toString());
                    // has is checked first because getJSONArray throws when the key is absent.
                    JSONArray jSONArray = jSONObject.has("communicationInterests") ? jSONObject.getJSONArray("communicationInterests") : null;
                    if (jSONArray != null && jSONArray.length() > 0) {
                        for (int i = 0; i < jSONArray.length(); i++) {
                            communicationInterests.interests.add(jSONArray.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return communicationInterests;
        }
    }

    public LoginResponseData(Object obj) {
        super(obj);
    }

    public static LoginResponseData fromJson(Object obj) {
        LoginResponseData loginResponseData = new LoginResponseData(obj);
        if (obj != null) {
            try {
                // The input's toString is parsed again, so both a JSONObject and a JSON string
                // work.
                JSONObject jSONObject = new JSONObject(obj.toString());
                if (jSONObject.has("data")) {
                    // optJSONObject returns null when data is not an object; every branch below
                    // then fails its null check and the state stays NotDefined.
                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                    // Checked before identifyingToken, so a response carrying both tokens is
                    // treated as phone confirmation.
                    if (optJSONObject != null && optJSONObject.has("phoneConfirmationToken")) {
                        loginResponseData.loginState = LoginState.PhoneConfirmation;
                        loginResponseData.phoneConfirmationToken = optJSONObject.getString("phoneConfirmationToken");
                    } else if (optJSONObject != null && optJSONObject.has("identifyingToken")) {
                        loginResponseData.loginState = LoginState.IdentifyPhone;
                        loginResponseData.identifyingToken = optJSONObject.getString("identifyingToken");
                        if (optJSONObject.has("phone") && !optJSONObject.isNull("phone")) {
                            optJSONObject.getString("phone");
                        }
                    } else if (optJSONObject != null) {
                        loginResponseData.loginState = LoginState.Normal;
                        // Missing string fields become "" rather than null. This applies to name,
                        // email, accessToken, lorvivelId and createdAt.
                        loginResponseData.name = optJSONObject.has("name") ? optJSONObject.getString("name") : "";
                        loginResponseData.email = optJSONObject.has("email") ? optJSONObject.getString("email") : "";
                        if (optJSONObject.has("photo")) {
                            optJSONObject.getString("photo");
                        }
                        loginResponseData.accessToken = optJSONObject.has("accessToken") ? optJSONObject.getString("accessToken") : "";
                        loginResponseData.lorvivelId = optJSONObject.has("lorvivelId") ? optJSONObject.getString("lorvivelId") : "";
                        loginResponseData.createdAt = optJSONObject.has("createdAt") ? optJSONObject.getString("createdAt") : "";
                        if (optJSONObject.has("updatedAt")) {
                            optJSONObject.getString("updatedAt");
                        }
                        if (optJSONObject.has("human_errors")) {
                            // getJSONObject throws if human_errors is not an object; that ends
                            // parsing in the outer catch, but name, email, accessToken, lorvivelId
                            // and createdAt are already set.
                            JSONObject jSONObject2 = optJSONObject.getJSONObject("human_errors");
                            ArrayList arrayList = new ArrayList();
                            if (jSONObject2 != null) {
                                try {
                                    // A missing email list becomes an empty array, so the loop
                                    // runs zero times; errors inside this block are caught here
                                    // and parsing continues.
                                    JSONArray jSONArray = jSONObject2.has("email") ? jSONObject2.getJSONArray("email") : new JSONArray();
                                    if (jSONArray != null) {
                                        for (int i = 0; i < jSONArray.length(); i++) {
                                            arrayList.add(jSONArray.getString(i));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (optJSONObject.has("userActivated")) {
                            optJSONObject.getBoolean("userActivated");
                        }
                        if (optJSONObject.has("metadata")) {
                            // getJSONObject throws when metadata is not an object; this is the
                            // last step, so the caught exception only skips the interests parse.
                            CommunicationInterests.parse(optJSONObject.getJSONObject("metadata"));
                        }
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return loginResponseData;
    }
}
