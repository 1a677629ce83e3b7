/*
 * Chooses between the staging and production Lorvivel package names from a static environment
 * flag, and answers whether the user counts as logged in from the stored access token alone. It
 * also maps error codes to fixed message strings, returning "Unknown" for any code without its own
 * text. All methods are static and keep no state of their own.
 */
package com.lorvivel.standalonesdk.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvivel.sdk.service.LorvivelApiClient;
import com.lorvivel.internal.EnvironmentConfig;
import com.lorvivel.internal.PreferenceStore;

/**
 * Static helpers that pick the Lorvivel package name and turn numeric SDK error codes into readable
 * messages.
 */
public class SDKUtils
{
    public static final String LORVIVEL_PACKAGE_STAGING = "com.lorvivel.weave.staging";

    @NonNull
    public static String getLorvivelPackage() {
        // The flag is read at each call, so changing EnvironmentConfig.useStaging affects every
        // later call.
        if (EnvironmentConfig.useStaging)
            return LORVIVEL_PACKAGE_STAGING;
        else
            return "com.lorvivel.weave";
    }

    /**
     * True exactly when a non-empty access token is stored, the same result as
     * isLorvivelInstalledAndLoggedIn. The client argument is not read.
     */
    @Deprecated
    public static boolean isConnected(Context context, LorvivelApiClient client)
    {
       // With a token present, the first operand alone is true. With an empty token, the first
       // operand is false, and so is the second, since its isEmpty check is the same test.
       return (isLorvivelInstalledAndLoggedIn(context, client)) ||
               ((!TextUtils.isEmpty(PreferenceStore.getInstance(context).getAccessToken())) &&
                       (!isLorvivelInstalledAndLoggedIn(context, client)));
    }

    @Deprecated
    public static boolean isLorvivelInstalledAndLoggedIn(Context context, LorvivelApiClient client)
    {
        // Only the stored token is checked, whatever the method name says; the client argument is
        // not read.
        return  !TextUtils.isEmpty(PreferenceStore.getInstance(context).getAccessToken());

    }

    public static String errorCodeToString(int errorCode)
    {
        // Codes 16, 29 and 31 share one message. Codes 0, 20 to 23, 25 and 30 return "Unknown", as
        // does every unlisted code, such as 39 or -5. Codes -1 to -4 describe problems while
        // tagging an engagement.
        switch (errorCode) {
            case 1:
                return "Unexpected error occurred";
            case 2:
                return "There was a server error";
            case 3:
                return "No network";
            case 4:
                return "Failed to start lorvivel services";
            case 5:
                return "User canceled authentication with Lorvivel (pressed back button)";
            case 6:
                return "Can't authenticate with Lorvivel since the current package name doesn't match the package name you've specified to your application, on the lorvivel dev site";
            case 7:
                return "Invalid access token";
            case 8:
                return "Error receiving application's permissions, there's no permissions defined to the appUid you're specifying.";
            case 9:
                return "Missing identifier - failed to query subscription identifier by event name";
            case 10:
                return "Android platform is missing to the call";
            case 11:
                return "Unknown event name, please check that the eventName you've specified is a valid Lorvivel event name";
            case 17:
                return "User cancelled authentication process";
            case 18:
                return "WebHookId is missing, it is mandatory when using subscription method of type WEBHOOK";
            case 19:
                return "Authentication is already in progress";
            case 24:
                return "User is not logged in";
            case 26:
                return "Missing required hardware BLUETOOTH or/and LOCATION";
            case 27:
                return "The supplied external ID is not valid, it cannot be empty or contain more than 128 chars";
            case 28:
                return "An Internal SDK error has accord, please contact Lorvivel support team";
            case 32:
                return "This device SDK level is not supported, our minSdkLevel is 19";
            case 33:
                return "Access Token Expired - please authenticate again";
            case 34:
                return "The supplied PlaceID is wrong";
            case 35:
                return "Internal Error, Events table is not initialized yet";
            case 36:
                return "The appUID you passed on LorvivelApiCLient.init is empty";
            case 37:
                return "Lorvivel sdk - don't need to authenticate, user is already logged in";
            case 38:
                return "Lorvivel sdk - time stamp can't be smaller than 0";
            case 40:
                return "You are already subscribed to this moment";
            case 41:
                return "This api has been blocked by Lorvivel - please contact support at https://support.theneura.com";
            case 31:
            case 29:
            case 16:
                return "Anonymous authentication failed";
            case 12:
                // The text is returned with its %s placeholder still unfilled; String.format with
                // a class name fills it.
                return "There was an error parsing class %s to json";
            case 13:
                return "Specified identifier already exists";
            case 14:
                return "Phone provided is invalid. Should be in the format COUNTRYCODEPHONENUMBER";
            case 15:
                return "Push token is empty or not set";
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 30:
            case 0:
            default:
                return "Unknown";
            // Cases placed after default still match normally, because a switch jumps straight to
            // the matching label, so -1 returns its own message.
            case -1:
                return "Missing a mandatory parameter while tagging engagement.";
            case -2:
                return "User must be logged in while tagging the engagement.";
            case -3:
                return "Invalid parameter \"featureName\" passed inside the tag engagement method.";
            case -4:
                return "Invalid parameter \"value\" passed inside the tag engagement method.";

        }
    }


}
