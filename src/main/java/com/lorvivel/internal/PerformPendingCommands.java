/*
 * A sync command whose real work happens in onCancel: it loads all pending commands, empties their
 * table and replays each one with syncSource RetryAfterNetworkConnection. execute and fillJson do
 * nothing. isComplete always returns true and shouldRetry always returns false.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformPendingCommands extends SyncCommand {
	/**
	 * Counts RetryableCommand replays over this object's lifetime and is never reset. After 20
	 * replays, further retryable commands are saved back to the table.
	 */
	public int retryCount2;

	public PerformPendingCommands(Context context, Intent intent) {
		super(context, intent);
	}

	public PerformPendingCommands(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	public void fillJson(JSONObject json) throws JSONException {

	}

	@Override
	public void onCancel() {
		PendingCommandsTableHandler pendingCommandsTableHandler = PendingCommandsTableHandler.getInstance();
		ArrayList<SyncCommand> pendingCommands = pendingCommandsTableHandler.getPendingCommands(appContext);
		// The table is emptied before the replay, so a command is stored again only if the limit
		// sends it back through savePendingCommand.
		DataCollectionUtils.deleteRecords(appContext, pendingCommandsTableHandler.getTableName(), null, null);

		for (SyncCommand pendingCommand : pendingCommands) {
			pendingCommand.syncSource = SyncSource.RetryAfterNetworkConnection;
			try {
				if (pendingCommand instanceof RetryableCommand) {
					if (retryCount2 < 20) {
						pendingCommand.onCancel();
						retryCount2++;
					} else {
						pendingCommandsTableHandler.savePendingCommand(pendingCommand);
					}
				} else {
					pendingCommand.onCancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logException(appContext.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND, "PerformPendingCommands", "executeOnline()", e);
			}
		}
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

	@Override
	public void execute() {

	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public boolean shouldRetry() {
		return false;
	}
}
