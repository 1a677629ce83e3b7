/*
 * Runs a storage housekeeping command: it deletes log and map files, logs a JSON report of the
 * database file size, each table's row count and every file under the app's data directory, then
 * prunes the database. Pruning first removes rows older than seven days from every listed table,
 * then, if the database file is over 100 MB, empties whole tables tier by tier, LOW before MEDIUM
 * before HIGH. Old log rows are then purged, and when the forced background-log flag is set the
 * packages of launcher apps are logged. A failed run is not retried, and cancelling requests the
 * general-commands sync again.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.LocationsLoggingTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageCleanupCommand extends SyncCommand {

    public StorageCleanupCommand(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    public StorageCleanupCommand(Context context, Intent intent) {
        super(context, intent);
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
    public void fillJson(JSONObject jsonObject) throws JSONException {

    }

    /**
     * The order is fixed: files are cleared first, then the size report is built, then rows are
     * pruned, so the report shows sizes after the file cleanup but before any rows are deleted.
     */
    @Override
    public void execute() {
        // Clear log directory
        clearDirectory(Logger.getInstance(appContext).logDirectory, true);

        // Clear MAP directory
        clearDirectory(appContext.getFilesDir().getAbsolutePath() + "/nmap/", false);

        // Collects one entry per database file, table and app file; createStorageEntry gives each
        // entry its shape.
        JSONArray dataJson = new JSONArray();

        // Lorvivel database storage data
        File dbPath = appContext.getDatabasePath("lorvivel_db.db");
        // The label joins the full path, a backslash and the file name; the size is the byte
        // length converted to MB.
        dataJson.put(createStorageEntry(dbPath.getPath() + "\\" + dbPath.getName(), dbPath.length(), true));

        // Database tables
        Map<String, Long> tablesAndCount = new HashMap<>();
        // Reads table names from sqlite_master where type = 'table', so indexes, views and
        // triggers are left out.
        String[] projection = new String[]{"name"};
        String selectionStatement = "type = ?";
        String[] selectionArgs = new String[]{"table"};
        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder("sqlite_master");
        queryBuilder.columns = projection;
        queryBuilder.selection = selectionStatement;
        queryBuilder.selectionArgs = selectionArgs;
        Cursor c = DataCollectionUtils.queryRecords(appContext, queryBuilder.build());
        // A null cursor skips the table counts; an error while reading is printed, and the cursor
        // is still closed in finally.
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String tableName = c.getString(c.getColumnIndex("name"));
                        // Each table maps to its row count, which is reported as a raw count and
                        // not converted to MB.
                        tablesAndCount.put(tableName, DataCollectionUtils.getRowCount(appContext, tableName));
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
        Set<Map.Entry<String, Long>> entrySet;
        Iterator<Map.Entry<String, Long>> iterator;
        Map.Entry<String, Long> entry;
        // HashMap iteration order is unspecified, so table entries appear in no fixed order in the
        // JSON.
        entrySet = tablesAndCount.entrySet();
        iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            entry = iterator.next();
            dataJson.put(createStorageEntry(entry.getKey(), entry.getValue(), false));
        }

        // App folder size
        try {
            if (appContext != null) {
                PackageManager m = appContext.getPackageManager();
                String s = appContext.getPackageName();
                if (m != null && !TextUtils.isEmpty(s)) {
                    // Package info for this app gives its private data directory; an unknown
                    // package raises NameNotFoundException, which is caught below.
                    PackageInfo p = m.getPackageInfo(s, 0);
                    s = p.applicationInfo.dataDir;
                    File dataDir = new File(s);
                    // Every regular file at any depth gets its own entry in MB, and its byte
                    // length is added to the running total.
                    List<File> filesList = listFilesRecursive(dataDir);
                    long totalFolderSize = 0l;
                    for (int j = 0; j < filesList.size(); j++) {
                        File file = filesList.get(j);
                        dataJson.put(createStorageEntry(file.getPath() + "\\" + file.getName(), file.length(), true));
                        totalFolderSize += file.length();
                    }
                    // The total is rounded once from the summed bytes, so it can differ slightly
                    // from the sum of the rounded file entries.
                    dataJson.put(createStorageEntry("totalFolderSize", totalFolderSize, true));
                    // The whole report is sent as one debug log message, and only when the data
                    // directory was reached.
                    Logger.log(appContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "logStorageData()", dataJson.toString());
                }
            }
        } catch (IllegalStateException | PackageManager.NameNotFoundException e) {
            Logger.logException(appContext, Logger.Level.ERROR, Logger.Category.COMMAND, "GeneralCommands", "logStorageData()", e);
        }

        File dbFile = appContext.getDatabasePath("lorvivel_db.db");
        if (dbFile.exists()) {
            // Bytes to MB, for example 52428800 bytes gives 50.0.
            float dbSize = dbFile.length() / 1048576f;
            Logger.getInstance(appContext.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, "GeneralCommands", "clearDbIfNecessary()", "Database size(MB): " + dbSize);
        }
        // Three passes with rising priority; each pass repeats the seven-day prune and reads the
        // file length again, so a higher tier is emptied only if the file is still over the limit
        // when that pass starts.
        eraseDbTables(dbFile, BaseTableHandler.Priority.LOW);
        eraseDbTables(appContext.getDatabasePath("lorvivel_db.db"), BaseTableHandler.Priority.MEDIUM);
        eraseDbTables(appContext.getDatabasePath("lorvivel_db.db"), BaseTableHandler.Priority.HIGH);
        LogTableHandler.getInstance().deleteOldLogs(appContext);
        try {
            JSONArray apps = new JSONArray();
            // Launcher apps are found by querying activities that handle MAIN with the LAUNCHER
            // category, so a package with several launcher activities is listed once for each.
            if (PreferenceStore.getInstance(appContext).shouldSendBackgroundLogForce()) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> registeredApps = appContext.getPackageManager().queryIntentActivities(launchIntent, 0);
                for (ResolveInfo registeredApp : registeredApps) {
                    apps.put(registeredApp.activityInfo.packageName);
                }
                Logger.log(appContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "logApps()", "Apps: " + apps.toString());

            }

        } catch (Exception e) {
            // Any failure while listing apps is logged and does not stop the command.
            Logger.logException(appContext.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND, "GeneralCommands", "logApps()", e);
        }
    }

    /**
     * Clears rootPath and then removes the directory itself; a missing path or a plain file is
     * ignored. With lorvivelOnly the final delete succeeds only if nothing was left, because
     * File.delete does not remove a non-empty directory.
     */
    public final void clearDirectory(String rootPath, boolean lorvivelOnly) {
        File logDir = new File(rootPath);
        if (logDir.isDirectory()) {
            clearFiles(logDir, lorvivelOnly);
            logDir.delete();
        }
    }

    /**
     * Subdirectories are always recursed into and removed once empty. Files are filtered by name
     * at every depth when lorvivelOnly is set.
     */
    public final void clearFiles(File dir, boolean lorvivelOnly) {
        // listFiles returns null for a non-directory or on an I/O error, in which case neither
        // branch does anything.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFiles(file, lorvivelOnly);
                    // Deleting the subdirectory fails quietly if filtered files remain inside it.
                    file.delete();
                } else {
                    // && binds before ||, so this reads (lorvivelOnly && name matches) || !lorvivelOnly.
                    // The match ignores case, so "LorvivelLog.txt" matches.
                    if (lorvivelOnly && file.getName().toLowerCase().contains("lorvivel") || !lorvivelOnly) {
                        file.delete();
                        Logger.log(appContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "clearFiles()", file.getName() + " was deleted");
                    }
                }
            }
        } else if (dir.listFiles() != null && dir.listFiles().length == 0) {
            // Reached for an empty directory, which is removed and logged; this covers empty
            // subdirectories met during recursion, so the parent's later delete of them simply
            // returns false.
            dir.delete();
            Logger.log(appContext.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "clearFiles()", dir.getName() + " was deleted");
        }
    }

    /**
     * sizePriority picks the single tier that is emptied when the file is over the limit; the
     * seven-day prune runs on every call whatever the tier.
     */
    public final void eraseDbTables(File dbFile, BaseTableHandler.Priority sizePriority) {
        // Drop records older than 7 days from every table
        List<BaseTableHandler> handlers = new ArrayList<>();
        handlers.add(RecognitionTable.getInstance());
        handlers.add(EventSubscriberTable.getInstance());
        handlers.add(CapabilityTableHandler.getInstance());
        handlers.add(DeviceIdleTable.getInstance());
        handlers.add(VisibleDevicesTable.getInstance());
        handlers.add(CommandBuilder.getInstance());
        handlers.add(LocationsLoggingTableHandler.getInstance());
        handlers.add(LogTableHandler.getInstance());
        handlers.add(PendingCommandsTableHandler.getInstance());
        handlers.add(RunningModeTableHandler.getInstance());
        handlers.add(StepsLoggingHandler.getInstance());
        handlers.add(SubscriptionsTableHandler.getInstance());
        handlers.add(VisibleAccessPointsHandler.getInstance());
        handlers.add(GeofencingTable.InstanceHolder.INSTANCE);
        handlers.add(AwarenessTable.getInstance());
        handlers.add(TransitTableHandler.getInstance());
        handlers.add(ScreenStateTableHandler.getInstance());
        handlers.add(ChargingStateTracker.getInstance());
        handlers.add(AirplaneModeState.getInstance());
        handlers.add(BluetoothConnectedTable.getInstance());
        handlers.add(BluetoothDetectedDevicesTableHandler.getInstance());
        handlers.add(new UserAttributesTableHandler());
        // Each handler removes its own rows older than 7 days; the two discovery tables below are
        // pruned with a direct statement instead.
        for (BaseTableHandler handler : handlers) {
            handler.deleteOlderThan(appContext, 7);
        }
        // strftime('%s', 'now', '-7 day') gives epoch seconds seven days ago; multiplied by 1000
        // it compares with millisecond timestamps, and rows at or before that moment are deleted.
        DataCollectionUtils.deleteRecords(appContext, "lorvivel_discovered_networks",
                "timestamp <= strftime('%s', 'now', '-" + 7 + " day') * 1000 ", null);
        DataCollectionUtils.deleteRecords(appContext, "lorvivel_discovered_devices",
                "timestamp <= strftime('%s', 'now', '-" + 7 + " day') * 1000 ", null);

        // 100 * 1024 * 1024 = 104857600 bytes; below that, or with a null or missing file, no
        // table is emptied.
        if (dbFile != null && dbFile.exists() && dbFile.length() > 100 * 1024 * 1024) {

            // The set holds only this call's tier, so each check below is in effect an equality
            // test against sizePriority.
            Set<BaseTableHandler.Priority> freed = new HashSet<BaseTableHandler.Priority>();
            freed.add(sizePriority);
            List<String> toDelete = new ArrayList<>(24);
            // Each handler-backed table is added when its handler reports this call's tier.
            if ((freed.contains(RecognitionTable.getInstance().getPriority()))) {
                RecognitionTable.getInstance().getTableName();
                toDelete.add("recognition");
            }
            if ((freed.contains(EventSubscriberTable.getInstance().getPriority()))) {
                EventSubscriberTable.getInstance().getTableName();
                toDelete.add("event_subsribers");
            }
            if ((freed.contains(BluetoothDetectedDevicesTableHandler.getInstance().getPriority()))) {
                BluetoothDetectedDevicesTableHandler.getInstance().getTableName();
                toDelete.add("bluetooth_detected_devices");
            }
            if ((freed.contains(CapabilityTableHandler.getInstance().getPriority()))) {
                CapabilityTableHandler.getInstance().getTableName();
                toDelete.add("capabilities");
            }
            if ((freed.contains(DeviceIdleTable.getInstance().getPriority()))) {
                DeviceIdleTable.getInstance().getTableName();
                toDelete.add("device_idle");
            }
            if ((freed.contains(VisibleDevicesTable.getInstance().getPriority()))) {
                VisibleDevicesTable.getInstance().getTableName();
                toDelete.add("visible_devices_in_network");
            }
            if ((freed.contains(CommandBuilder.getInstance().getPriority()))) {
                CommandBuilder.getInstance().getTableName();
                toDelete.add("device_state");
            }
            if ((freed.contains(LocationsLoggingTableHandler.getInstance().getPriority()))) {
                LocationsLoggingTableHandler.getInstance().getTableName();
                toDelete.add("location_loging");
            }
            if ((freed.contains(LogTableHandler.getInstance().getPriority()))) {
                LogTableHandler.getInstance().getTableName();
                toDelete.add("logs");
            }
            if ((freed.contains(PendingCommandsTableHandler.getInstance().getPriority()))) {
                PendingCommandsTableHandler.getInstance().getTableName();
                toDelete.add("table_network_pending_commands");
            }
            if ((freed.contains(RunningModeTableHandler.getInstance().getPriority()))) {
                RunningModeTableHandler.getInstance().getTableName();
                toDelete.add("running_mode");
            }
            if ((freed.contains(StepsLoggingHandler.getInstance().getPriority()))) {
                StepsLoggingHandler.getInstance().getTableName();
                toDelete.add("table_steps_logging");
            }
            if (freed.contains(SubscriptionsTableHandler.getInstance().getPriority())) {
                SubscriptionsTableHandler.getInstance().getTableName();
                toDelete.add("subscriptions");
            }
            if ((freed.contains(VisibleAccessPointsHandler.getInstance().getPriority()))) {
                VisibleAccessPointsHandler.getInstance().getTableName();
                toDelete.add("visible_access_points");
            }
            if ((freed.contains(GeofencingTable.InstanceHolder.INSTANCE.getPriority()))) {
                GeofencingTable.InstanceHolder.INSTANCE.getTableName();
                toDelete.add("geofencing");
            }
            // Tables without a handler check are tied to fixed tiers: HIGH for these, and for
            // monitoring and bluetooth_connected whatever DataCollectionUtils returns.
            if ((freed.contains(BaseTableHandler.Priority.HIGH))) {
                toDelete.add("lorvivel_engagements");
            }
            if ((freed.contains(DataCollectionUtils.getHighPriority()))) {
                toDelete.add("monitoring");
            }
            if ((freed.contains(AwarenessTable.getInstance().getPriority()))) {
                AwarenessTable.getInstance().getTableName();
                toDelete.add("awareness");
            }
            if ((freed.contains(TransitTableHandler.getInstance().getPriority()))) {
                TransitTableHandler.getInstance().getTableName();
                toDelete.add("transit");
            }
            if ((freed.contains(BaseTableHandler.Priority.HIGH))) {
                toDelete.add("screen_state");
            }
            if ((freed.contains(BaseTableHandler.Priority.HIGH))) {
                toDelete.add("charging_state");
            }
            if ((freed.contains(BaseTableHandler.Priority.HIGH))) {
                toDelete.add("airplane_mode_state");
            }
            if (freed.contains(DataCollectionUtils.getDefaultPriority())) {
                toDelete.add("bluetooth_connected");
            }
            if (freed.contains(BaseTableHandler.Priority.HIGH)) {
                toDelete.add("lorvivel_user_attributes");
            }
            if (freed.contains(BaseTableHandler.Priority.HIGH)) {
                toDelete.add("lorvivel_discovered_networks");
            }
            if (freed.contains(BaseTableHandler.Priority.HIGH)) {
                toDelete.add("lorvivel_discovered_devices");
            }

            // A null selection deletes every row of each chosen table; the tables themselves
            // remain.
            for (String item : toDelete) {
                DataCollectionUtils.deleteRecords(appContext, item, null, null);
            }

            // Logged only when the file was over the limit and this tier was processed.
            Logger.getInstance(appContext.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, "GeneralCommands", "eraseDbTables()", "DB priority: " + sizePriority.name());
        }
    }

    /**
     * Builds {"file": label, "size": MB} for files or {"db_table": name, "size": count} for
     * tables; after a JSONException the partly filled object is still returned.
     */
    public final JSONObject createStorageEntry(String pathOrTable, long size, boolean isFile) {
        JSONObject entry = new JSONObject();
        try {
            entry = new JSONObject();

            String pathOrTableValue = isFile ? "file" : "db_table";
            entry.put(pathOrTableValue, pathOrTable);

            // Files are reported in MB rounded to three decimals, tables by their raw count
            double sizeInMb = isFile ? ((double) Math.round((size / 1048576d) * 1000)) / 1000.0 : size;

            // Example: 1234567 bytes is about 1.17737 MB; times 1000 it rounds to 1177, giving
            // 1.177. A table with 42 rows gives 42.0.
            entry.put("size", sizeInMb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Walks depth first and returns only regular files; a directory that cannot be listed adds
     * nothing, and an error on one child is printed and skipped.
     */
    public final List<File> listFilesRecursive(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File file : children) {
                try {
                    if (file.isDirectory()) {
                        files.addAll(listFilesRecursive(file));
                    } else {
                        files.add(file);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return files;
    }

    @Override
    public void onCancel() {
        // From API 26 the sync is requested without force; below it the command's forceSync is
        // passed through, and in both cases only GENERAL_COMMANDS is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncManager.getInstance().syncTypes(appContext.getApplicationContext(), false, syncSource, new SyncType[]{SyncType.GENERAL_COMMANDS});
        } else {
            SyncManager.getInstance().syncTypes(appContext.getApplicationContext(), forceSync, syncSource, new SyncType[]{SyncType.GENERAL_COMMANDS});
        }
    }

    @Override
    public boolean isComplete() {
        return false;
    }
}
