/*
 * Base for table handlers that store on/off state rows with a source and a timestamp in seconds.
 * Rows are written through DataCollectionUtils only when the remote configuration does not
 * blacklist the table. They are read back as JSON for sync and pruned by age unless the priority
 * says never to erase. Subclasses supply the table name and may raise the priority.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.BaseChannelsDSContract;
import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONObject;

public abstract class DataTableHandlerBase extends BaseTableHandler {

    /**
     * Taken from the runtime subclass, so log lines name the concrete handler.
     */
    public final String logTag = getClass().getSimpleName();

    public void insertValues(Context context, ContentValues values) {

        // The RemoteConfig is rebuilt from the stored configuration on every insert, so a new
        // configuration applies to the next write. For a blacklisted table the values are dropped
        // and only a debug line is logged.
        if (new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(),context).isNotInCollectorsBlackList(getTableName())) {
            DataCollectionUtils.insertRecord(context, getTableName(), values);
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, logTag, "insert()","Doesn't write data to " + getTableName() + " table exist in collector black list");
        }
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    public void insertState(Context context, boolean stateOn, Consts.Source source) {
        if (new RemoteConfig(PreferenceStore.getInstance(context).getRemoteConfiguration(), context).isNotInCollectorsBlackList(getTableName())) {
            // The flag picks State.on or State.off, and the row is stamped with the current time.
            ContentValues values = buildValues(stateOn ? BaseChannelsDSContract.State.on : BaseChannelsDSContract.State.off, source);
            DataCollectionUtils.insertRecord(context, getTableName(), values);
        } else {
            Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.DEFAULT, logTag, "insert()", "Doesn't write data to " + getTableName() + " table exist in collector black list");
        }
    }

    @Override
    public JSONObject cursorToJson(Cursor cursor, SyncSource source) {
        try {
            JSONObject jobject = new JSONObject();
            // If a column is missing or any read fails, the whole row comes back as null rather
            // than as partial JSON.
            jobject.put("state", cursor.getString(cursor.getColumnIndex("state")));
            jobject.put("timestamp", cursor.getInt(cursor.getColumnIndex("timestamp")));
            jobject.put("source", cursor.getString(cursor.getColumnIndex("source")));
            return jobject;
        } catch (Exception e) {
            return null;
        }
    }

    public static ContentValues buildValues(@NonNull BaseChannelsDSContract.State state, @NonNull Consts.Source source) {

        ContentValues values = new ContentValues();
        // Enum names are stored as text, so renaming a State or Source constant changes what is
        // written and synced. The timestamp is in whole seconds, so 5500 ms becomes 5.
        values.put("state", state.name());
        values.put("timestamp", System.currentTimeMillis() / 1000L);
        values.put("source", source.name());
        return values;
    }

    @Override
    public void deleteOlderThan(Context context, int periodInDays) {
        // A subclass that returns HIGH_NEVER_ERASE from getPriority keeps all of its rows.
        if (getPriority() == BaseTableHandler.Priority.HIGH_NEVER_ERASE){
            return;
        }
        // SQLite strftime('%s', ...) yields Unix seconds, which matches buildValues. With
        // periodInDays 7 the cutoff is now minus seven days, and every row at or before that
        // cutoff is deleted.
        String selection = "timestamp <= " + "strftime('%s', 'now', '-" + periodInDays + " day') ";
        DataCollectionUtils.deleteRecords(context, getTableName(), selection, null);
    }

}
