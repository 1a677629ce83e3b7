/*
 * Sends a phone-based login and acts on the server's answer. The command is built either from an
 * Intent's phone extras or from saved JSON with phone and identifyingToken fields, and fillJson
 * writes those fields back. onCancel runs the authentication request synchronously and judges
 * success from status_code or status. Then, by login state, it either stores the user's details
 * and token and broadcasts completion, or broadcasts that a phone identifying or confirmation
 * token is needed. It never retries and always reports itself complete.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.object.LoginState;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommand extends SyncCommand {

    /**
     * Stays null when the Intent has neither extra or the JSON is null, yet both fillJson and
     * onCancel read it.
     */
    public PhoneAuthRequest identity;

    public LoginCommand(Context context, Intent intent) {
        super(context, intent);

        // An identifying token takes precedence, and the phone number extra is passed with it even
        // if that extra is null; with only a phone number, the single-argument form is built.
        if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"))) {
            this.identity = new PhoneAuthRequest(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"), intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
        }
        else if(!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"))){
            this.identity = new PhoneAuthRequest(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
        }
    }


    public LoginCommand(Context context, JSONObject json) {
        super(context, json);
        if (json == null) {
            this.identity = null;
        }
        else {
            // The key's presence, not its value, selects the two-argument form.
            if (json.has("identifyingToken")) {
                this.identity = new PhoneAuthRequest(json.optString("identifyingToken"), json.optString("phone"));
            }
            else {
                this.identity = new PhoneAuthRequest(json.optString("phone"));
            }
        }
    }

    @Override
    public void fillJson(JSONObject target) throws JSONException {
        target.put("phone", identity.phone);
        // A null identifyingToken leaves the key out, because JSONObject.put with null removes it,
        // so the command reloads through the phone-only branch.
        target.put("identifyingToken", identity.identifyingToken);
    }

    @Override
    public void execute() {
        // Do nothing
    }

    @Override
    public void onCancel() {
        // No callback is given, because the response is read synchronously below.
        ServerRequestTask request = new AuthenticationRequest(new NetworkRequestParams(appContext, EnvironmentConfig.getApiUrl(appContext), 1, null), identity);
        JSONObject response;
        // When the endpoint is blocked, no request is sent and the response stays null, which
        // counts as failure.
        if (request.isAllowed()) {
            response = NetworkRequestWrapper.executeBlocking(request.request.context.getApplicationContext(), request.buildRequest(null));
        }
        else {
            String blockedMessage = request.getEndpoint() + " error code:41 " + SDKUtils.errorCodeToString(41);
            response = null;
        }
        boolean success = false;

        if (response != null) {
            // status_code takes precedence: 200 or 201 mean success. Without it, a status of
            // "success" in any letter case does. A missing or unreadable field leaves success
            // false.
            if (response.has("status_code")) {
                try {
                    int code = response.getInt("status_code");
                    success = (code == 200 || code == 201);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (response.has("status")) {
                try {
                    success = response.getString("status").equalsIgnoreCase("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (success) {
            // Reached only with a non-null response, since success starts false and is set only
            // inside the non-null branch.
            LoginResponseData data = LoginResponseData.fromJson(response);

            Logger.log(appContext, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "SUCCESS");
            // A login state other than these three is logged as success but stores and broadcasts
            // nothing.
            if (data.loginState == LoginState.Normal) {
                String createdAt = data.createdAt;
                SimpleDateFormat dateFormat = null;
                // A trailing "Z" is stripped and the rest is parsed in the device's default zone.
                // Otherwise the pattern expects an RFC 822 offset such as +0200, so an offset such
                // as +02:00 loses its colon first.
                if (createdAt.endsWith("Z")) {
                    createdAt = createdAt.substring(0, createdAt.length() - 1);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                }
                else {
                    // For example, a trailing +05:30 becomes +0530; the regex is anchored at the
                    // end, so only a final offset is rewritten.
                    createdAt = createdAt.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                }
                Date date = null;
                try {
                    date = dateFormat.parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An unparseable date is printed and skipped, and the email, name, token and id
                // are still stored.
                if (date != null) {
                    this.database.setUserCreatedDate(date.getTime());
                    date.getTime();
                }
                this.database.preferences.edit().putString("prefs_my_user_email", data.email).apply();
                this.database.preferences.edit().putString("prefs_my_user_name", data.name).apply();
                // The token and Lorvivel id are stored before the broadcast, so receivers of the
                // completion action can read them.
                this.database.setAccessToken(data.accessToken);
                this.database.setLorvivelId(data.lorvivelId);
                Intent intent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE");
                intent.putExtra("com.lorvivel.android.EXTRA_TYPE", "native");
                this.appContext.sendBroadcast(intent);
            }
            else if (data.loginState == LoginState.IdentifyPhone) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
                // Restricting the intent to this package means only the app's own receivers get
                // the identifying token; the same holds for the confirmation token below.
                intent.setPackage(this.appContext.getPackageName());
                intent.putExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN", data.identifyingToken);
                this.appContext.sendBroadcast(intent);
            }
            else if (data.loginState == LoginState.PhoneConfirmation) {
                Intent intent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
                intent.setPackage(this.appContext.getPackageName());
                intent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", data.phoneConfirmationToken);
                this.appContext.sendBroadcast(intent);
            }
        } else {
            Logger.log(appContext, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "FAILED");
        }
    }

    @Override
    public boolean shouldRetry() {
        // A failed login is not queued again; another attempt needs a new command.
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isComplete() {
        // Reports itself done whatever the outcome of onCancel.
        return true;
    }
}
