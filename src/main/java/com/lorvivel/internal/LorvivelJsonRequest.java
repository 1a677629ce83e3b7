/*
 * Wraps a Volley JSON request with a fixed retry policy, an optional gzip body and a large set of
 * device and app headers. Its response parser turns the body, or failing that the response
 * headers, into a JSONObject. Each constructor stores the PreferenceStore, generates a request id
 * and applies the retry policy. Callers may then set the chunk number, gzip and a data format
 * header before Volley calls getBody and getHeaders. parseNetworkResponse adds the HTTP status
 * code to whatever object it builds, so listeners can read it from the result.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelJsonRequest extends JsonObjectRequest {

    public PreferenceStore preferences;
    /**
     * Kept across calls and never cleared. getHeaders rewrites its keys on each call, and a header
     * added by getForcedLong stays for every later call.
     */
    public Map<String, String> headers = new HashMap<>(30);
    /**
     * Caller-supplied count of earlier attempts, sent as X-Retry. It is separate from Volley's own
     * retry counter.
     */
    public int retryCount = 0;
    /**
     * When true, getBody gzips the payload and getHeaders adds Content-Encoding: gzip, so the two
     * switch together.
     */
    public boolean gzipEnabled = false;

    //region headerDataMembers
    public String accessToken;
    public String requestId;
    /**
     * Sent as X-Lorvivel-Chunk-Number. It stays 1 unless setChunkNumber is called.
     */
    public int chunkNumber = 1;
    /**
     * No method here assigns it. While it is null or empty, the X-Lorvivel-SyncSource header is
     * omitted.
     */
    public String syncSource;
    //endregion

    public LorvivelJsonRequest(PreferenceStore pref, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.preferences = pref;
        // A 32-hex-character id fixed for this object, so each retry of the object sends the same
        // X-Lorvivel-Request-Id.
        requestId = UUID.randomUUID().toString().replace("-", "");
        // With Volley's DefaultRetryPolicy this gives a 60000 ms first timeout and one retry. A
        // multiplier of 1.0 grows the timeout by its own size, so the retry waits up to 120000 ms.
        shouldUseCustomPedometer();
    }

    /**
     * Constructs a LorvivelJsonRequest object
     *
     * @param pref a preference store object
     * @param method request method
     * @param url request url
     * @param jsonRequest JSONObject request payload
     * @param retryCount number defining amount of already executed retries for this particular request
     * @param listener onCompletion listener
     * @param errorListener onFailure listener
     */
    public LorvivelJsonRequest(PreferenceStore pref, int method, String url, JSONObject jsonRequest, int retryCount, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws OutOfMemoryError {
        super(method, url, jsonRequest, listener, errorListener);
        this.preferences = pref;
        this.retryCount = retryCount;
        requestId = UUID.randomUUID().toString().replace("-", "");
        shouldUseCustomPedometer();
    }

    /**
     * A token given here overrides the stored one for the Authorization header.
     */
    public LorvivelJsonRequest(PreferenceStore pref, int method, String url, JSONObject jsonRequest, String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        preferences = pref;
        this.accessToken = accessToken;
        requestId = UUID.randomUUID().toString().replace("-", "");
        shouldUseCustomPedometer();
    }

    public final void shouldUseCustomPedometer() {
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
    }

    //region overrides

    @Override
    public byte[] getBody() {
        if (!gzipEnabled) return super.getBody();

        // A null base body, as for a request built without JSON, stays null rather than becoming
        // an empty gzip stream.
        byte[] baseBody = super.getBody();

        if (baseBody == null)
            return null;

        try {
            if (gzipEnabled) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(baseBody.length);

                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bos);
                gzipOutputStream.write(baseBody);
                // close finishes the gzip stream and writes its trailer, so it must run before
                // toByteArray or the output would be incomplete.
                gzipOutputStream.close();

                byte[] zipped = bos.toByteArray();
                bos.close();

                return zipped;
            }

            return baseBody;
        } catch (Exception uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", baseBody, "utf-8");
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        headers.put("Connection", "close");
        headers.put("X-App-Version", LorvivelUtils.getAppVersion(preferences.appContext));
        headers.put("X-Lorvivel-Sdk-Version", "5.6.10");
        GplayInfo.getInstance();
        // Google Play services availability
        boolean gplayEnabled;
        try {
            // A result of 0 is ConnectionResult.SUCCESS. Any exception during the check reports
            // the services as absent ("0").
            gplayEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(preferences.appContext) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            gplayEnabled = false;
        }
        headers.put("X-Lorvivel-Google-Play-Installed", gplayEnabled ? "1" : "0");
        headers.put("Timezone", TimeZone.getDefault().getID());
        headers.put("X-Lorvivel-Timestamp", String.valueOf(System.currentTimeMillis()));

        //set device Id
        String androidId = Settings.Secure.getString(preferences.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            // Example: an ANDROID_ID of "abc" gives "Android_abc". With no id, the header is left
            // out.
            String deviceId = "Android_" + androidId;
            headers.put("X-Lorvivel-Device-Id", deviceId);
        }

        // which access token should be used in header
        String accessTokenForHeader = this.accessToken;
        // The token passed to the constructor wins. Otherwise the stored token is used, and with
        // neither, no Authorization header is set.
        if (accessTokenForHeader == null)
            accessTokenForHeader = preferences.getAccessToken();

        // check if we have access token at all
        if (accessTokenForHeader != null)
            headers.put("Authorization", "Bearer " + accessTokenForHeader);

        if (requestId != null)
            headers.put("X-Lorvivel-Request-Id", requestId);

        if (gzipEnabled)
            headers.put("Content-Encoding", "gzip");

        String androidApiLevel = String.valueOf(android.os.Build.VERSION.SDK_INT);
        headers.put("X-Android-Api-Level", androidApiLevel);
        headers.put("X-Os-Version", androidApiLevel);

        if (!TextUtils.isEmpty(android.os.Build.MANUFACTURER)) headers.put("X-Device-Manufacturer", android.os.Build.MANUFACTURER);
        if (!TextUtils.isEmpty(android.os.Build.MODEL)) headers.put("X-Device-Model", android.os.Build.MODEL);
        if (!TextUtils.isEmpty(android.os.Build.BRAND)) headers.put("X-Device-Brand", android.os.Build.BRAND);

        boolean isConnectedToWifi = LorvivelUtils.isConnectedToRouter(preferences.appContext);
        headers.put("X-Wifi-Connected", String.valueOf(LorvivelUtils.isConnectedToRouter(preferences.appContext)));
        // Mobile data is reported as connected only when a network is available and mobile data is
        // enabled.
        boolean mobileDataConnected = LorvivelUtils.isNetworkAvailable(preferences.appContext) && LorvivelUtils.isMobileDataEnabled(preferences.appContext);
        if (isConnectedToWifi) {
            WifiManager wifiManager = (WifiManager) preferences.appContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Signal strength is sent only on Wi-Fi, as the RSSI in dBm. It is -127 when the
            // manager or its connection info is missing.
            headers.put("X-Wifi-Signal-Strength", String.valueOf(wifiManager != null && wifiManager.getConnectionInfo() != null
                    ? wifiManager.getConnectionInfo().getRssi() : -127));
        }
        headers.put("X-Mobile-Data-Connected", String.valueOf(mobileDataConnected));

        headers.put("X-Retry", String.valueOf(retryCount));
        headers.put("X-Lorvivel-Operating-System", "android");

        RetryPolicy retryPolicy = this.getRetryPolicy();
        if (retryPolicy != null) {
            // The policy's counter is 0 on the first attempt and 1 after the single retry allowed
            // by shouldUseCustomPedometer.
            String volleyRetry = String.valueOf(retryPolicy.getCurrentRetryCount());
            if (!TextUtils.isEmpty(volleyRetry))
                headers.put("X-Volley-Retry", volleyRetry);
        }

        if(!TextUtils.isEmpty(syncSource))
            headers.put("X-Lorvivel-SyncSource", syncSource);

        headers.put("X-Lorvivel-Chunk-Number", String.valueOf(chunkNumber));

        Context permissionContext = preferences.appContext;
        // 0 is PackageManager.PERMISSION_GRANTED. Coarse is only checked when fine is not granted,
        // so at most one of the two flags is true.
        boolean fineGranted = ActivityCompat.checkSelfPermission(permissionContext,
                "android.permission.ACCESS_FINE_LOCATION") == 0;
        boolean coarseGranted = !fineGranted && ActivityCompat.checkSelfPermission(permissionContext,
                "android.permission.ACCESS_COARSE_LOCATION") == 0;

        String permissionStatus;
        // On Android Q or later, foreground location without background location reports "in_use",
        // whether fine or coarse. Otherwise fine gives "enabled", coarse alone gives "coarse", and
        // neither gives "disabled". Example: on Q, fine granted and background denied gives
        // "in_use"; the same grants before Q give "enabled".
        if (DataCollectionUtils.isAndroidQOrLater() && (fineGranted || coarseGranted)
                && ActivityCompat.checkSelfPermission(permissionContext,
                "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
            permissionStatus = "in_use";
        } else if (fineGranted) {
            permissionStatus = "enabled";
        } else if (coarseGranted) {
            permissionStatus = "coarse";
        } else {
            permissionStatus = "disabled";
        }
        headers.put("X-Lorvivel-Location-Permission", permissionStatus);

        return headers;
    }

    @SuppressWarnings("unused")
    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = null;
            try {
                // A body that is not a JSON object, such as an empty one, falls back to an object
                // built from the response headers.
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            // Example: a 201 response with body {"id":5} yields {"id":5,"status_code":201}.
            jsonObject.put("status_code", response.statusCode);

            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset named in the response headers becomes a ParseError for the error
            // listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // A JSONException from the header fallback or from adding status_code also becomes a
            // ParseError.
            return Response.error(new ParseError(je));
        }
    }

    //endregion

    public void setPermissionHandled(boolean permissionHandled) {
        // Sets gzipEnabled, which controls both body compression and the Content-Encoding header.
        gzipEnabled = permissionHandled;
    }

    public void getForcedLong(String dataFormatVersion) {
        // Stored in the shared headers map, so the value is sent by every later getHeaders call on
        // this object.
        headers.put("x-lorvivel-data-format-version", dataFormatVersion);
    }

    public void setChunkNumber(int chunkNumber) {
        this.chunkNumber = chunkNumber;
    }

}
