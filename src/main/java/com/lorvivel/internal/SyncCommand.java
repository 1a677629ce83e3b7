/*
 * A base for sync commands that can be saved and restored. A command is built either from an
 * Intent's extras or from JSON that toJson produced. toJson writes the four shared keys and then
 * lets the subclass add its own through fillJson. requeueFailed raises the retry count, logs, and
 * saves the command as pending. Equality compares only instanceId, which is the construction time
 * in milliseconds.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncCommand {

    public SyncSource syncSource = SyncSource.ServiceCommandSync;
    public Context appContext;
    public PreferenceStore database;
    public int command;
    public long creationTime;

    public int retryCount;

    public boolean forceSync;
    public Logger logger;
    /**
     * Both constructors run this one, so every command gets a fresh instanceId and creationTime,
     * fetches PreferenceStore and Logger instances, and renames the current thread.
     */
    public SyncCommand(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        // Without extras, command stays 0 and forceSync stays false.
        if (intent.getExtras() != null) {
            command = intent.getExtras().getInt("com.lorvivel.android.EXTRA_COMMAND");
            this.forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        }
        intent.getIntExtra("chunk_number", 1);
        instanceId = System.currentTimeMillis();
        database = PreferenceStore.getInstance(appContext);
        VolleyHelper.getInstance(appContext);
        logger = Logger.getInstance(appContext.getApplicationContext());
        creationTime = System.currentTimeMillis();
        retryCount = 0;
        // Renames whichever thread constructs the command, after the subclass.
        Thread.currentThread().setName(this.getClass().getSimpleName());
    }

    public abstract void execute();

    public abstract boolean isComplete();

    public abstract void onCancel();

    public abstract boolean shouldRetry();

    public abstract boolean requiresNetwork();

    public abstract void fillJson(JSONObject json) throws JSONException;

    public SyncCommand(Context context, JSONObject command) {
        // The empty Intent supplies defaults and a new instanceId, and the JSON then overwrites
        // the four saved fields; instanceId comes from the current time, not from the JSON.
        this(context, new Intent());
        try {
            // A missing "command" throws and skips the lines below, so creationTime keeps the
            // current time, retryCount stays 0 and forceSync stays false. The opt calls give 0 or
            // false for absent keys.
            this.command = command.getInt("command");
            this.creationTime = command.optLong("creationTime");
            this.retryCount = command.optInt("retry");
            this.forceSync = command.optBoolean("forceSync");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Thread.currentThread().setName(this.getClass().getSimpleName());
    }

    /**
     * Being final, this writes the keys the JSON constructor reads back for every subclass. A
     * JSONException from fillJson keeps the keys written before it.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("command", command);
            json.put("creationTime", creationTime);
            json.put("retry", retryCount);
            json.put("forceSync", forceSync);
            fillJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void requeueFailed(String url, int method) {
        // Incremented before saving, so the stored JSON carries the new count.
        retryCount++;
        StringBuffer content = new StringBuffer().append("URL = ").append(url)
                .append(" METHOD = ").append(method).append("Request failed");
        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.PENDING_COMMAND,
                "ServiceCommand", "addToPendingCommands()", content.toString());
        PendingCommandsTableHandler.getInstance().savePendingCommand(this);
    }

    public long instanceId;
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof SyncCommand)) {
            return false;
        }

        SyncCommand tag = (SyncCommand) o;
        // Two commands are equal when they were constructed in the same millisecond, whatever
        // their type or fields.
        return tag.instanceId == this.instanceId;
    }
}
