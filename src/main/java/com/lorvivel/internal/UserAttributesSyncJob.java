/*
 * Syncs stored user attributes to the server as one JSON object keyed by attribute name. execute
 * checks remote configuration and the sync blacklist, loads pending attributes, builds the body
 * and hands it to a UserAttributesExecutor. Every early exit reports to the sync callback
 * directly; otherwise the result arrives through the request's success or failure callback.
 * Uploaded rows are deleted only after success, by the id range of the first and last loaded
 * attribute, and the sync interval depends on whether the run came from the night sync job.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.os.Bundle;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.attributes.InvalidUserAttributeException;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.insights.SyncAttrCallBack;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.lang.reflect.Array;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAttributesSyncJob extends SyncTask {

    public UserAttributesSyncJob(Context context, boolean isForce, SyncSource syncSource, SyncCallback callback) {
        super(context, isForce, syncSource, callback);
    }

    @Override
    public long getSyncInterval() {
        // Night-job runs use the night interval; every other source uses the day interval.
        if (source == SyncSource.NightSyncJob) {
            return getNightSyncInterval();
        } else {
            return getDaySyncInterval();
        }
    }

    @Override
    public SyncType getSyncType() {
        return SyncType.LORVIVEL_USER_ATTRS;
    }

    @Override
    public String getTaskName() {
        return "v1/users/current/attributes";
    }

    @Override
    public void execute() {

        // Two gates: remote configuration must allow the task, and "user_attr" must not be
        // blacklisted. When either fails, the run logs and reports the type as done.
        if (isConfigAllowed()) {
            String remoteBlacklistStr = PreferenceStore.getInstance(context).getRemoteConfiguration();
            RemoteConfig remoteBlacklist = new RemoteConfig(remoteBlacklistStr, context);
            if (remoteBlacklist.isNotInSyncBlackList("user_attr")) {
                final List<UserAttribute> userAttributes;
                try {
                    // An invalid attribute aborts the whole run with a failure result and code -1,
                    // so nothing is sent or deleted.
                    userAttributes = LorvivelUtils.loadUserAttributes(context, 100);
                } catch (InvalidUserAttributeException e) {
                    e.printStackTrace();
                    Logger.log(context, Logger.Level.DEBUG, Logger.Category.EXTERNALS, Logger.Type.CALLBACK, "LorvivelUserAttrSync", "sync", "Invalid param in user attribute: " + e.getMessage());
                    callback.onSyncResultDetailed(SyncType.LORVIVEL_USER_ATTRS, false, e.getMessage(), -1, isForce);
                    return;
                }

                // Having nothing to send counts as a successful sync.
                if (userAttributes.isEmpty()) {
                    Logger.log(context, Logger.Level.DEBUG, Logger.Category.EXTERNALS, Logger.Type.CALLBACK, "LorvivelUserAttrSync", "sync", "SUCCESS : No Data to sync");
                    callback.onSyncResult(SyncType.LORVIVEL_USER_ATTRS, isForce);
                    return;
                }


                final JSONObject bodyJson = new JSONObject();
                for (UserAttribute userAttribute : userAttributes) {
                    try {
                        // Read-only values are read as arrays through reflection, which also
                        // handles primitive arrays; for example int[]{3, 5} becomes [3,5].
                        if (userAttribute.isReadOnly()) {
                            JSONArray jsonArray = new JSONArray();
                            int length = Array.getLength(userAttribute.value);
                            for (int i = 0; i < length; i++) {
                                Object arrayObject = Array.get(userAttribute.value, i);
                                jsonArray.put(arrayObject);
                            }
                            bodyJson.put(userAttribute.name, jsonArray);
                        } else {
                            // Attributes with the same name keep the last value, since put
                            // replaces the key.
                            bodyJson.put(userAttribute.name, userAttribute.value);
                        }
                    } catch (JSONException e) {
                        // A value JSON rejects is skipped and does not fail the run.
                        e.printStackTrace();
                    }
                }
                UserAttributesExecutor requester = new UserAttributesExecutor(context, PreferenceStore.getInstance(context).getAppUid());
                SyncAttrCallBack syncCallback = new SyncAttrCallBack() {
                    @Override
                    public void onSuccess() {
                        Logger.log(context, Logger.Level.DEBUG, Logger.Category.EXTERNALS, Logger.Type.CALLBACK, "LorvivelUserAttrSync", "sync", "SUCCESS");
                        // BETWEEN is inclusive, so rows from the first to the last loaded position
                        // are removed; this needs the loaded list to be ordered by position.
                        DataCollectionUtils.deleteRecords(context, "lorvivel_user_attributes", "id BETWEEN ? AND  ? ", new String[]{String.valueOf(userAttributes.get(0).getPosition()), String.valueOf(userAttributes.get(userAttributes.size() - 1).getPosition())});
                        callback.onSyncResult(SyncType.LORVIVEL_USER_ATTRS, isForce);
                    }

                    @Override
                    public void onFailure(Bundle bundleError, int resultCode) {
                        // The result code is turned into text for the detailed failure report.
                        String errorStr = SDKUtils.errorCodeToString(resultCode);
                        callback.onSyncResultDetailed(SyncType.LORVIVEL_USER_ATTRS, false, errorStr, resultCode, isForce);
                    }
                };
                Context requestContext = requester.context;
                // The request uses the executor's context and user id, the configured API base
                // URL, and a SyncAttrResultCallback wrapping syncCallback, and it is stored on the
                // executor before retry() is called.
                requester.tokenRequest = new UserAttributesRequest(new NetworkRequestParams(requestContext, requester.userId, EnvironmentConfig.getApiUrl(requestContext), 1, new SyncAttrResultCallback(requester, syncCallback)), bodyJson);
                requester.retry();
            } else {
                Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, "LorvivelUserAttrSync", "sync()", "Doesn't sync user attributes according to black list");
                callback.onSyncResult(SyncType.LORVIVEL_USER_ATTRS, isForce);
            }
        } else {
            logger.log(Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.DEFAULT, "LorvivelUserAttrSync", "sync", getTaskName() + " is restricted on remote configuration");
            callback.onSyncResult(SyncType.LORVIVEL_USER_ATTRS, isForce);
        }

    }
}
