package com.lorvivel.standalonesdk.engagement;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.BuildConfig;
import com.lorvivel.internal.DataCollectionUtils;
import com.lorvivel.internal.EngagementEvent;
import com.lorvivel.internal.EngagementSync;
import com.lorvivel.internal.FeatureEngagement;
import com.lorvivel.internal.LorvivelUtils;
import com.lorvivel.internal.PreferenceStore;
import com.lorvivel.internal.RemoteConfig;

/**
 * A simple class that allows creating feature engagements for Lorvivel.
 */
@SuppressWarnings("unused")
public class LorvivelEngagements {

    /**
     * Returned on success, and also when the blacklist or remote config skips saving, so 0 does
     * not prove an event was stored.
     */
    public static final int SUCCESS = 0;

    /**
     * Notifies the Lorvivel cloud that a User has participated in an engagement attempt
     * (an interaction with your app).
     * this can help Lorvivel to learn to schedule those engagements in a better manner.
     *
     * @param context     A valid context.
     * @param featureName featureName name.
     * @param instanceId  instanceId name.
     * @param value       The value of the engagement
     *                    (used to hold engagement details that identify this specific event).
     * @return 0 on a successful call, negative number on an error.
     * -2 if the collectors are set to false.
     * -3 if featureName value is invalid.
     * -4 if value is invalid.
     */
    public static int tagEngagementAttempt(Context context, @NonNull String featureName, String instanceId, String value) {
        int res = SUCCESS;
        // The collector blacklist is checked first. If "customerEngagement" is blacklisted, no
        // validation runs and the method logs and returns SUCCESS.
        boolean isValidForCollection = new RemoteConfig
                (PreferenceStore.getInstance(context).getRemoteConfiguration(), context)
                .isNotInCollectorsBlackList("customerEngagement");
        if (isValidForCollection) {
            // Checks run in a fixed order and the first failure decides the code. For example,
            // disabled collection with a bad feature name returns -2, not -3.
            if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
                res = -2;
            } else if (!LorvivelUtils.isValidId(featureName)) {
                res = -3;
            } else if (!LorvivelUtils.isValidValue(value)) {
                res = -4;
            } else if (!LorvivelUtils.isDataCollectionEnabled(context)) {
                // Remote config disabled: nothing is saved and res stays SUCCESS.
                LorvivelUtils.logRemoteConfigDisabled(context, "tagEngagementAttempt");
            } else {

                String appVersion = LorvivelUtils.getAppVersion(context);
                EngagementEvent engagementEvent = new EngagementEvent();
                engagementEvent.setFeatureName(featureName);
                engagementEvent.setInstanceId(instanceId);
                engagementEvent.appVersion = appVersion;
                engagementEvent.sdkVersion = BuildConfig.VERSION_NAME;
                // A null or empty value means setValue is never called, so the event keeps its
                // default value.
                if (!TextUtils.isEmpty(value)) {
                    engagementEvent.setValue(value);
                }
                // A new EngagementSync is created for each call and the event is handed to
                // saveEngagement.
                EngagementSync engagementSync = new EngagementSync();
                engagementSync.saveEngagement(context, engagementEvent);
            }

        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT,
                    "LorvivelEngagementHelper", "tagEngagementFeature()",
                    "Doesn't collect costumer engagements according to collector black list");
        }
        return res;
    }

    /**
     * Notifies the Lorvivel cloud that an action has be done on feature instance(engagement).
     *
     * @param context     A valid context.
     * @param featureName featureName name.
     * @param instanceId  instanceId name.
     * @param action      Possible actions can be either "success" || "snooze" || "close" || "reject" || "opt_out"
     * @param value       The value of the engagement action:
     *                    (used to hold engagement details that identify this specific event).
     * @return 0 on a successful call, negative number on an error.
     * -2 if the collectors are set to false.
     * -3 if the featureName is invalid.
     * -4 if the value is invalid.
     */
    public static int tagEngagementFeature(Context context, @NonNull String featureName, String instanceId,
                                           EngagementFeatureAction action, String value) {

        int res = SUCCESS;
        // action must not be null. The constant name is lower-cased, so OPT_OUT is sent as
        // "opt_out", matching the values listed above.
        String actionName = action.name().toLowerCase();
        // Same blacklist gate, check order and return codes as tagEngagementAttempt.
        boolean isValidForCollection = new RemoteConfig
                (PreferenceStore.getInstance(context).getRemoteConfiguration(), context)
                .isNotInCollectorsBlackList("customerEngagement");
        if (isValidForCollection) {
            if (!DataCollectionUtils.isDataCollectionEnabled(context)) {
                res = -2;
            } else if (!LorvivelUtils.isValidId(featureName)) {
                res = -3;
            } else if (!LorvivelUtils.isValidValue(value)) {
                res = -4;
            } else if (!LorvivelUtils.isDataCollectionEnabled(context)) {
                // Remote config disabled: nothing is saved and res stays SUCCESS.
                LorvivelUtils.logRemoteConfigDisabled(context, "tagEngagementFeature");
            } else {

                String appVersion = LorvivelUtils.getAppVersion(context);
                FeatureEngagement featureEngagement = new FeatureEngagement();
                featureEngagement.setFeatureName(featureName);
                featureEngagement.setInstanceId(instanceId);
                featureEngagement.action = actionName;
                featureEngagement.appVersion = appVersion;
                featureEngagement.sdkVersion = BuildConfig.VERSION_NAME;
                if (!TextUtils.isEmpty(value)) {
                    featureEngagement.setValue(value);
                }
                EngagementSync engagementSync = new EngagementSync();
                engagementSync.saveEngagement(context, featureEngagement);

            }

        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT,
                    "LorvivelEngagementHelper", "tagEngagementFeature()",
                    "Doesn't collect costumer engagements according to collector black list");
        }
        return res;
    }
}
