package com.lorvivel.standalonesdk.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.internal.AccessTokenData;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.SdkController;
import com.lorvivel.internal.StringUtils;
import com.lorvivel.internal.SyncHelper;
import com.lorvivel.internal.SyncManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push data maps and dispatches on their "pushType" entry.
 */
public class LorvivelPushCommandFactory {

    /**
     * Minimum gap in milliseconds between accepted data-collection pushes: 2 * 60 * 60 * 1000 =
     * 7200000.
     */
    public static final long SILENT_PUSH_THRESHOLD = 7200000; //2 hours
    public static LorvivelPushCommandFactory sInstance;

    public static LorvivelPushCommandFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivelPushCommandFactory();
        }
        return sInstance;
    }

    /**
     * Builds the Lorvivel event carried in the "pushData" entry of the push data.
     *
     * @param pushDataMap - The push data.
     * @return the event that was detected, or null if there is no push data
     */
    public LorvivelEvent getEvent(Map<String, String> pushDataMap) {
        // Null or empty maps yield null, as does a missing or empty "pushData" entry.
        if ((pushDataMap == null) || (pushDataMap.isEmpty())) {
            return null;
        }
        String pushType = pushDataMap.get("pushData");
        if (TextUtils.isEmpty(pushType)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(pushType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new LorvivelEvent(jsonObject);
    }

    /**
     * Checks whether the push data is a Lorvivel event.
     *
     * @param messageData - Push data.
     * @return true if the message data is a LorvivelEvent.
     * @deprecated use {@link #isLorvivelPush(Context, Map, LorvivelEventCallBack)}
     */
    @Deprecated
    public boolean isLorvivelEvent(Map<String, String> messageData) {
        if ((messageData == null) || (messageData.isEmpty())) {
            return false;
        }
        String pushType = messageData.get("pushType");
        return ("lorvivel_event").equalsIgnoreCase(pushType);
    }

    /**
     * this method checks the push type and will perform the right action according to the push type..
     *
     * @param context          - A Valid context.
     * @param messageData      - The push data.
     * @param lorvivelEventHelper - A listener for events handling
     * @return True if the push message is related to Lorvivel and false otherwise.
     */
    public boolean isLorvivelPush(final Context context, Map<String, String> messageData, LorvivelEventCallBack lorvivelEventHelper) {
        Context appContext = context.getApplicationContext();
        // Null or empty data, like an unknown push type, counts as non-Lorvivel: an engagement push
        // is tagged and false is returned.
        if ((messageData == null) || (messageData.isEmpty())) {
            LorvivelUtils.tagEngagementPush(appContext);
            return false;
        }

        String pushType = messageData.get("pushType");
        if (("lorvivel_event").equalsIgnoreCase(pushType)) {
            // A Lorvivel event push returns true whether or not a callback is given. The event is
            // parsed only when there is a callback.
            if (lorvivelEventHelper != null) {
                LorvivelEvent event = getInstance().getEvent(messageData);
                lorvivelEventHelper.lorvivelEventDetected(event);
            }
            return true;
        } else if (("lorvivel_tk").equalsIgnoreCase(pushType)) {
            //handle authentication when Push is SDK token
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.AUTHENTICATION,
                    Logger.Type.LORVIVEL, "LorvivelPushCommandFactory", "isLorvivelPush()",
                    "Authentication Push");
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance(appContext);
            String pushData = messageData.get("pushData");
            // A token push is applied only while an access token has been requested. Otherwise it
            // is logged and ignored, yet still reported as a Lorvivel push.
            if (!authenticationManager.authState.equals(AuthenticationState.AccessTokenRequested)) {
                Logger.log(appContext.getApplicationContext(), Logger.Level.INFO,
                        Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT, "AuthenticateManager", "parseAuthPush",
                        "Not AccessTokenRequested state, wouldn't continue the auth");
            } else {
                Context authContext = appContext.getApplicationContext();
                // pushData must be longer than 6 characters before it is parsed. Shorter input is
                // logged as invalid.
                if (!TextUtils.isEmpty(pushData) && pushData.length() > 6) {
                    try {
                        authenticationManager.context = authContext;
                        String content = new JSONObject(pushData).optString("content");
                        // the content is padded by three characters on each side and base64-encoded in reverse
                        String trimmedContent = content.substring(3, content.length() - 3);
                        byte[] decoded = Base64.decode(new StringBuilder(trimmedContent).reverse().toString(), Base64.DEFAULT);
                        String decodedContent = new String(decoded, "UTF-8");
                        // All three token objects are looked up before anything is saved. If one
                        // is absent, a JSONException stops the flow with nothing stored.
                        JSONObject token = new JSONObject(decodedContent).getJSONObject("token");
                        JSONObject accessToken = token.getJSONObject("accessToken");
                        JSONObject refreshToken = token.getJSONObject("refreshToken");
                        JSONObject sdkToken = token.getJSONObject("sdkToken");
                        String accessTokenValue = accessToken.getString("token");
                        long accessTokenExpiration = accessToken.getLong("expirationTime");
                        String refreshTokenValue = refreshToken.getString("token");
                        long refreshTokenExpiration = refreshToken.getLong("expirationTime");
                        AccessTokenData accessTokenData = new AccessTokenData(accessTokenValue, accessTokenExpiration,
                                refreshTokenValue, refreshTokenExpiration);
                        // The order is: save the access token, store the SDK token, complete
                        // authentication, then notify the controller with the manager's callback.
                        LorvivelUtils.createSensorSource(appContext).saveAccessToken(appContext, accessTokenData);
                        String sdkTokenValue = sdkToken.getString("token");
                        PreferenceStore.getInstance(authContext).setAccessToken(sdkTokenValue);
                        authenticationManager.onAuthenticationCompleted(authContext);
                        SdkController.getInstance().onAuthenticated(authContext, authenticationManager.listener);
                    } catch (JSONException e) {
                        Logger.logException(authContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                                "AuthenticateManager", "parseAuthPush()", e);
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(authContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                                "AuthenticateManager", "parseAuthPush()", e);
                        e.printStackTrace();
                    }
                } else {
                    Logger.log(authContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION,
                            Logger.Type.DEFAULT, "AuthenticateManager", "parseAuthPush()",
                            StringUtils.concat("Invalid content: ", pushData));
                }
            }
            return true;
        } else if ("lorvivel_data_collection".equalsIgnoreCase(pushType)) {

            // Data collection runs at most once per SILENT_PUSH_THRESHOLD. A throttled push still
            // returns true.
            if (allowSilentPush(context)) {
                SyncHelper.requestLocationSync(context);
                SyncManager.getInstance().syncTypes(appContext, true, SyncSource.SilentPush,
                        new SyncType[]{SyncType.CHANNELS, SyncType.DEBUG_LOGS, SyncType.ENGAGEMENTS, SyncType.LORVIVEL_USER_ATTRS});
                SyncManager.getInstance().syncTypes(appContext, false, SyncSource.SilentPush,
                        new SyncType[]{SyncType.GENERAL_COMMANDS});
                SdkController.getInstance().initDataCollectors(appContext);
                Logger.getInstance(appContext).log(Logger.Level.INFO, Logger.Category.RECEIVER, Logger.Type.LORVIVEL, "LorvivelPushCommandFactory", "isLorvivelPush",
                        "Silent Push Received");
                LorvivelUtils.collectWithSync(appContext, SyncSource.SilentPush);
            }
            return true;
        } else {
            LorvivelUtils.tagEngagementPush(appContext);
            return false;
        }
    }

    private boolean allowSilentPush(Context context) {
        // With data collection disabled this returns false and leaves the stored time untouched.
        boolean accountDataStatus = DataCollectionUtils.isDataCollectionEnabled(context);
        if (!accountDataStatus) {
            return false;
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        long currentTime = System.currentTimeMillis();
        // Defaults to 0, so the first push is accepted.
        long previouslyCollectionTime = preferenceStore.preferences.getLong("KEY_LAST_COLLECTION_REQUEST", 0);
        // For example, with the last accepted push at t, a push at t+1h gives 3600000, which is
        // not above 7200000, so false. A push at t+2h+1ms gives true.
        if (currentTime - previouslyCollectionTime > SILENT_PUSH_THRESHOLD) {
            // The time is stored only when a push is accepted, so the window counts from the last
            // accepted push, not from rejected ones.
            preferenceStore.preferences.edit().putLong("KEY_LAST_COLLECTION_REQUEST", currentTime).apply();
            return true;
        } else {
            return false;
        }
    }
}
