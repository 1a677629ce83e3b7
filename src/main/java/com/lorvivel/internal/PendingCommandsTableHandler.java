package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands kept while they could not be sent, as their toJson() text in column_json_bundle,
 * oldest first.
 */
public class PendingCommandsTableHandler extends BaseTableHandler {

    public static PendingCommandsTableHandler instance = null;

    public static PendingCommandsTableHandler getInstance() {
        if (instance == null) {
            instance = new PendingCommandsTableHandler();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "table_network_pending_commands";
    }

    /**
     * The table has no timestamp, so it is not pruned by age.
     */
    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }

    public void savePendingCommand(SyncCommand command) {
        ContentValues values = new ContentValues();
        values.put("column_json_bundle", command.toJson().toString());
        DataCollectionUtils.insertRecord(command.appContext, getTableName(), values);
    }

    /**
     * Every stored command that can be rebuilt, oldest first; the rows stay in the table.
     */
    public ArrayList<SyncCommand> getPendingCommands(Context context) {
        ArrayList<SyncCommand> commands = new ArrayList<>();
        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder(getTableName());
        queryBuilder.orderBy = "id";
        Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SyncCommand command = fromRow(context, cursor);
                    if (command != null) {
                        commands.add(command);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return commands;
    }

    /**
     * Takes the oldest stored command out of the table and runs it again.
     */
    public void sendNextPendingCommand(Context context) {
        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder(getTableName());
        queryBuilder.orderBy = "id";
        queryBuilder.setLimit(1);
        Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());
        if (cursor == null) {
            return;
        }
        SyncCommand command = null;
        try {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                command = fromRow(context, cursor);
                deleteByIdRange(context, id, id);
            }
        } finally {
            cursor.close();
        }
        if (command != null) {
            command.syncSource = SyncSource.RetryAfterNetworkConnection;
            DataCollectionUtils.executeCommand(context, command);
        }
    }

    public SyncCommand fromRow(Context context, Cursor cursor) {
        try {
            String json = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
            return DataCollectionUtils.createCommandFromJson(context, new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
