/*
 * Command carrying one event. It is built from an Intent's extras or restored from JSON, and
 * fillJson writes the fields under the same keys the JSON constructor reads, so the two
 * round-trip. onCancel posts the event to the events API; success sends the next pending command
 * and an error requeues the request through requeueFailed. execute does nothing, and shouldRetry
 * and isComplete both return false.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryableCommand extends SyncCommand {

    public long eventDetectionTimestamp;
    public long eventTimestamp;
    public String eventName;
    public JSONObject extraJson;
    public boolean simulation;
    public String ratatouilleType;
    public String ratatouilleVersion;

    public RetryableCommand(Context context, Intent intent) {
        super(context, intent);

        eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
        // A missing extra gives -1 for both timestamps, whereas the JSON constructor's optLong
        // gives 0 for a missing key.
        eventDetectionTimestamp = intent.getLongExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP", -1);
        eventTimestamp = intent.getLongExtra("com.neuea.android.EVENT_TIMESTAMP", -1);
        simulation = intent.getBooleanExtra("EXTRA_SIMULATION_EVENT", false);
        ratatouilleType = intent.getStringExtra("EXTRA_RATATOUILLE_TYPE");
        ratatouilleVersion = intent.getStringExtra("EXTRA_RATATOUILLE_VERSION");

        String extraJsonString = intent.getStringExtra("com.lorvivel.android.EXTRA_JSON_OBJECT");
        // Malformed JSON is only printed, and extraJson then stays null.
        if (extraJsonString != null) {
            try {
                extraJson = new JSONObject(extraJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute() {

    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
        json.put("timestamp", eventTimestamp);
        json.put("eventDetectionTimestamp", eventDetectionTimestamp);
        json.put("name", eventName);
        // A null extraJson removes the key instead of storing null, and the JSON constructor's
        // optJSONObject reads it back as null.
        json.put("extraJson", extraJson);
        json.put("eventSimulation", simulation);
        // The two ratatouille fields are nested under one object, and the JSON constructor
        // restores them only when that object is present.
        JSONObject ratatouille = new JSONObject();
        ratatouille.put("type", ratatouilleType);
        ratatouille.put("version", ratatouilleVersion);
        json.put("ratatouille", ratatouille);
    }

    @Override
    public void onCancel() {

        // While data collection is disabled nothing is sent and no listener fires.
        if (!DataCollectionUtils.isDataCollectionEnabled(appContext)) {return;}

        // The base URL and api/events are joined with no separator, so the base needs a trailing
        // slash.
        final String apiUrl = EnvironmentConfig.getApiUrl(appContext) + "api/events";
        JSONObject body = new JSONObject();
        try {
            // The body keys differ from fillJson's: metadata, detectionTimestamp and test carry
            // extraJson, eventDetectionTimestamp and simulation. Any exception while filling still
            // leaves a partly built body that is sent.
            body.put("metadata", extraJson);
            body.put("timestamp", eventTimestamp);
            body.put("detectionTimestamp", eventDetectionTimestamp);
            body.put("name", eventName);
            body.put("test", simulation);
            JSONObject ratatouille = new JSONObject();
            ratatouille.put("type", ratatouilleType);
            ratatouille.put("version", ratatouilleVersion);
            body.put("ratatouille", ratatouille);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest request = new NetworkRequest(null);
        request.url = apiUrl;
        request.httpMethod = Request.Method.POST;
        request.body = body;
        request.syncSource = syncSource;
        request.successListener = new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        final JSONObject jsonResponse = (JSONObject) response;
                        // The response content is not used; success only moves on to the next
                        // pending command.
                        PendingCommandsTableHandler.getInstance().sendNextPendingCommand(appContext);

                    }
                };
        request.errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK, "PostEventCommand", "executeOnline()", "Failed");
                        // Requeued with the same URL and method that were used for the post.
                        requeueFailed(apiUrl, Request.Method.POST);
                    }
                };

        Context applicationContext = appContext.getApplicationContext();
        if (TextUtils.isEmpty(request.url)) {
            throw new IllegalArgumentException("Missing url");
        }
        if (request.httpMethod == -1) {
            throw new IllegalArgumentException("Invalid HTTP method(POST, GET, etc...");
        }
        NetworkRequestWrapper.addWrappedRequest(applicationContext, request);
    }

    public RetryableCommand(Context context, JSONObject json) {
        super(context, json);

        // Missing keys give 0 timestamps, an empty name and a null extraJson, and the ratatouille
        // fields stay null when the nested object is absent.
        eventTimestamp = json.optLong("timestamp");
        eventDetectionTimestamp = json.optLong("eventDetectionTimestamp");
        eventName = json.optString("name");
        extraJson = json.optJSONObject("extraJson");
        simulation = json.optBoolean("eventSimulation", false);
        JSONObject ratatouille = json.optJSONObject("ratatouille");
        if (ratatouille != null) {
            ratatouilleType = ratatouille.optString("type");
            ratatouilleVersion = ratatouille.optString("version");
        }
    }

}
