/*
 * Handles the response of an environment routing request. The success listener reads the API and
 * input URLs from the JSON "data" object, saves them with the environment type to preferences,
 * drops EnvironmentConfig's cache and reports the settings. routeCallback logs failures and passes
 * a result to routeListener only while it is set, then clears it, so each request needs the
 * listener set again. getSavedEnvironment rebuilds the settings from those preferences, with
 * built-in defaults when nothing is saved.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.environment.LorvivelEnvironmentType;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentRouter
{
    public Context           context;
    /**
     * Not set in this class; routeCallback nulls it after delivering one result.
     */
    public EnvironmentRouteListener routeListener;

    public EnvironmentRouter(Context context)
    {
        this.context = context;
    }

    public Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error) {
            String message = error.getMessage();
            // -1 stands for no HTTP response, as when Volley reports a timeout or lost connection
            // without a networkResponse.
            int statusCode = -1;
            if(error.networkResponse != null) {
                statusCode = error.networkResponse.statusCode;
            }
            // Goes straight to routeListener rather than through routeCallback, so this path
            // neither logs nor clears the listener.
            routeListener.onRouteFailed(statusCode, message);
        }
    };

    public Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject dataObject)
        {
            // A null or empty body is reported as a failure and leaves the saved environment
            // untouched.
            if(dataObject == null || dataObject.length() == 0) {
                routeCallback.onRouteFailed(31, "Environment routing request failed, no data received");
                return;
            }

            try {
                // getJSONObject throws when "data" is missing, which lands in the catch below; the
                // optString calls instead yield "" for a missing key.
                JSONObject data = dataObject.getJSONObject("data");
                String apiUrl = data.optString("api");
                String inputApiUrl = data.optString("input");
                // Ensures a trailing slash so paths can be appended: a value ending in "v2"
                // becomes "v2/", and a missing value becomes just "/".
                if(!apiUrl.endsWith("/")) {
                    apiUrl = apiUrl + "/";
                }
                if(!inputApiUrl.endsWith("/")) {
                    inputApiUrl = inputApiUrl + "/";
                }

                // The type comes from the local useStaging flag, not from the response.
                LorvivelEnvironmentType environmentType = LorvivelEnvironmentType.PRODUCTION;
                if(EnvironmentConfig.useStaging) {
                    environmentType = LorvivelEnvironmentType.STAGING;
                }
                EnvironmentSettings environmentSettings = new EnvironmentSettings(apiUrl, inputApiUrl, environmentType, false);
                SharedPreferences.Editor editor = PreferenceStore.getInstance(context).preferences.edit();
                editor.putString("ENV_API_URL", environmentSettings.getName());
                editor.putString("ENV_INPUT_API_URL", environmentSettings.getBaseUrl());
                // The type is stored by ordinal, and getSavedEnvironment reads it back with
                // values()[ordinal]. Reordering LorvivelEnvironmentType would change the meaning of
                // saved values.
                editor.putInt("ENV_ENVIRONMENT", environmentSettings.getEnvironmentType().ordinal());
                editor.putBoolean("ENV_IS_DEFAULT", false);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a getter called after the cache is cleared already sees the new values.
                editor.apply();
                // Without this, EnvironmentConfig would keep returning the previously cached URLs.
                EnvironmentConfig.clearCachedEnvironment();

                //success
                routeCallback.onRouteReceived(environmentSettings);
            } catch (JSONException e) {
                routeCallback.onRouteFailed(31, "Environment routing request failed, no data received");
                Logger.log(context, Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, "EnvironmentRoute", "requestEnvironmentRouting()", e.getMessage());
            }
        }
    };

    public EnvironmentRouteListener routeCallback = new EnvironmentRouteListener() {

        @Override
        public void onRouteFailed(int errorCode, String message) {
            Logger.log(context,
                    Logger.Level.ERROR,
                    Logger.Category.AUTHENTICATION,
                    Logger.Type.CALLBACK,
                    "EnvironmentRoute",
                    "onRouteFailed",
                    message + " error code: " + errorCode);

            // The null check and reset make delivery one-shot: a later result is logged but not
            // forwarded until a new listener is set.
            if(routeListener != null) {
                routeListener.onRouteFailed(errorCode, message);
                routeListener = null;
            }
        }

        @Override
        public void onRouteReceived(EnvironmentSettings environmentSettings) {
            if(routeListener != null) {
                routeListener.onRouteReceived(environmentSettings);
                routeListener = null;
            }
        }

    };

    /**
     * When nothing is saved, this returns the two built-in URLs, PRODUCTION and isDefault true; a
     * saved route stores isDefault false.
     */
    public static EnvironmentSettings getSavedEnvironment(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String name = preferenceStore.preferences.getString("ENV_API_URL", "https://wapi.service.example/");
        String baseUrl = preferenceStore.preferences.getString("ENV_INPUT_API_URL", "https://inputapi.service.example/");
        boolean isDefault = preferenceStore.preferences.getBoolean("ENV_IS_DEFAULT", true);
        int environmentType = preferenceStore.preferences.getInt("ENV_ENVIRONMENT", LorvivelEnvironmentType.PRODUCTION.ordinal());
        EnvironmentSettings environmentSettings = new EnvironmentSettings(
                name,
                baseUrl,
                LorvivelEnvironmentType.values()[environmentType],
                isDefault);
        return environmentSettings;
    }
}
